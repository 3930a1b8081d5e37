/*
 * Binds a list of AnimeCategoryItem rows to the category_item layout, putting each item's name and
 * count into the row's two TextViews. A tap on a row passes that row's item through open(), which
 * builds the Intent for the next screen. Subclasses override only open(), as CharacterListAdapter
 * does to reach TagActivity, while binding and click handling stay here. The list is kept by
 * reference, not copied, so whoever changes it must also notify the adapter.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ras.anime.wallpaperhd.R;

import java.util.ArrayList;

import app.ui.model.AnimeCategoryItem;
import net.xblacky.animexwallpaper.Activity.SubCategoryActivity;

/**
 * Shows each anime with its wallpaper count; a tap opens the anime's screen.
 */
public class AnimeCategoryAdapter extends RecyclerView.Adapter<AnimeCategoryAdapter.CategoryHolder> {
    /**
     * Package-private so that a subclass's open() can build its Intent with the same context.
     */
    Context context;
    private ArrayList<AnimeCategoryItem> categories;

    public AnimeCategoryAdapter(Context context, ArrayList<AnimeCategoryItem> categories) {
        this.context = context;
        this.categories = categories;
    }

    // The screen that a tap on this item opens
    Intent open(AnimeCategoryItem anime) {
        // SubCategoryActivity.addPages reads these two extras by the same keys, so a key changed
        // on one side alone reaches the new screen as id 0 and a null name.
        return new Intent(context, SubCategoryActivity.class)
                .putExtra("subCategoryId", anime.getId())
                .putExtra("animeName", anime.getName());
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: the row takes its layout params from the parent, but RecyclerView
        // attaches it itself.
        return new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        // Final so the listener can capture it; each bind sets a new listener, so a recycled
        // holder opens the item it now shows.
        final AnimeCategoryItem item = categories.get(position);
        holder.name.setText(item.getName());
        // getCount() returns a String, so this is setText(CharSequence) and shows the text, not a
        // resource lookup.
        holder.count.setText(item.getCount());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context may be the application's, which starts activities in a new task
                context.startActivity(open(item).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Looks both views up once per holder, so binding a row costs no findViewById calls.
     */
    static class CategoryHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView count;

        CategoryHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            count = itemView.findViewById(R.id.count);
        }
    }
}
