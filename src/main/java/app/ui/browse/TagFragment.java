package app.ui.browse;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.ras.anime.wallpaperhd.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Random;

import app.ui.adapter.WallpaperAdapter;
import app.ui.model.WallpaperItem;
import app.ui.loader.WallpaperLoader;
import app.ui.prefs.AppPreferences;

/**
 * Displays the wallpapers of one tag in a recyclerView.
 * <p>
 * Uses {@link WallpaperLoader} to retrieve wallpapers from Alphacoders
 * onCreateView will add the correct title based on the {@link #mode}
 * {@link WallpaperItem}s are then shown as a list
 * Contains methods used to load more pages while the user scrolls
 */

public class TagFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<WallpaperItem>>, 
        SwipeRefreshLayout.OnRefreshListener {
        private String currentUrl;
        LinearLayoutManager layoutManager;
        private ArrayList<WallpaperItem> wallpapers;

        // Used for UI
        private WallpaperAdapter adapter;

        // Displays progress bar
        private AVLoadingIndicatorView loadingIndicator;
        private String[] loadingTypes;
        private SwipeRefreshLayout swipeLayout;
        private String animeName;

        // Tag to show
        private int tagId;
        private static String tagsUrlPrefix = "https://wall.alphacoders.com/tags.php?tid=";
        /**
         * Static, so all TagFragment instances share downloadsUrl and newestUrl. Each onCreateView
         * overwrites them with its own tag, and onCreateLoader reads whichever values were written
         * last.
         */
        private static String downloadsUrl = "";
        private String downloadsParams = "&sort=downloads";
        private static String newestUrl = "";
        private String newestParams = "&sort=newest";
        private boolean viewCreated = false;

        // Keeps track of pagination
        int pageSize = 30;
        boolean hasMore = true;
        int page = 1;

        // Set after each load: false when a page had fewer than 30 items
        boolean hasMoreItems = true;

        // Displays progress bar at the bottom of the rv
        AVLoadingIndicatorView belowLoadingIndicator;

        //Displays the list title
        private TextView showText;
        private TextView animeNameText;
        //LinearLayout for the user hint swiperight
        LinearLayout userHintLayout;

        //recyclerview that cntains all the wallpapers
        private RecyclerView recyclerView;
        int firstVisibleItem;
        int visibleCount;
        int totalCount;
        /**
         * Base ids: loadPage adds page to these, so page 1 in mode 0 uses id 1.
         */
        private int downloadsLoaderId = 0;
        private int fanArtLoaderId = 100;
        private int newestLoaderId = 200;
        private int mode;

        //Shared Preferences
        private AppPreferences sortSettings;

        /**
         * Android makes the fragment again this way, after a rotation say. onCreateView then takes
         * mode, tagId and animeName from the arguments that the other constructor set.
         */
        public TagFragment(){

        }

        /**
         * The base ids 0 and 200 return the url without a page number. Any other id advances page
         * first and appends it. Example: tagId 42 in mode 0 with page 1 requests
         * ".../tags.php?tid=42&sort=downloads&page=2".
         */
        public Loader<ArrayList<WallpaperItem>> onCreateLoader(int id, Bundle args) {

                // Mode 0 sorts by downloads and mode 1 by newest. An unknown mode leaves
                // currentUrl unchanged.
                switch(mode){
                        case 0:
                                currentUrl = downloadsUrl;
                                break;
                        case 1:
                                currentUrl = newestUrl;
                                break;
                }


                // First page: url without the page number
                if(id == downloadsLoaderId || id == newestLoaderId){
                        return new WallpaperLoader(getActivity().getApplicationContext(), currentUrl, 0);
                }
                else{

                        page++;

                }


                // Convert url plus the page number to String
                return new WallpaperLoader(getActivity().getApplicationContext(), currentUrl + "&" + "page=" + page, 0);
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

                // The values that the constructor kept, also in a fragment that Android made again
                Bundle bundle = getArguments();
                if (bundle != null) {
                        mode = bundle.getInt("fragmentNumber");
                        tagId = bundle.getInt("tagId");
                        animeName = bundle.getString("animeName");
                }
                sortSettings = new AppPreferences(getContext());
                // Built from tagId before any loader is created, because onCreateLoader reads
                // these urls.
                downloadsUrl = tagsUrlPrefix + tagId + downloadsParams;
                newestUrl = tagsUrlPrefix + tagId + newestParams;
                Log.e("UrlFacorite", downloadsUrl);
                View view = inflater.inflate(R.layout.recycle_view, container, false);
                wallpapers = new ArrayList<WallpaperItem>();
                recyclerView = view.findViewById(R.id.recyclerView);
                adapter = new WallpaperAdapter(getActivity().getApplicationContext(), wallpapers);

                loadingTypes = getActivity().getResources().getStringArray(R.array.loadingType);

                // layoutManger allows to control how we display the items on the screen
                layoutManager = new LinearLayoutManager(getActivity().
                        getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);

                // Use an adapter to link the recyclerView with the data
                recyclerView.setAdapter(adapter);
                // Hidden until the first page arrives.
                recyclerView.setVisibility(View.GONE);

                //Keeps track of which is the first visible item on the recyclerview
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();


                // Infinite Scroller for wallpapers
                // Load more data into the view when view nears bottom of list
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);

                                //LayoutManager obj layoutManager is configured to arrange itemViews vertically
                                //visibleCount: total num of item being displayed
                                //totalCount: total num of items in this adapter based on LayoutManager

                                visibleCount = layoutManager.getChildCount();
                                totalCount = layoutManager.getItemCount();
                                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();


                                // Load the next page when the end of the list is near, once no
                                // page is still loading and the last one was full
                                if(visibleCount + firstVisibleItem >= totalCount - 2 &&
                                   firstVisibleItem >= 0 && hasMoreItems && !getLoaderManager().hasRunningLoaders()) {
                                        hasMore = true;

                                                 // Example: 5 rows visible from position 24 in a
                                                 // list of 30 gives 29 >= 28, so a load starts, and
                                                 // the scroll events before it ends start none. The
                                                 // firstVisibleItem >= 0 check keeps an empty list
                                                 // (0 + -1 >= -2) from requesting pages.
                                                 loadPage(page);
                                }
                        }
                }
                );


                swipeLayout = view.findViewById(R.id.swipeLayout);
                swipeLayout.setOnRefreshListener(this);
                //Top Progress Bar Loading Start
                loadingIndicator = view.findViewById(R.id.loading);
                // nextInt(length) gives an index from 0 to length - 1. An empty loadingType array
                // would make it throw.
                loadingIndicator.setIndicator(loadingTypes[new Random().nextInt(loadingTypes.length)]);
                //Bottom Progress bar while User is swipe through More pages
                belowLoadingIndicator = view.findViewById(R.id.belowLoading);
                showText = view.findViewById(R.id.showText);
                animeNameText = view.findViewById(R.id.animeNameContent);
                userHintLayout = view.findViewById(R.id.userHint);


                switch(mode) {


                        // Sort by Top Rating
                        case 0:
                                animeNameText.setText(animeName);
                                animeNameText.setVisibility(View.VISIBLE);

                                showText.setText("Top Rated");
                                userHintLayout.setVisibility(View.VISIBLE);
                                YoYo.with(Techniques.FadeIn)
                                        .duration(1000)
                                        .playOn(userHintLayout);
                                // The hint fades in over 1000 ms and is taken down 2000 ms after
                                // posting, on the main thread.
                                new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                                YoYo.with(Techniques.FadeOut)
                                                        .duration(1000)
                                                        .playOn(userHintLayout);
                                                userHintLayout.setVisibility(View.GONE);
                                        }
                                }, 2000);
                                getLoaderManager().initLoader(downloadsLoaderId, null, this).startLoading();

                                break;

                        // Sort by Newest
                        case 1:
                                animeNameText.setText(animeName);
                                getLoaderManager().initLoader(newestLoaderId, null, this).startLoading();
                                userHintLayout.setVisibility(View.INVISIBLE);
                                animeNameText.setVisibility(View.VISIBLE);
                                showText.setText("Newest");
                                break;
                }

                // Set last so that setUserVisibleHint only runs after the views are looked up.
                viewCreated = true;
                return view;
        }

        @Override
        public void onRefresh() {

                switch(mode){
                        // Sort by Top Rating
                        case 0:
                                // restartLoader on the base id recreates the first-page loader,
                                // and its result replaces the whole list.
                                getLoaderManager().restartLoader(downloadsLoaderId, null, this).forceLoad();
                                break;

                        // Sort by Newest
                        case 1:
                                getLoaderManager().restartLoader(newestLoaderId, null, this).forceLoad();
                                break;
                }

                // Cleared again only in the first-page branch of onLoadFinished.
                swipeLayout.setRefreshing(true);

                // Start paging from the first page again
                page = 1;
        }

        /**
         * Shows the swipe hint when the user enters this fragment
         *
         * @param isVisibleToUser Indicates whether fragment is visible to user
         */
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
                super.setUserVisibleHint(isVisibleToUser);
                // This can be called before onCreateView. viewCreated keeps the hint code away
                // from a null userHintLayout.
                if (isVisibleToUser && viewCreated) {
                        userHintLayout.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeIn)
                                .duration(1000)
                                .playOn(userHintLayout);
                        new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                        YoYo.with(Techniques.FadeOut)
                                                .duration(1000)
                                                .playOn(userHintLayout);
                                        userHintLayout.setVisibility(View.GONE);
                                }
                        }, 2000);
                }
        }


        // Sets wallpaper list to infinite scroller adapter when List is loaded
        @Override
        public void onLoadFinished(Loader<ArrayList<WallpaperItem>> loader, ArrayList<WallpaperItem> data) {


                int loaderId = 0;
                switch(mode) {
                        // Sort by Top Rating
                        case 0:
                                loaderId = downloadsLoaderId;
                                break;
                        case 1:
                                loaderId = newestLoaderId;
                                break;
                }

                // The first page replaces the list, later pages are appended
                try {
                        // The current mode's base id marks a first page or refresh, which replaces
                        // the list. Ids from loadPage are base plus page and get appended.
                        if(loader.getId() == loaderId) {

                                // A null result, a page that couldn't be had, leaves the list as
                                // it was.
                                if(data != null) {
                                        wallpapers.clear();
                                        wallpapers.addAll(data);
                                }
                                recyclerView.setVisibility(View.VISIBLE);
                                swipeLayout.setRefreshing(false);
                                adapter.notifyDataSetChanged();
                                loadingIndicator.setVisibility(View.GONE);

                        }
                        else {
                                // A null result makes addAll throw. The catch only prints the
                                // trace and the list is left unchanged.
                                wallpapers.addAll(data);
                                adapter.notifyDataSetChanged();

                                // Stop loading bar after 1 second
                                 new Handler().postDelayed(new Runnable() {
                                         @Override
                                         public void run() {
                                                 belowLoadingIndicator.setVisibility(View.GONE);
                                         }
                                 }, 1000);
                        }
                        } catch(Exception e) {
                                e.printStackTrace();
                        }



                                 // A null result counts as more items. Otherwise, with pageSize
                                 // 30, a page of 24 items sets hasMoreItems to false, and a page
                                 // of 30 sets it back to true.
                                 if(data != null && data.size() < pageSize){
                                         hasMoreItems = false;
                                 }
                                 else hasMoreItems = true;



        }


        @Override
        public void onLoaderReset(Loader<ArrayList<WallpaperItem>> loader) {

        }

        // Creates the fragment for the given sort mode, tag and anime name
        public TagFragment(int mode, int tagId, String animeName){
                // The values are kept in the arguments Bundle too, which Android hands to the
                // fragment that it makes again.
                this.mode = mode;
                this.tagId = tagId;
                this.animeName = animeName;
                Bundle bundle = new Bundle();
                bundle.putInt("fragmentNumber", mode);
                bundle.putInt("tagId", tagId);
                bundle.putString("animeName", animeName);
                setArguments(bundle);
        }

        public void loadPage(int page){

                switch(mode){
                        // Sort by Top Rating
                        case 0:
                                // restartLoader always creates the loader through onCreateLoader,
                                // which moves page on, so after a refresh an id used before
                                // fetches its page anew instead of handing back the old one.
                                getLoaderManager().restartLoader(downloadsLoaderId + page, null, this).startLoading();
                                break;

                        // Sort by Newest
                        case 1:
                                getLoaderManager().restartLoader(newestLoaderId + page, null, this).startLoading();
                                break;

                }
        }

        /**
         * Returns true only when firstVisibleItem is -1, for example before any scroll event. The
         * list then scrolls to the top and the field becomes 0, so the next press returns false.
         */
        public boolean handleBackPress()
        {
                if(firstVisibleItem==-1)
                {
                        recyclerView.smoothScrollToPosition(0);
                        firstVisibleItem = 0;
                        Log.e("Back Button Worked IF", "0");
                        return true;
                }
                else{
                        Log.e("Back Button Worked Else", "0");
                        return false;
                }
        }


}
