/*
 * Checks the Search tab, page 6, and the results activity it opens: the typed text reaches that
 * screen as the animeName extra with spaces turned into plus signs, and the screen lists the
 * site's search results for it. A last test calls two loaders directly against a host that can't
 * be reached.
 */
package app;

import static app.AppRun.count;
import static app.AppRun.launch;
import static app.AppRun.list;
import static app.AppRun.next;
import static app.AppRun.page;
import static app.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ras.anime.wallpaperhd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.loader.CharacterListLoader;
import app.ui.loader.WallpaperLoader;
import net.xblacky.animexwallpaper.Activity.SearchActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchOpensTheSitesResultsForTheText() throws Exception {
        View search = page(launch(), 6).getView();
        ((EditText) search.findViewById(R.id.edit_text_search)).setText("sasuke uchiha");
        search.findViewById(R.id.button_search).performClick();
        Activity results = next();
        // The space becomes + before the text is passed on, the form search.php takes in its
        // query.
        assertEquals("sasuke+uchiha", results.getIntent().getStringExtra("animeName"));
        View root = results.findViewById(android.R.id.content);
        AppRun.assertShows(root, "https://wall.alphacoders.com/search.php?search=sasuke+uchiha");
        // The 27 matches fit in one 30-item page, so a single load shows them all.
        assertEquals(27, count(list(root)));
    }

    // The keyboard's search action searches too; empty text starts nothing; no match shows an empty list
    @Test
    public void keyboardSearchEmptyTextAndNoMatch() throws Exception {
        View search = page(launch(), 6).getView();
        EditText text = search.findViewById(R.id.edit_text_search);
        // With the field empty the search action starts no activity.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        text.setText("pikachu");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity results = next();
        // The loading view is hidden once the load ends, so the empty list is final at that point.
        until(() -> results.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(0, count(list(results.findViewById(android.R.id.content))));
    }

    @Test
    public void loadersGiveNullWhenTheSiteCantBeReached() {
        Context context = RuntimeEnvironment.getApplication();
        // The reserved .invalid domain never resolves, so each load fails and yields null rather
        // than an empty list.
        assertNull(new WallpaperLoader(context, "https://offline.invalid/random.php", 0).loadInBackground());
        assertNull(new CharacterListLoader(context, "https://offline.invalid/by_sub_category.php?id=1755", 20).loadInBackground());
    }
}
