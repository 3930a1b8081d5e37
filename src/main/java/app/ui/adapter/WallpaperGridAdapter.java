package app.ui.adapter;

import android.content.Context;

import java.util.ArrayList;

import app.ui.model.WallpaperItem;

/**
 * The mobile wallpapers' adapter: the same items, laid out by the fragment in a two-column grid.
 */
public class WallpaperGridAdapter extends WallpaperAdapter {

    public WallpaperGridAdapter(Context context, ArrayList<WallpaperItem> wallpapers) {
        super(context, wallpapers);
    }
}
