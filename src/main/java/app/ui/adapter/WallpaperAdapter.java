/*
 * Binds WallpaperItem rows to the wallpaper_item layout, setting each row's title and handing its
 * thumbnail URL to Picasso, which loads the image into the row's ImageView off the main thread.
 * Holders look their two views up once. The list is kept by reference, so an owner that clears and
 * refills it and then calls notifyDataSetChanged, as SearchActivity does, changes what is shown.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ras.anime.wallpaperhd.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.ui.model.WallpaperItem;

/**
 * Shows each wallpaper of a list as its thumbnail, loaded by Picasso, and its title.
 */
public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperHolder> {
    private Context context;
    private ArrayList<WallpaperItem> wallpapers;

    public WallpaperAdapter(Context context, ArrayList<WallpaperItem> wallpapers) {
        this.context = context;
        this.wallpapers = wallpapers;
    }

    @Override
    public WallpaperHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor rather than the parent's;
        // SearchActivity passes the application context here.
        return new WallpaperHolder(LayoutInflater.from(context).inflate(R.layout.wallpaper_item, parent, false));
    }

    @Override
    public void onBindViewHolder(WallpaperHolder holder, int position) {
        WallpaperItem wallpaper = wallpapers.get(position);
        holder.title.setText(wallpaper.getTitle());
        // into() replaces any load still pending for the same ImageView, so a recycled row does
        // not end up showing the earlier item's image.
        Picasso.get().load(wallpaper.getThumbnailUrl()).into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    static class WallpaperHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;

        WallpaperHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            title = itemView.findViewById(R.id.title);
        }
    }
}
