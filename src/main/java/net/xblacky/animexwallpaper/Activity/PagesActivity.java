package net.xblacky.animexwallpaper.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ras.anime.wallpaperhd.R;

import app.ui.adapter.PagesAdapter;
import app.ui.browse.CategoryFragment;
import app.ui.browse.MobileWallpaperFragment;
import app.ui.browse.SubCategoryFragment;
import app.ui.browse.TagFragment;

/**
 * A screen of pages in tabs. Every page is kept alive, so none is told that it is shown before
 * its view exists. A back press goes to the current page's handleBackPress first.
 */
public abstract class PagesActivity extends AppCompatActivity {
    PagesAdapter pages;
    private ViewPager pager;

    // Adds this screen's pages to pages
    abstract void addPages();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pages);
        pages = new PagesAdapter(getSupportFragmentManager());
        addPages();
        pager = findViewById(R.id.pager);
        pager.setOffscreenPageLimit(pages.getCount());
        pager.setAdapter(pages);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    @Override
    public void onBackPressed() {
        Fragment page = pages.getItem(pager.getCurrentItem());
        boolean handled = page instanceof CategoryFragment && ((CategoryFragment) page).handleBackPress()
                || page instanceof SubCategoryFragment && ((SubCategoryFragment) page).handleBackPress()
                || page instanceof TagFragment && ((TagFragment) page).handleBackPress()
                || page instanceof MobileWallpaperFragment && ((MobileWallpaperFragment) page).handleBackPress();
        if (!handled) {
            super.onBackPressed();
        }
    }

    // A page made with these arguments
    static Fragment withArguments(Fragment page, Bundle arguments) {
        page.setArguments(arguments);
        return page;
    }
}
