package app.ui.loader;

import android.content.Context;

/**
 * Loads one page of mobile wallpapers of a resolution. baseUrl already names the resolution; a
 * first load (firstLoad 1) fetches baseUrl itself and any other page adds "?page=N".
 */
public class WallpaperLoader2 extends WallpaperLoader {

    public WallpaperLoader2(Context context, String baseUrl, String resolution, int firstLoad, int page) {
        super(context, firstLoad == 1 ? baseUrl : baseUrl + "?page=" + page, 0);
    }
}
