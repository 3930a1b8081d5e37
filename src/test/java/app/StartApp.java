/*
 * Launches the main activity and walks the pager adapter's pages in order, printing one line per
 * page to standard output; it asserts nothing.
 */
package app;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ras.anime.wallpaperhd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.adapter.PagesAdapter;

/**
 * The README's start: launches the app and prints each page's title and the first items it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity main = AppRun.launch();
        PagesAdapter pages = AppRun.pages(main);
        for (int i = 0; i < pages.getCount(); i++) {
            View root = pages.getItem(i).getView();
            // A page with no list, the search page, prints its search field's hint instead.
            String shows = AppRun.list(root) != null ? AppRun.list(root).getAdapter().getItemCount() + " items: "
                    + AppRun.shown(root) : "field hint: " + ((TextView) root.findViewById(R.id.edit_text_search)).getHint();
            System.out.println(pages.getPageTitle(i) + " - " + shows);
        }
    }
}
