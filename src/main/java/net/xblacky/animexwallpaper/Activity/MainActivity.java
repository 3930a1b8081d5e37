/*
 * Fills the launcher's tabs in order. The first four are CategoryFragment pages of one class, told
 * apart only by "fragmentNumber" 0 to 3, followed by the Mobile, Anime List and Search pages.
 */
package net.xblacky.animexwallpaper.Activity;

import android.os.Bundle;

import app.ui.browse.AnimeCategoryFragment;
import app.ui.browse.CategoryFragment;
import app.ui.browse.MobileWallpaperFragment;
import app.ui.browse.SearchFragment;

/**
 * The launcher screen: Random, Most Viewed, Newest, Fan Arts, Mobile, Anime List and Search.
 */
public class MainActivity extends PagesActivity {

    @Override
    void addPages() {
        String[] titles = {"Random", "Most Viewed", "Newest", "Fan Arts"};
        for (int i = 0; i < titles.length; i++) {
            Bundle arguments = new Bundle();
            // The index is the number, so Random gets 0 and Fan Arts 3; reordering titles changes
            // which number each tab gets.
            arguments.putInt("fragmentNumber", i);
            pages.addPage(withArguments(new CategoryFragment(), arguments), titles[i]);
        }
        // Positions count: the tests find Anime List as page 5.
        pages.addPage(new MobileWallpaperFragment(), "Mobile");
        pages.addPage(new AnimeCategoryFragment(), "Anime List");
        pages.addPage(new SearchFragment(), "Search");
    }
}
