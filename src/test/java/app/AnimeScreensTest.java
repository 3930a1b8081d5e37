/*
 * Drives the anime and character screens under Robolectric through AppRun. Screens start from the
 * same intents the adapters build, and pages are found by their position in the pager. The rows
 * shown are compared with the titles that AppRun.site reads from the same URLs. The tests cover
 * tab titles and the names passed along, the URL for each sort and its paging, refresh, character
 * filtering, a null loader result, and screens made again from saved state.
 */
package app;

import static app.AppRun.assertPages;
import static app.AppRun.assertRefreshPagesAgain;
import static app.AppRun.count;
import static app.AppRun.launch;
import static app.AppRun.list;
import static app.AppRun.next;
import static app.AppRun.page;
import static app.AppRun.shown;
import static app.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.ras.anime.wallpaperhd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.adapter.PagesAdapter;
import app.ui.browse.CharacterListFragment;
import app.ui.browse.TagFragment;
import app.ui.model.WallpaperItem;
import net.xblacky.animexwallpaper.Activity.SubCategoryActivity;
import net.xblacky.animexwallpaper.Activity.TagActivity;

@RunWith(RobolectricTestRunner.class)
public class AnimeScreensTest {
    /**
     * Each expected URL is this base plus a path, so the id and sort in it are exactly what the
     * page must request.
     */
    static final String WALL = "https://wall.alphacoders.com/";

    /**
     * Uses the same extras as AnimeCategoryAdapter.open, so starting this intent matches a tap.
     */
    static Intent animeScreen(int id, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), SubCategoryActivity.class)
                .putExtra("subCategoryId", id).putExtra("animeName", name);
    }

    /**
     * Uses the same extras as CharacterListAdapter.open.
     */
    static Intent characterScreen(int tagId, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), TagActivity.class)
                .putExtra("tagId", tagId).putExtra("tagName", name);
    }

    static Activity anime(int id, String name) throws Exception {
        return AppRun.start(animeScreen(id, name));
    }

    static List<String> titles(Activity screen) {
        PagesAdapter pages = AppRun.pages(screen);
        String[] titles = new String[pages.getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = pages.getPageTitle(i).toString();
        }
        return Arrays.asList(titles);
    }

    @Test
    public void tapOnAnAnimeOpensItsFourPages() throws Exception {
        Activity main = launch();
        // Page 5 is Anime List; waiting for its rows makes sure child 0 exists before the click.
        shown(page(main, 5).getView());
        list(page(main, 5).getView()).getChildAt(0).performClick();
        // Under Robolectric the click only records the intent; next() starts it.
        Activity anime = next();
        assertEquals(Arrays.asList("Top Rated", "Most Viewed", "Newest", "Characters"), titles(anime));
        assertEquals("Naruto", ((TextView) page(anime, 0).getView().findViewById(R.id.animeNameContent)).getText());
        // A pager may tell a page that it is shown before the page has a view
        new CharacterListFragment(1755, "Naruto").setUserVisibleHint(true);
    }

    @Test
    public void animeWallpapersBySortAndRefresh() throws Exception {
        Activity anime = anime(1742, "Fullmetal Alchemist");
        // Page 1 is Most Viewed, so the expected sort is views; the second URL is the page-2
        // request made on scrolling to the end.
        assertPages(page(anime, 1), WALL + "by_sub_category.php?id=1742&sort=views", WALL + "by_sub_category.php?id=1742&sort=views&page=2");
        assertRefreshPagesAgain(page(anime, 1), WALL + "by_sub_category.php?id=1742&sort=views", WALL + "by_sub_category.php?id=1742&sort=views&page=2");
        Fragment newest = page(anime, 2);
        assertEquals(AppRun.site(WALL + "by_sub_category.php?id=1742&sort=newest").get(0), shown(newest.getView()).get(0));
        // An anime that the site has no wallpapers of: its loading indicator stops
        View none = page(anime(1, "None"), 0).getView();
        // until fails with "timed out" after 20 s if the indicator never hides.
        until(() -> none.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    // Only characters with more than 20 wallpapers are listed; none left is "Character List Unavailable"
    @Test
    public void characterListKeepsCountsAboveTwentyAndFilters() throws Exception {
        // Page 3 is Characters.
        View characters = page(anime(1755, "Naruto"), 3).getView();
        assertEquals(Arrays.asList("Naruto Uzumaki", "Sasuke Uchiha", "Sakura Haruno"), shown(characters));
        EditText search = characters.findViewById(R.id.input_search);
        // "uCHi" matches only "Sasuke Uchiha", so the filter ignores case.
        search.setText("uCHi");
        assertEquals(Arrays.asList("Sasuke Uchiha"), shown(characters));
        // An ACTION_UP at the field's far right end clears the filter, as the three rows that
        // follow show.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, search.getRight() - 1, 1, 0));
        assertEquals(3, shown(characters).size());

        View fairyTail = page(anime(1740, "Fairy Tail"), 3).getView();
        TextView unavailable = fairyTail.findViewById(R.id.list_not_available);
        until(() -> unavailable.getVisibility() == View.VISIBLE);
        // The message must match exactly, including its spaces and newlines.
        assertEquals("Character List Unavailable \nFor\nFairy Tail", unavailable.getText().toString());
        assertEquals(0, count(list(fairyTail)));
    }

    @Test
    public void tapOnACharacterOpensItsTwoPages() throws Exception {
        View characters = page(anime(1755, "Naruto"), 3).getView();
        shown(characters);
        // Child 1 is Sasuke Uchiha, going by the order asserted in the filtering test; tag 17552
        // is then expected on the next screen.
        list(characters).getChildAt(1).performClick();
        Activity character = next();
        assertEquals(Arrays.asList("Top Rated", "Newest"), titles(character));
        assertEquals("Sasuke Uchiha", ((TextView) page(character, 1).getView().findViewById(R.id.animeNameContent)).getText());
        // Top Rated asks for sort=downloads.
        AppRun.assertShows(page(character, 0).getView(), WALL + "tags.php?tid=17552&sort=downloads");
    }

    // Newest opens at its first page; a result that can't be had, first page or later, leaves the list as it was
    @Test
    public void characterNewestPagesAndSurvivesANullResult() throws Exception {
        Activity character = AppRun.start(characterScreen(17551, "Naruto Uzumaki"));
        TagFragment newest = (TagFragment) page(character, 1);
        assertPages(newest, WALL + "tags.php?tid=17551&sort=newest", WALL + "tags.php?tid=17551&sort=newest&page=2");
        assertRefreshPagesAgain(newest, WALL + "tags.php?tid=17551&sort=newest", WALL + "tags.php?tid=17551&sort=newest&page=2");
        // A null result after two pages leaves all 60 rows in place.
        newest.onLoadFinished(new Loader<ArrayList<WallpaperItem>>(character), null);
        assertEquals(60, count(list(newest.getView())));
        TagFragment topRated = (TagFragment) page(character, 0);
        // Waits for Top Rated's first 30 rows before passing it a null result.
        shown(topRated.getView());
        topRated.onLoadFinished(new Loader<ArrayList<WallpaperItem>>(character), null);
        assertEquals(30, count(list(topRated.getView())));
    }

    // Android makes a screen again from its saved state, after a rotation say: its pages keep their anime and character
    @Test
    public void recreatedScreensKeepTheirAnimeAndCharacter() throws Exception {
        // Index 3 among the restored fragments is the character list; it must still list the same
        // three names.
        List<Fragment> anime = ((FragmentActivity) AppRun.startAgain(animeScreen(1755, "Naruto"))).getSupportFragmentManager().getFragments();
        assertEquals(Arrays.asList("Naruto Uzumaki", "Sasuke Uchiha", "Sakura Haruno"), shown(anime.get(3).getView()));
        List<Fragment> character = ((FragmentActivity) AppRun.startAgain(characterScreen(17552, "Sasuke Uchiha"))).getSupportFragmentManager().getFragments();
        // Newest, at index 1, keeps its tag name and tag id after being made again.
        assertEquals("Sasuke Uchiha", ((TextView) character.get(1).getView().findViewById(R.id.animeNameContent)).getText());
        AppRun.assertShows(character.get(1).getView(), WALL + "tags.php?tid=17552&sort=newest");
    }
}
