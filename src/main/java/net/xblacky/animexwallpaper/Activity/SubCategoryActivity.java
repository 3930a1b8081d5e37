/*
 * Builds the anime screen's four tabs from the extras that AnimeCategoryAdapter.open sets. The
 * first three are SubCategoryFragment pages told apart by "fragmentNumber" 0 to 2, each carrying
 * the anime's id and name in its arguments. The last is a CharacterListFragment given the same id
 * and name through its constructor.
 */
package net.xblacky.animexwallpaper.Activity;

import android.os.Bundle;

import app.ui.browse.CharacterListFragment;
import app.ui.browse.SubCategoryFragment;

/**
 * An anime's screen: its Top Rated, Most Viewed and Newest wallpapers and its characters.
 */
public class SubCategoryActivity extends PagesActivity {

    @Override
    void addPages() {
        // Falls back to 0 when the extra is missing.
        int subCategoryId = getIntent().getIntExtra("subCategoryId", 0);
        String animeName = getIntent().getStringExtra("animeName");
        String[] titles = {"Top Rated", "Most Viewed", "Newest"};
        for (int i = 0; i < titles.length; i++) {
            Bundle arguments = new Bundle();
            arguments.putInt("fragmentNumber", i);
            arguments.putInt("subCategoryId", subCategoryId);
            arguments.putString("animeName", animeName);
            pages.addPage(withArguments(new SubCategoryFragment(), arguments), titles[i]);
        }
        pages.addPage(new CharacterListFragment(subCategoryId, animeName), "Characters");
    }
}
