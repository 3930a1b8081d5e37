/*
 * Reads the query from the intent, appends it to the search URL and shows it in showText with each
 * '+' turned into a space. It then starts loader 0, a WallpaperLoader for that one URL.
 * onLoadFinished runs on the main thread and refills the ArrayList that the adapter shares, so one
 * list serves both the activity and the adapter.
 */
package net.xblacky.animexwallpaper.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ras.anime.wallpaperhd.R;

import java.util.ArrayList;

import app.ui.adapter.WallpaperAdapter;
import app.ui.loader.WallpaperLoader;
import app.ui.model.WallpaperItem;

/**
 * Lists the site's wallpapers for the text that SearchFragment hands on under "animeName".
 */
public class SearchActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<ArrayList<WallpaperItem>> {
    private String searchUrl = "https://wall.alphacoders.com/search.php?search=";
    private ArrayList<WallpaperItem> wallpapers = new ArrayList<>();
    private WallpaperAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycle_view);
        String query = getIntent().getStringExtra("animeName");
        // onCreateLoader reads searchUrl, so the URL must be complete before initLoader is called.
        searchUrl += query;
        ((TextView) findViewById(R.id.showText)).setText(query.replace("+", " "));
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter inflates its rows with this context.
        adapter = new WallpaperAdapter(getApplicationContext(), wallpapers);
        recyclerView.setAdapter(adapter);
        // One page of results: nothing to refresh or to load below it
        findViewById(R.id.swipeLayout).setEnabled(false);
        findViewById(R.id.belowLoading).setVisibility(View.GONE);
        // initLoader keeps the existing loader with id 0 if there is one, rather than making a new
        // one.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public Loader<ArrayList<WallpaperItem>> onCreateLoader(int id, Bundle args) {
        return new WallpaperLoader(getApplicationContext(), searchUrl, 0);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<WallpaperItem>> loader, ArrayList<WallpaperItem> data) {
        // Hidden on every result, null included, so a failed fetch stops the indicator and leaves
        // the list empty.
        findViewById(R.id.loading).setVisibility(View.GONE);
        if (data != null) {
            // WallpaperLoader calls forceLoad on every start, so a returning screen gets the
            // results again; clearing first keeps the rows from doubling.
            wallpapers.clear();
            wallpapers.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<WallpaperItem>> loader) {

    }
}
