/*
 * Adds two TagFragment pages for the character named by "tagId" and "tagName", the extras set by
 * CharacterListAdapter.open, with 0 for Top Rated and 1 for Newest.
 */
package net.xblacky.animexwallpaper.Activity;

import app.ui.browse.TagFragment;

/**
 * A character's screen: its Top Rated and Newest wallpapers.
 */
public class TagActivity extends PagesActivity {

    @Override
    void addPages() {
        int tagId = getIntent().getIntExtra("tagId", 0);
        String tagName = getIntent().getStringExtra("tagName");
        pages.addPage(new TagFragment(0, tagId, tagName), "Top Rated");
        pages.addPage(new TagFragment(1, tagId, tagName), "Newest");
    }
}
