package app.ui.browse;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * Displays a list of wallpapers in a recyclerView.
 * <p>
 * Uses {@link WallpaperLoader} to retrieve wallpapers from Alphacoders
 * onCreateView will add the correct title based on the {@link #fragmentMode}
 * {@link #loadArguments()} will decide which type of wallpapers
 * to show based on its "fragmentNumber" argument
 * {@link WallpaperItem}s are then shown as a list
 * Contains methods used to load more pages while the user scrolls
 */

public class CategoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<WallpaperItem>>, 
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

        // Current Fragment id
        private int fragmentMode;

        // Root URL path for the wallpaper API call
        private String apiBaseUrl = "https://wall.alphacoders.com/api2.0/get.php?auth=";

        // URL path sorted by function parameter
        private String randomUrl = "";
        private String ratingParams = "&method=category&id=3&sort=rating&info_level=2";
        private String viewedUrl = "";
        private String viewsParams = "&method=category&id=3&sort=views&info_level=2";
        private String newestUrl = "";
        private String favoriteUrl = "";
        private String newestParams = "&method=category&id=3&sort=newest&info_level=2";
        private boolean viewCreated = false;

        // Keeps track of pagination
        int pageSize = 30;
        boolean hasMore = true;
        int page = 1;

        // Displays progress bar at the bottom of the rv
        AVLoadingIndicatorView belowLoadingIndicator;

        //Displays the list title
        private TextView showText;
        //LinearLayout for the user hint swiperight
        LinearLayout userHintLayout;

        //recyclerview that cntains all the wallpapers
        private RecyclerView recyclerView;
        int firstVisibleItem;
        int visibleCount;
        int totalCount;
        private int randomLoaderId = 0;
        private int viewedLoaderId = 100;
        private int newestLoaderId = 200;
        private int fanArtLoaderId = 300;

        //Shared Preferences
        private AppPreferences sortSettings;
        private boolean initialized = true;

        /**
         * Builds the loader for an id. The base ids 0, 100, 200 and 300 fetch the first page. Any
         * other id is a base id plus page and fetches the next page. Each non-base id advances
         * page before the url is built, so page always holds the number being requested.
         */
        public Loader<ArrayList<WallpaperItem>> onCreateLoader(int id, Bundle args) {

                // fragmentMode is read on every call, so loadArguments must have set it before the
                // first loader is created. Mode 1 takes the url whose sort order comes from
                // AppPreferences, and mode 2 takes the url with sort=newest. An unknown mode
                // leaves currentUrl at its previous value, which is null on the first call.
                switch(fragmentMode) {
                        case 0:
                                currentUrl = randomUrl;
                                break;
                        case 1:
                                currentUrl = viewedUrl;
                                break;
                        case 2:
                                currentUrl = newestUrl;
                                break;
                        case 3:
                                currentUrl = favoriteUrl;
                                break;

                }

                // First page: url without the page number
                if(id == randomLoaderId || id == viewedLoaderId || id == newestLoaderId || id == fanArtLoaderId){
                        return new WallpaperLoader(getActivity().getApplicationContext(), currentUrl, 0);
                }

                // Random mode loads the same url again for the next page
                if(fragmentMode == 0){
                        // Random mode requests the same url for every page. page is still
                        // advanced, which changes the id used by the next loadPage call.
                        page++;
                        return new WallpaperLoader(getActivity().getApplicationContext(), currentUrl, 0);
                }else if(fragmentMode == 3){

                        // The fan art url has no query string yet, so the page number opens one
                        // with "?". With page 1 before the increment, this requests
                        // ".../arts/popular?page=2".
                        page++;

                        // Convert url plus the page number to String
                        return new WallpaperLoader(getActivity().getApplicationContext(), currentUrl + "?" + "page=" + page, 0);
                }else{

                        page++;
                }


                // The category urls already carry a query string, so the page is appended with
                // "&". Example: in mode 2 with page 1, page becomes 2 and the request is
                // ".../by_category.php?id=3&sort=newest&page=2".
                return new WallpaperLoader(getActivity().getApplicationContext(), currentUrl + "&" + "page=" + page, 0);
        }



        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

                // Must run first, because fragmentMode chooses the urls in onCreateLoader and the
                // title and loader id below.
                loadArguments();
                sortSettings = new AppPreferences(getContext());
                // The urls are set before any initLoader call because onCreateLoader reads them
                // when a loader is created. The sort preference is read once per view creation, so
                // a changed setting only applies after the view is rebuilt.
                randomUrl = "https://wall.alphacoders.com/random.php";
                newestUrl = "https://wall.alphacoders.com/by_category.php?id=3&sort=newest";
                favoriteUrl = "https://art.alphacoders.com/arts/popular";
                viewedUrl = "https://wall.alphacoders.com/by_category.php?id=3&sort=" + sortSettings.getSortOrder();
                Log.e("UrlFavorite", randomUrl);
                Log.e("UrlViewed", viewedUrl);
                Log.e("UrlNewest",newestUrl);
                View view = inflater.inflate(R.layout.recycle_view, container, false);
                wallpapers = new ArrayList<WallpaperItem>();
                recyclerView = view.findViewById(R.id.recyclerView);
                adapter = new WallpaperAdapter(getActivity().getApplicationContext(), wallpapers);
                // Hidden until the first page arrives; onLoadFinished makes it visible.
                recyclerView.setVisibility(View.GONE);

                loadingTypes = getActivity().getResources().getStringArray(R.array.loadingType);

                // layoutManger allows to control how we display the items on the screen
                layoutManager = new LinearLayoutManager(getActivity().
                        getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);

                // Use an adapter to link the recyclerView with the data
                recyclerView.setAdapter(adapter);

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
                                // page is still loading
                                if(visibleCount + firstVisibleItem >= totalCount - 2 &&
                                   firstVisibleItem >= 0 && !getLoaderManager().hasRunningLoaders()) {
                                                hasMore = true;

                                                // Example: 5 rows visible from position 24 in a list
                                                // of 30 gives 5 + 24 = 29 >= 28, so the next page is
                                                // requested, and the scroll events that follow before
                                                // it arrives request nothing. The firstVisibleItem >=
                                                // 0 check matters for an empty list, where 0 + -1 >=
                                                // 0 - 2 would otherwise be true.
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
                // would make nextInt throw.
                loadingIndicator.setIndicator(loadingTypes[new Random().nextInt(loadingTypes.length)]);
                //Bottom Progress bar while User is swipe through More pages
                belowLoadingIndicator = view.findViewById(R.id.belowLoading);
                showText = view.findViewById(R.id.showText);
                userHintLayout = view.findViewById(R.id.userHint);

                switch(fragmentMode) {


                        // Random
                        case 0:
                                showText.setText("Random");
                                userHintLayout.setVisibility(View.VISIBLE);
                                YoYo.with(Techniques.FadeIn)
                                        .duration(1000)
                                        .playOn(userHintLayout);
                                // The hint fades in over 1000 ms and is taken down 2000 ms after
                                // posting. The Handler is created on the main thread here, so the
                                // runnable runs there too.
                                new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                                YoYo.with(Techniques.FadeOut)
                                                        .duration(1000)
                                                        .playOn(userHintLayout);
                                                userHintLayout.setVisibility(View.GONE);
                                        }
                                }, 2000);

                                        // Offline, no loader is started, so nothing else would
                                        // hide the top indicator. This branch hides it itself.
                                        if(isNetworkAvailable())
                                                getLoaderManager().initLoader(randomLoaderId, null, this).startLoading();
                                        else{
                                                loadingIndicator.setVisibility(View.GONE);
                                                Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                                        }


                                break;

                        // Sort by Most Viewed
                        case 1:
                                userHintLayout.setVisibility(View.INVISIBLE);
                                showText.setText("Most Viewed");

                                if(isNetworkAvailable())
                                        getLoaderManager().initLoader(viewedLoaderId, null, this).startLoading();
                                else
                                        Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();

                                break;
                        case 2:
                                userHintLayout.setVisibility(View.INVISIBLE);
                                showText.setText("Newest");

                                if(isNetworkAvailable())
                                        getLoaderManager().initLoader(newestLoaderId, null, this).startLoading();
                                else
                                        Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();

                                break;
                        case 3:
                                userHintLayout.setVisibility(View.INVISIBLE);
                                showText.setText("Fan Arts");

                                // Offline, this mode starts no loader and shows no message.
                                if(isNetworkAvailable())
                                        getLoaderManager().initLoader(fanArtLoaderId, null, this).startLoading();
                                break;
                }
                // Offline no loader is started that would hide the top indicator
                if(!isNetworkAvailable())
                        loadingIndicator.setVisibility(View.GONE);

                // Set last so that setUserVisibleHint only touches userHintLayout after it has
                // been looked up.
                viewCreated = true;
                return view;
        }

        @Override
        public void onRefresh() {

                // restartLoader with a base id drops any loader with that id and builds a new one
                // through onCreateLoader. For a base id, onCreateLoader requests the first page
                // and leaves page alone. onLoadFinished then replaces the whole list.
                switch(fragmentMode){
                        // Random
                        case 0:

                                if(isNetworkAvailable())
                                        getLoaderManager().restartLoader(randomLoaderId, null, this).forceLoad();
                                else
                                        Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                                break;

                        // Sort by Most Viewed
                        case 1:

                                if(isNetworkAvailable())
                                        getLoaderManager().restartLoader(viewedLoaderId, null, this).forceLoad();
                                else
                                        Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                                break;
                        case 2:

                                if(isNetworkAvailable())
                                        getLoaderManager().restartLoader(newestLoaderId, null, this).forceLoad();
                                else
                                        Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                                break;
                        case 3:

                                if(isNetworkAvailable())
                                        getLoaderManager().restartLoader(fanArtLoaderId, null, this).forceLoad();
                                else
                                        Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                                break;
                }


                // The swipe gesture has already switched the indicator on. When offline no load is
                // started that would switch it off, so it is cleared here.
                if(isNetworkAvailable())
                        swipeLayout.setRefreshing(true);
                else
                        swipeLayout.setRefreshing(false);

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

        /**
         * Retrieve arguments bundled with fragment (sets fragment number)
         */
        private void loadArguments() {
                Bundle bundle = this.getArguments();
                // Without arguments fragmentMode stays 0, the random mode. getInt also returns 0
                // when the key is missing.
                if (bundle != null) {
                        // Retrieve current fragment
                        fragmentMode = bundle.getInt("fragmentNumber");
                }
        }

        private boolean isNetworkAvailable() {
                ConnectivityManager connectivityManager
                        = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // Any reported active network counts as available. Its connection state is not
                // checked.
                return activeNetworkInfo != null;
        }


        // Sets wallpaper list to infinite scroller adapter when List is loaded
        @Override
        public void onLoadFinished(Loader<ArrayList<WallpaperItem>> loader, ArrayList<WallpaperItem> data) {


                // The current mode's base id decides which result counts as a first page. Ids from
                // loadPage are base plus page, so their results take the append branch.
                int loaderId = 0;
                switch(fragmentMode) {
                        // Random
                        case 0:
                                loaderId = randomLoaderId;
                                break;
                        case 1:
                                loaderId = viewedLoaderId;
                                break;
                        case 2:
                                loaderId = newestLoaderId;
                                break;
                        case 3:
                                loaderId = fanArtLoaderId;
                                break;
                }

                // The first page replaces the list, later pages are appended
                if(loader.getId() == loaderId) {
                        try {
                                recyclerView.setVisibility(View.VISIBLE);
                                // Clearing before adding makes a refresh result replace the list
                                // instead of being appended to it. A null result, a page that
                                // couldn't be had, leaves the list as it was.
                                if(data != null) {
                                        wallpapers.clear();
                                        wallpapers.addAll(data);
                                }
                                swipeLayout.setRefreshing(false);
                                adapter.notifyDataSetChanged();
                                loadingIndicator.setVisibility(View.GONE);
                        } catch(Exception e) {
                                e.printStackTrace();
                        }
                }

                else {
                        try {

                                // A null result makes addAll throw. The catch only prints the
                                // trace, so the list stays as it was and the bottom indicator is
                                // not scheduled to hide.
                                wallpapers.addAll(data);
                                adapter.notifyDataSetChanged();

                                // Stop loading bar after 1 second
                                 new Handler().postDelayed(new Runnable() {
                                         @Override
                                         public void run() {
                                                 belowLoadingIndicator.setVisibility(View.GONE);
                                         }
                                 }, 1000);
                        } catch(Exception e) {
                                e.printStackTrace();
                        }
                }
        }


        /**
         * Nothing to release: the list belongs to the fragment and is kept when a loader is reset.
         */
        @Override
        public void onLoaderReset(Loader<ArrayList<WallpaperItem>> loader) {

        }
        /**
         * Every mode uses restartLoader, which always creates a new loader through onCreateLoader
         * and so advances page on every call. After a refresh the ids of earlier pages come again,
         * and their old loaders are dropped instead of handing back their old pages.
         */
        final void loadPage(int page){

                switch(fragmentMode){
                        // Random
                        case 0:

                                if(isNetworkAvailable())
                                        getLoaderManager().restartLoader(randomLoaderId + page, null, this).forceLoad();
                                else
                                        Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                                break;

                        // Sort by Most Viewed
                        case 1:

                                if(isNetworkAvailable())
                                        getLoaderManager().restartLoader(viewedLoaderId + page, null, this).startLoading();
                                else
                                        Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                                break;
                        case 2:

                                if(isNetworkAvailable())
                                        getLoaderManager().restartLoader(newestLoaderId + page, null, this).startLoading();
                                else
                                        Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                                break;
                        case 3:

                                if(isNetworkAvailable())
                                        getLoaderManager().restartLoader(fanArtLoaderId + page, null, this).startLoading();
                                else
                                        Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                                break;
                }
        }

        /**
         * Returns true, meaning the back press was handled, only when firstVisibleItem is -1. That
         * is the value when no position is visible, for example right after onCreateView before
         * any scroll event. The list is then scrolled to the top and the field set to 0, so the
         * next press returns false until a scroll callback stores -1 again.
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
