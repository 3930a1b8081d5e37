/*
 * Shows the characters of one anime category in a searchable flow layout; a CharacterListLoader
 * fetches them in the background. The category id and name come from the fragment arguments.
 * onCreateView turns the id into requestUrl and starts loader 0, and onCreateLoader gives that URL
 * to the loader. onLoadFinished stores the result as fullCharacterList and copies it into
 * characterList, the list the adapter shows, or shows an "unavailable" message when the result is
 * null or empty. Typing filters fullCharacterList into characterList, and a pull-to-refresh
 * restarts the loader.
 */
package app.ui.browse;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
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

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.ras.anime.wallpaperhd.R;
import com.wang.avi.AVLoadingIndicatorView;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import java.util.ArrayList;
import java.util.Random;

import app.ui.adapter.CharacterListAdapter;
import app.ui.loader.CharacterListLoader;
import app.ui.model.AnimeCategoryItem;

public class CharacterListFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<AnimeCategoryItem>>,
        SwipeRefreshLayout.OnRefreshListener,TextWatcher{
    /**
     * The adapter is given this object, so after onCreateView it is only cleared and refilled.
     */
    private ArrayList<AnimeCategoryItem> characterList;
    /**
     * This starts as an empty list. onLoadFinished then points it at the loader's own result list
     * rather than a copy.
     */
    private ArrayList<AnimeCategoryItem> fullCharacterList = new ArrayList<>();

    private RecyclerView characterRecyclerView;
    private FlowLayoutManager flowLayoutManager;
    /**
     * The id and sortSuffix are appended to this. For id 42, requestUrl becomes this base followed
     * by "42&sort=downloads".
     */
    private String baseUrl = "https://wall.alphacoders.com/by_sub_category.php?id=";
    private String requestUrl = "";
    private int subCategoryId;
    private String sortSuffix = "&sort=downloads";
    private String emptyString = "";
    private CharacterListAdapter characterAdapter;
    private String categoryName;
    private AVLoadingIndicatorView loadingIndicator;
    private TextView animeNameText;
    private TextView animeWallpaperText;
    private SwipeRefreshLayout refreshLayout;
    /**
     * This text is shown in place of the list when a load yields nothing.
     */
    private TextView listUnavailableText;
    AppCompatEditText searchInput;
    LinearLayout dummyLayout;
    TextView showText;


    /**
     * The id builds the request URL, and the name appears in the "unavailable" message. Both are
     * kept in the arguments too, which Android hands to the fragment that it makes again.
     */
    public CharacterListFragment(int subCategoryId, String categoryName){
        this.subCategoryId = subCategoryId;
        this.categoryName = categoryName;
        // These keys must match the ones that onCreateView reads back.
        Bundle arguments = new Bundle();
        arguments.putInt("subCategoryId", subCategoryId);
        arguments.putString("animeName", categoryName);
        setArguments(arguments);
    }

    // Android makes the fragment again this way; onCreateView then reads the arguments
    public CharacterListFragment(){
    }
    @Override
    public Loader<ArrayList<AnimeCategoryItem>> onCreateLoader(int id, Bundle args) {
        // requestUrl has already been set by onCreateView, which builds it before calling
        // initLoader. The third argument, 20, is passed to the loader unchanged.
        return new CharacterListLoader(getActivity().getApplicationContext(), requestUrl,20);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must have been set by the two-argument constructor. Without them
        // getArguments returns null and this line fails.
        subCategoryId = getArguments().getInt("subCategoryId");
        categoryName = getArguments().getString("animeName");
        requestUrl = baseUrl + subCategoryId + sortSuffix;
        Log.e("Category URL", requestUrl);
        //Setting up fragment
        View rootView = inflater.inflate(R.layout.category_layout, container, false);
        // This must exist before the adapter is made, because the adapter is handed this list.
        characterList = new ArrayList<>();

        //Setting up recycler view
        characterRecyclerView = rootView.findViewById(R.id.listRecyclerView);

        //Setting up adapter for recycler view
        characterAdapter = new CharacterListAdapter(getActivity().getApplicationContext(), characterList);

        //Setting up layout for recycler view
        flowLayoutManager = new FlowLayoutManager();
        flowLayoutManager.setAutoMeasureEnabled(true);

        //Setting up anime name layout
        LinearLayout animeNameLayout = rootView.findViewById(R.id.animeNameLayout);


        //Setting up recycler view
        characterRecyclerView.setLayoutManager(flowLayoutManager);
        characterRecyclerView.setAdapter(characterAdapter);

        //Setting up loading Indicator
        String[] loadingTypes = getResources().getStringArray(R.array.loadingType);
        loadingIndicator = rootView.findViewById(R.id.loading);
        // One indicator style is picked at random from the loadingType array each time the view is
        // built.
        loadingIndicator.setIndicator(loadingTypes[new Random().nextInt(loadingTypes.length)]);

        //Setting up refresh layout
        refreshLayout = rootView.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        //Setting up search input
        searchInput = rootView.findViewById(R.id.input_search);


        //Setting up dummy layout
        dummyLayout = rootView.findViewById(R.id.dummy);
        listUnavailableText = rootView.findViewById(R.id.list_not_available);
        animeNameText = rootView.findViewById(R.id.animeName);
        animeWallpaperText = rootView.findViewById(R.id.animeWallpaper);

        showText = rootView.findViewById(R.id.showText);
        showText.setVisibility(View.INVISIBLE);
        // The label stays hidden until setUserVisibleHint fades it in and out.
        showText.setText("Character List");

        // initLoader reuses loader 0 if the manager already has it, for example after the view is
        // rebuilt, and then delivers its last result again. startLoading begins the fetch.
        getLoaderManager().initLoader(0, null, this).startLoading();

        //Setting up search functionality
        searchInput.addTextChangedListener(this);
        // The search key only drops focus and hides the keyboard; filtering already follows each
        // text change.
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
        // This is the index of the right-hand drawable in the left, top, right, bottom array from
        // getCompoundDrawables.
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
                        // Clearing the text fires onTextChanged, which restores the full list and
                        // removes the close icon.
                        searchInput.setText("");
                        searchInput.clearFocus();
                        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                        // Returning true consumes the release, so the field does not also act on
                        // the tap.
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
                // A gap no larger than the content view's top offset is taken as system bars
                // rather than an open keyboard, and the bars are hidden again. For example, a diff
                // of 70 with a top of 70 hides them, while 870 with a keyboard open does not.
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

    @Override
    public void onRefresh() {
        // No network check is made here. restartLoader drops loader 0 and builds a new one through
        // onCreateLoader, so the list is fetched again.
        refreshLayout.setRefreshing(true);
        getLoaderManager().restartLoader(0, null, this).startLoading();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This runs on every keystroke, and the scroll brings the first match into view.
        filterCharacters(s.toString());
        characterRecyclerView.scrollToPosition(0);

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The label fades in over 1000 ms, and a 400 ms fade-out starts 2000 ms after that.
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
     * Converts dp to pixels using the display density. For example, 8 dp at density 2.0 gives 16
     * px.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    /**
     * Searches fullCharacterList, which is only filled once onLoadFinished receives non-null
     * data. Text changes before that find nothing.
     */
    public void filterCharacters(String query) {
        ArrayList<AnimeCategoryItem> filteredList = new ArrayList<>();

        // A query made only of spaces counts as empty and shows every character.
        if(query.trim().isEmpty()){
            showCharacters(fullCharacterList);
            searchInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_white_18dp, 0, 0, 0);
        }else{
            searchInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_white_18dp, 0, R.drawable.ic_close_white_18dp, 0);
            for (AnimeCategoryItem character: fullCharacterList){
                String characterName = character.getName();
                // This is a case-insensitive substring match on the untrimmed query, so "ami"
                // matches "Tamiko".
                if(characterName.toLowerCase().contains(query.toLowerCase())){
                    filteredList.add(character);
                }
            }
            showCharacters(filteredList);
        }

    }//filterCharacters
    /**
     * Items are copied into characterList rather than swapping the list, because the adapter holds
     * that object.
     */
    public void showCharacters(ArrayList<AnimeCategoryItem> arrayList){


        try {
            characterList.clear();
            characterList.addAll(arrayList);
            characterAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onLoadFinished(Loader<ArrayList<AnimeCategoryItem>> loader, ArrayList<AnimeCategoryItem> data) {

        // The refresh spinner stops for every result, including null.
        refreshLayout.setRefreshing(false);


        // An empty but non-null list also passes this check and clears the grid. The check below
        // then shows the message.
        if(data != null){
            try {
                characterList.clear();
                // This is replaced before characterList is refilled, so later searches read the
                // new result.
                fullCharacterList = data;
                characterList.addAll(data);
                characterAdapter.notifyDataSetChanged();
                loadingIndicator.setVisibility(View.GONE);
                listUnavailableText.setVisibility(View.GONE);
                searchInput.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both null and empty results show the message with the category name and hide the search
        // field and the loading indicator.
        if(data == null || data.isEmpty()){
            loadingIndicator.setVisibility(View.GONE);
            listUnavailableText.setText("Character List Unavailable \nFor\n"+categoryName);
            listUnavailableText.setVisibility(View.VISIBLE);
            searchInput.setVisibility(View.GONE);
            return;
        }

    }




    @Override
    public void onLoaderReset(Loader<ArrayList<AnimeCategoryItem>> loader) { }

    /**
     * Turns on sticky immersive mode, which hides the status and navigation bars while keeping the
     * layout stable.
     */
    public void hideSystemUi() {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getActivity().getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
