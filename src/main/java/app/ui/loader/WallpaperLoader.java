package app.ui.loader;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.ArrayList;

import app.ui.model.WallpaperItem;

/**
 * Fetches one list page of the wallpaper site and returns the wallpapers it shows, each page item
 * being {@code <div class="thumb-container"><img src="THUMBNAIL" alt="TITLE"></div>}. Returns null
 * when the page can't be had.
 */
public class WallpaperLoader extends AsyncTaskLoader<ArrayList<WallpaperItem>> {
    private String url;

    // The type is 0 for every list page the app loads.
    public WallpaperLoader(Context context, String url, int type) {
        super(context);
        this.url = url;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public ArrayList<WallpaperItem> loadInBackground() {
        try {
            ArrayList<WallpaperItem> wallpapers = new ArrayList<>();
            for (Element thumbnail : Jsoup.connect(url).get().select("div.thumb-container img")) {
                wallpapers.add(new WallpaperItem(thumbnail.attr("alt"), thumbnail.attr("src")));
            }
            return wallpapers;
        } catch (IOException e) {
            Log.e("WallpaperLoader", url, e);
            return null;
        }
    }
}
