/*
 * Shows a searchable list of anime categories, read from a bundled JSON asset, in a RecyclerView
 * with a flow layout. onCreateView builds the views and calls loadAnimeList. loadAnimeList reads
 * the asset into a string, hides the loading indicator, ends any refresh and hands the text to
 * parseAnimeList. parseAnimeList keeps only entries whose count exceeds minCount, stores them as
 * fullAnimeList and copies them into animeList, the list the adapter shows. Each edit of the
 * search field runs filterAnimeList, which refills animeList from fullAnimeList through
 * showAnimeList, so the adapter keeps the same list object while its contents change.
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
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.ras.anime.wallpaperhd.R;
import com.wang.avi.AVLoadingIndicatorView;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.adapter.AnimeCategoryAdapter;
import app.ui.model.AnimeCategoryItem;
import app.ui.prefs.AppPreferences;

public class AnimeCategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,TextWatcher {
    /**
     * The adapter is given this object in onCreateView. After that it is only cleared and
     * refilled, never reassigned, so the adapter always sees the current contents.
     */
    private ArrayList<AnimeCategoryItem> animeList;
    /**
     * parseAnimeList sets this at its very start, and onCreateView runs that before it adds the
     * text listener, so a search always has a list to read.
     */
    private ArrayList<AnimeCategoryItem> fullAnimeList;
    private RecyclerView animeRecyclerView;
    private FlowLayoutManager flowLayoutManager;
    private String baseUrl = "https://wall.alphacoders.com/api2.0/get.php?auth=";
    private String requestUrl = "";
    private String urlSuffix = "&method=sub_category_list&id=3";
    private AnimeCategoryAdapter animeAdapter;
    private AVLoadingIndicatorView loadingIndicator;
    private TextView animeNameText;
    private TextView animeWallpaperText;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The test in parseAnimeList is strict: a category with a count of exactly 10 is dropped, and
     * one with 11 is kept.
     */
    private int minCount = 10;
    AppCompatEditText searchInput;
    LinearLayout dummyLayout;
    private String searchQuery = "";
    TextView showText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppPreferences preferences = new AppPreferences(getContext());
        Log.e("Category URL", requestUrl);
        //Setting up fragment
        View rootView = inflater.inflate(R.layout.category_layout, container, false);
        // This must exist before the adapter is made, because the adapter is handed this exact
        // list.
        animeList = new ArrayList<>();

        //Setting up recycler view
        animeRecyclerView = rootView.findViewById(R.id.listRecyclerView);

        //Setting up adapter for recycler view
        animeAdapter = new AnimeCategoryAdapter(getContext(), animeList);

        //Setting up layout for recycler view
        flowLayoutManager = new FlowLayoutManager();
        flowLayoutManager.setAutoMeasureEnabled(true);

        //Setting up anime name layout
        LinearLayout animeNameLayout = rootView.findViewById(R.id.animeNameLayout);


        //Setting up recycler view
        animeRecyclerView.setLayoutManager(flowLayoutManager);
        animeRecyclerView.setAdapter(animeAdapter);

        //Setting up loading Indicator
        String[] loadingTypes = getResources().getStringArray(R.array.loadingType);
        loadingIndicator = rootView.findViewById(R.id.loading);
        // One indicator style is picked at random each time the view is built. For example, with
        // four names nextInt(4) yields an index from 0 to 3.
        loadingIndicator.setIndicator(loadingTypes[new Random().nextInt(loadingTypes.length)]);

        //Setting up refresh layout
        refreshLayout = rootView.findViewById(R.id.swipeLayout);
        // A pull-to-refresh calls onRefresh on this fragment.
        refreshLayout.setOnRefreshListener(this);
        //Setting up search input
        searchInput = rootView.findViewById(R.id.input_search);


        dummyLayout = rootView.findViewById(R.id.dummy);
        animeNameText = rootView.findViewById(R.id.animeName);
        animeWallpaperText = rootView.findViewById(R.id.animeWallpaper);


        showText = rootView.findViewById(R.id.showText);
        // The label stays hidden until setUserVisibleHint reports the page as visible and fades it
        // in and out.
        showText.setVisibility(View.INVISIBLE);
        showText.setText("Anime List");

        // This runs synchronously, so it must come after loadingIndicator and refreshLayout are
        // looked up, because it uses both.
        loadAnimeList();

        //Setting up search functionality
        searchInput.addTextChangedListener(this);
        // The search key only drops focus and hides the keyboard, because filtering already
        // happens as the text changes. Returning false leaves the action to the field's default
        // handling as well.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        searchInput.clearFocus();
                        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
                return false;
            }
        });

        // This is the index of the right-hand drawable in the left, top, right, bottom array that
        // getCompoundDrawables returns.
        final int drawableRight = 2;
        searchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as a hit on the close icon, the right-hand drawable, when
                    // one is shown and its raw X lies within that drawable's width of the field's
                    // right edge.
                    if (searchInput.getCompoundDrawables()[drawableRight] != null &&
                        searchInput.getRight() - searchInput.getCompoundDrawables()[drawableRight].getBounds().width() <= event.getRawX()) {
                        //Closing soft Keyboard
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Clearing the text fires onTextChanged, which shows the full list again
                        // and removes the close icon.
                        searchInput.setText("");
                        searchInput.clearFocus();
                        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                        // Consuming the release keeps the field from also treating the tap as its
                        // own, such as moving the cursor.
                        return true;
                    }
                }
                return false;
            }
        });

        //Hiding the system bars again when the layout changes
        final View activityRootView = rootView.findViewById(R.id.category_root_view);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // heightDiff is how much shorter this view is than the window's root view. For
                // example, with a root of 1920, a view of 1850 and a content top of 70, the diff
                // of 70 is within the limit and the bars are hidden again. With an 800-pixel
                // keyboard open, the diff of 870 exceeds 70 and nothing is done.
                final int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                int contentViewTop =
                        getActivity().getWindow().findViewById(android.R.id.content).getTop();
                if (heightDiff <= contentViewTop) {
                    hideSystemUi();
                }
            }
        });
        return rootView;
    }

    /**
     * The list is read again from the asset, which needs no network. loadAnimeList stops the
     * refresh.
     */
    @Override
    public void onRefresh() {
        // Without a network the spinner is not turned on here, but the list still reloads from the
        // asset.
        if(hasNetwork()){
            refreshLayout.setRefreshing(true);

        }
        loadAnimeList();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This runs on every keystroke, and the scroll brings the first match into view.
        filterAnimeList(s.toString());
        animeRecyclerView.scrollToPosition(0);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * When the page is reported visible, the label fades in over 1000 ms. A 400 ms fade-out is
     * posted for 2000 ms later, about one second after the fade-in ends.
     */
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
     * Converts dp to pixels using the display density. For example, 10 dp at density 3.0 gives 30
     * px. Any exception, such as one from a null context, yields 200.
     */
    static float dpToPx(Context context, float valueInDp) {
        try{
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, context.getResources().getDisplayMetrics());
        }catch (Exception e){
            return 200;
        }
    }

    /**
     * Turns on sticky immersive mode: the status and navigation bars hide, and the layout is
     * placed as if they were absent. A swipe shows the bars only for a while.
     */
    final void hideSystemUi() {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getActivity().getWindow().getDecorView().setSystemUiVisibility(flags);
    }
    /**
     * This reports only that an active network exists, not that it is connected or reaches the
     * internet.
     */
    private boolean hasNetwork() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null;
    }
    //Loading Json
    private void loadAnimeList() {
        // Lines are appended with their line breaks removed, which the JSON parser tolerates.
        StringBuilder buf = new StringBuilder();
        InputStream json = null;
        try {
            json = getContext().getAssets().open("Anime_List.json");
            BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;

            while ((str = in.readLine()) != null) {
                buf.append(str);
            }

            in.close();
        } catch (IOException e) {
            // After a read failure the buffer is empty or partial. parseAnimeList then fails on it
            // and shows its own toast. A null context, as when the fragment is detached, lands in
            // the second catch.
            Toast.makeText(getContext(),"Failed to Load Anime List.",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (NullPointerException e){
            Log.e("Category",e.getMessage());
        }
        // These two steps run whether or not reading succeeded, so the indicator and the refresh
        // always stop.
        loadingIndicator.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        // This is called even with an empty string. The parse then throws, and the displayed list
        // ends up empty.
        parseAnimeList(buf.toString());
    }//loadAnimeList

    //Parsing the anime list
    private void parseAnimeList(String buf) {
        ArrayList<AnimeCategoryItem> animeCategoryItems = new ArrayList<>();
        // This is assigned before parsing, so entries added before a failure part way through
        // still remain searchable.
        fullAnimeList = animeCategoryItems;
        try {
            JSONObject data = new JSONObject(buf);
            JSONArray jsonArray = data.getJSONArray("sub-categories");
            for(int i=0; i<jsonArray.length(); i++){
                JSONObject anime = jsonArray.getJSONObject(i);
                // An entry that lacks name, count or id throws and ends the loop. Only the entries
                // before it are kept.
                if (minCount < anime.getInt("count")) {
                    AnimeCategoryItem animeCategoryItem = new AnimeCategoryItem();
                    animeCategoryItem.setName(anime.getString("name"));
                    // The count is stored as text, so 57 becomes "57".
                    animeCategoryItem.setCount(anime.getInt("count") + "");
                    animeCategoryItem.setId(anime.getInt("id"));
                    animeCategoryItems.add(animeCategoryItem);
                }
            }//for
        }catch (Exception e){
            Toast.makeText(getContext(),"Failed to Load Anime List.",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }//catch

        //Adding to empty recycler view
        Log.e("Anime Count: ",""+animeCategoryItems.size());
        try {
            // The adapter's list is refilled in place rather than replaced.
            animeList.clear();
            animeList.addAll(animeCategoryItems);
            // fullAnimeList keeps the full parsed set as the source for searching, while
            // animeList holds what is displayed.
            fullAnimeList = animeCategoryItems;
            refreshLayout.setRefreshing(false);
            animeAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }//parse anime

    /**
     * Rebuilds the displayed list from fullAnimeList. The close icon is shown only while the
     * query has non-blank text.
     */
    private void filterAnimeList(String query) {
        ArrayList<AnimeCategoryItem> filteredList = new ArrayList<>();

        // A query made only of spaces counts as empty and shows every entry.
        if(query.trim().isEmpty()){
            showAnimeList(fullAnimeList);
            searchInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_white_18dp, 0, 0, 0);
        }else{
            searchInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_white_18dp, 0, R.drawable.ic_close_white_18dp, 0);
            for (AnimeCategoryItem anime: fullAnimeList){
                String animeName = anime.getName();
                // This is a case-insensitive substring match on the untrimmed query. "ONE" matches
                // "Someone", but "one " with a trailing space only matches names that contain "one
                // ".
                if(animeName.toLowerCase().contains(query.toLowerCase())){
                    filteredList.add(anime);
                }
            }
            showAnimeList(filteredList);
        }

    }//filterAnimeList
    /**
     * Items are copied into animeList rather than swapping the list, because the adapter holds
     * that object.
     */
    private void showAnimeList(ArrayList<AnimeCategoryItem> arrayList){


        try {
            animeList.clear();
            animeList.addAll(arrayList);
            animeAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}//AnimeCategoryFragment
