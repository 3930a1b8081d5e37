/*
 * Shows wallpapers for a chosen screen resolution in a two-column grid, loaded page by page
 * through WallpaperLoader2. Picking a resolution in the spinner runs applyResolution, including
 * the saved resolution set at the end of onCreateView. applyResolution takes that resolution's
 * URL, sets loaderId to its index times 100 and restarts that loader for the first page. Scrolling
 * near the end calls loadPage, which restarts loader loaderId plus page, and onCreateLoader
 * advances page each time it builds a loader. onLoadFinished tells a first page from a further one
 * by comparing ids, and drops results whose id divided by 100 no longer matches loaderId.
 */
package app.ui.browse;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.ras.anime.wallpaperhd.R;
import com.wang.avi.AVLoadingIndicatorView;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;
import java.util.Random;

import app.ui.adapter.WallpaperGridAdapter;
import app.ui.loader.WallpaperLoader2;
import app.ui.model.WallpaperItem;
import app.ui.prefs.AppPreferences;

public class MobileWallpaperFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<WallpaperItem>>
        , SwipeRefreshLayout.OnRefreshListener{
    private RecyclerView wallpaperRecyclerView;
    private ArrayList<WallpaperItem> wallpapers;
    GridLayoutManager gridLayoutManager;
    private WallpaperGridAdapter wallpaperAdapter;
    private BetterSpinner resolutionSpinner;
    private ArrayAdapter<String> resolutionAdapter;
    /**
     * resolutionNames and resolutionUrls are parallel arrays: the name at index i goes with the
     * URL at index i.
     */
    private String[] resolutionNames;
    private String[] resolutionUrls;
    /**
     * applyResolution replaces this with the URL of the chosen resolution.
     */
    private String baseUrl = "https://mobile.alphacoders.com/by-resolution/1/1080x1920-Wallpapers";
    private String[] loadingTypes;
    private AppPreferences preferences;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * The value is -1 while the grid shows no item. handleBackPress reads it.
     */
    int firstVisiblePosition;
    private SwipeRefreshLayout refreshLayout;
    int unusedCounter;
    TextView showText;

    //Pagination
    int  pageSize = 10;
    /**
     * This holds the last page number requested. onCreateLoader increments it before passing it
     * on, so the first loader after a reset asks for page 1.
     */
    int page = 0;
    int loadCount;
    /**
     * The id of the current resolution's first-page loader is its index times 100, such as 0, 100
     * or 200. Further pages use this id plus the page number.
     */
    private int loaderId = 9;
    /**
     * This is cleared when a page is requested and set again one second after a further page
     * arrives, so a burst of scrolling asks for only one page.
     */
    boolean autoLoad = true;
    AVLoadingIndicatorView belowLoadingIndicator;
    /**
     * This becomes false after a page comes back as an empty list, which stops any more pages
     * being requested.
     */
    boolean hasResults = true;

    @Override
    public Loader<ArrayList<WallpaperItem>> onCreateLoader(int id, Bundle args) {

        // Only first-page ids are multiples of 100, for example 200 but not 203. Their loader gets
        // 1 and other pages get 0, and both receive the incremented page.
        if((id%100)==0){
            //First Load
            Log.e("Mobile URL1: ",baseUrl);
            // ++page both advances the counter and passes the new value, so page 0 becomes 1 and
            // the loader gets 1.
            return new WallpaperLoader2(getContext(), baseUrl, resolutionSpinner.getText().toString(),1,++page);

        }
        return new WallpaperLoader2(getContext(), baseUrl, resolutionSpinner.getText().toString(),0,++page);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        preferences = new AppPreferences(getContext());
        View root = inflater.inflate(R.layout.mobile_layout,container,false);
        loadingTypes = getActivity().getResources().getStringArray(R.array.loadingType);



        wallpapers = new ArrayList<>();
        wallpaperRecyclerView = root.findViewById(R.id.listRecyclerView);
        wallpaperAdapter = new WallpaperGridAdapter(getActivity().getApplicationContext(),wallpapers);

        gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(),2,GridLayoutManager.VERTICAL,false);
        wallpaperRecyclerView.setLayoutManager(gridLayoutManager);
        wallpaperRecyclerView.setAdapter(wallpaperAdapter);
        wallpaperRecyclerView.setAdapter(wallpaperAdapter);
        // Before any layout this is -1, because no item is visible yet.
        firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
        wallpaperRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // For example, with 10 items and 4 children shown from position 4, 4 + 4 >= 10 - 2
                // triggers a load.
                firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();

                // Load the next page when the end of the grid is near, once per page, and no more
                // after an empty page
                if(autoLoad && hasResults && firstVisiblePosition >= 0 &&
                   gridLayoutManager.getChildCount() + firstVisiblePosition >= gridLayoutManager.getItemCount() - 2){
                    // autoLoad is cleared first, so further onScrolled calls made before the page
                    // arrives don't request it again.
                    autoLoad = false;
                    belowLoadingIndicator.setVisibility(View.VISIBLE);
                    // This passes the last requested page. With page at 1, loader loaderId + 1 is
                    // restarted, and onCreateLoader raises page to 2 and asks for page 2.
                    loadPage(page);
                }
            }
        });
        //SwipeRefresh Layout
        refreshLayout = root.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);

        //Setting up resolution adapter
        resolutionNames = getResources().getStringArray(R.array.resolution_name_alpha);
        resolutionUrls = getResources().getStringArray(R.array.resolution_urls_alpha);
        resolutionSpinner = root.findViewById(R.id.mobileSpinner);
        resolutionAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(),R.layout.custom_dropdown_menu_resolution,resolutionNames);
        resolutionSpinner.setAdapter(resolutionAdapter);

        loadingIndicator = root.findViewById(R.id.loading);
        loadingIndicator.setIndicator(loadingTypes[new Random().nextInt(loadingTypes.length)]);
        belowLoadingIndicator = root.findViewById(R.id.belowLoading);

        showText = root.findViewById(R.id.showText);


        //Functionality of Spinnner
        resolutionSpinner.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The picked name is saved, then applyResolution looks up its URL. Text that
                // matches no name changes nothing else.
                preferences.setResolution(resolutionSpinner.getText().toString());
                applyResolution();
            }
        });

        // Setting the text fires afterTextChanged, which starts the first load for the saved
        // resolution.
        resolutionSpinner.setText(preferences.getResolution());

        return root;
    }

    @Override
    public void onRefresh() {
        // Without a network the spinner is stopped and a toast is shown, and no load starts.
        if(hasNetwork()){
            refreshLayout.setRefreshing(true);
            // Reset before restartLoader creates the new first-page loader, which advances page to
            // 1, so the next page loader created asks for page 2 again.
            page = 0;
            // Restarting loaderId, the first-page id, makes onLoadFinished replace the grid rather
            // than append to it.
            getLoaderManager().restartLoader(loaderId, null, this).forceLoad();

        }else{
            refreshLayout.setRefreshing(false);
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView has looked up showText.
        if (isVisibleToUser && showText != null) {
            showText.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn).duration(1000).playOn(showText);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    YoYo.with(Techniques.FadeOut).duration(400).playOn(showText);
                }

            }, 2000);
        }
    }


    /**
     * The spinner text is looked up among resolutionNames. On a match, the URL and loader id are
     * switched, the grid is emptied, the indicator is shown and the first-page loader is
     * restarted. For example, index 2 gives loaderId 200, and its later pages use 201, 202 and so
     * on.
     */
    final void applyResolution(){
        for(int i=0; i<resolutionNames.length; i++){
            if(resolutionSpinner.getText().toString().equals(resolutionNames[i])){
                baseUrl = resolutionUrls[i];
                loaderId = i*100;
                // The new resolution's pages count from 1 again, and its grid may load them
                page = 0;
                autoLoad = true;
                preferences.setResolution(resolutionNames[i]);
                // The grid is emptied before the restart, so the old resolution's items don't stay
                // in view while the new page loads.
                wallpapers.clear();
                wallpaperAdapter.notifyDataSetChanged();
                loadingIndicator.setVisibility(View.VISIBLE);

                // restartLoader always makes a new loader through onCreateLoader, so returning to
                // a resolution used earlier loads its first page anew.
                getLoaderManager().restartLoader(loaderId, null, this).
                        startLoading();


            }

        }
    }

    /**
     * This reports only that an active network exists, not that it reaches the internet.
     */
    private boolean hasNetwork() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<WallpaperItem>> loader, ArrayList<WallpaperItem> data) {
        // A page of a resolution that is no longer picked, which came late, is dropped
        if(loader.getId() / 100 != loaderId / 100){
            return;
        }
        // Only a non-null empty list marks the end of the results. A null result leaves hasResults
        // true.
        if(data != null && data.size() <= 0){
            hasResults = false;
        }else {
            hasResults = true;
        }

        // The result of the current first-page loader replaces the grid, unless it is null, a page
        // that couldn't be had. A result from any other id is appended as a further page.
        if(loader.getId() == loaderId) {
            //First loading
            try {
                Log.e("LoaderFragment","Inside 1st If");
                wallpaperRecyclerView.setVisibility(View.VISIBLE);
                // A null first page leaves the grid's items as they were but still stops the
                // spinners.
                if(data != null) {
                    wallpapers.clear();
                    wallpapers.addAll(data);
                }
                Log.e("LoaderFragment","ArrayList Size: "+wallpapers.size());
                Log.e("LoaderFragment","Inside 1st If Data Added");
                refreshLayout.setRefreshing(false);
                wallpaperAdapter.notifyDataSetChanged();
                loadingIndicator.setVisibility(View.GONE);
                Log.e("LoaderFragment","Inside 1st If Data Completed");


            }catch (Exception e){
                Log.e("Mobile Loader F ; ",""+e);
            }
        }
        else if(data != null) {
            //Page 1,2,3,4 ....Loading
            try {
                Log.e("LoaderFragment","Inside Else ");
                // The new page is appended after the existing items, so the grid grows downward.
                wallpapers.addAll(data);
                wallpaperAdapter.notifyDataSetChanged();
                Log.e("LoaderFragment","Inside Else Data Added");
                // No further page is requested until one second after this one is added. After an
                // empty page, the bottom indicator is then hidden and a toast reports that no more
                // wallpapers remain.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoLoad = true;
                        if(!hasResults){
                            belowLoadingIndicator.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "No More Wallpapers", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<ArrayList<WallpaperItem>> loader) {

    }

    /**
     * restartLoader always creates the loader through onCreateLoader, so after a refresh an id used
     * before fetches its page anew instead of handing back the old one.
     */
    public void loadPage(int page){
        getLoaderManager().restartLoader(loaderId+page, null, this).
                startLoading();
    }
    /**
     * Returns true, consuming the back press, only when firstVisiblePosition is -1. It then
     * scrolls to the top and sets the position to 0, so the next press returns false unless a
     * scroll sets -1 again.
     */
    public boolean handleBackPress(){
        if(firstVisiblePosition == -1){
            wallpaperRecyclerView.smoothScrollToPosition(0);
            firstVisiblePosition = 0;
            Log.e("Back Button Worked IF","0");
            return true;
        }
        Log.e("Back Button Worked Else","0");
        return false;
    }
}
