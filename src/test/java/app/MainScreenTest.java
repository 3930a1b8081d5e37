/*
 * Drives the main screen under Robolectric through the AppRun helpers: it launches the activity,
 * reaches each tab's fragment by index with page(), and checks what the lists show against the
 * pages the wallpaper site serves. Pages 0 to 3 are list pages with a showText label, 4 is the
 * mobile page with its resolution spinner, 5 the anime list and 6 search. Loads complete after the
 * calls that start them, so tests wait on conditions with until or idle the main looper before
 * asserting. Offline cases switch off the active network before launch. The pick helper needs page
 * 4's view to exist.
 */
package app;

import static app.AppRun.assertPages;
import static app.AppRun.assertRefreshPagesAgain;
import static app.AppRun.count;
import static app.AppRun.launch;
import static app.AppRun.list;
import static app.AppRun.page;
import static app.AppRun.shown;
import static app.AppRun.site;
import static app.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.ras.anime.wallpaperhd.R;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.browse.AnimeCategoryFragment;
import app.ui.browse.MobileWallpaperFragment;
import app.ui.loader.WallpaperLoader2;
import app.ui.prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The site's by_category page for id 3; tests append a sort key such as views or newest, and
     * pages after the first add &page=N.
     */
    static final String CATEGORY = "https://wall.alphacoders.com/by_category.php?id=3&sort=";
    /**
     * Mobile urls go on with the resolution's 1-based spinner position, then WxH-Wallpapers, as in
     * 2/720x1280 for the second choice.
     */
    static final String MOBILE = "https://mobile.alphacoders.com/by-resolution/";

    @Test
    public void startShowsTheSevenPages() throws Exception {
        Activity main = launch();
        TabLayout tabs = main.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        // This tab order fixes the indexes every other test passes to page().
        assertEquals(Arrays.asList("Random", "Most Viewed", "Newest", "Fan Arts", "Mobile", "Anime List", "Search"), titles);
        // Only the four list pages carry a showText label, and it repeats the tab's title.
        for (int i = 0; i < 4; i++) {
            assertEquals(titles.get(i), ((TextView) page(main, i).getView().findViewById(R.id.showText)).getText());
        }
        // A pager may tell a page that it is shown before the page has a view
        new MobileWallpaperFragment().setUserVisibleHint(true);
        new AnimeCategoryFragment().setUserVisibleHint(true);
    }

    @Test
    public void randomShowsThumbnailsAddsAPageAndRefreshReplacesTheList() throws Exception {
        Activity main = launch();
        RecyclerView list = list(page(main, 0).getView());
        shown(page(main, 0).getView());
        // The first load is one full page of 30.
        assertEquals(30, count(list));
        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.thumbnail);
        // Thumbnails arrive after the rows are bound, so the test waits for the first image.
        until(() -> thumbnail.getDrawable() != null);
        // Scrolling far past the end asks for the next page, which adds 30 more for 60.
        list.scrollBy(0, 100000);
        until(() -> count(list) == 60);
        AppRun.titleAt(list, 0);
        ((SwipeRefreshLayout.OnRefreshListener) page(main, 0)).onRefresh();
        // Refresh drops both pages and loads a single fresh page, back to 30.
        until(() -> count(list) == 30);
    }

    // The first page replaces the list, later pages are appended with their page number in the url
    @Test
    public void mostViewedPagesBySortOrderAndRefreshStartsAgain() throws Exception {
        Activity main = launch();
        assertPages(page(main, 1), CATEGORY + "views", CATEGORY + "views&page=2");
        // After a refresh the same two urls are asked for again, so paging starts over at page 1.
        assertRefreshPagesAgain(page(main, 1), CATEGORY + "views", CATEGORY + "views&page=2");
    }

    @Test
    public void newestPages() throws Exception {
        assertPages(page(launch(), 2), CATEGORY + "newest", CATEGORY + "newest&page=2");
    }

    @Test
    public void fanArtsPages() throws Exception {
        // Fan Arts uses ?page=N on another host, unlike the &page=N of the category urls.
        assertPages(page(launch(), 3), "https://art.alphacoders.com/arts/popular", "https://art.alphacoders.com/arts/popular?page=2");
    }

    // Modes 0 to 2 tell that there is no network, on start and on refresh; Fan Arts says nothing
    @Test
    public void offlineListPagesToastAndLoadNothing() throws Exception {
        // From here on Robolectric reports no active network to every activity this test launches.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity main = launch();
        // On start only pages 0 to 2 toast, once each; Fan Arts stays silent.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        ((SwipeRefreshLayout.OnRefreshListener) page(main, 3)).onRefresh();
        // Refreshing Fan Arts while offline does toast, making the fourth.
        assertEquals(4, ShadowToast.shownToastCount());
        // Gives anything scheduled a chance to run, so a late load or refresh would show in the
        // checks below.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // None of the four list pages loaded anything, and none is left showing its refresh
        // spinner.
        for (int i = 0; i < 4; i++) {
            assertEquals(0, count(list(page(main, i).getView())));
            assertFalse(((SwipeRefreshLayout) page(main, i).getView().findViewById(R.id.swipeLayout)).isRefreshing());
        }
        // The anime list comes from the app itself, so a refresh reads it again
        SwipeRefreshLayout animeSwipe = page(main, 5).getView().findViewById(R.id.swipeLayout);
        animeSwipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) page(main, 5)).onRefresh();
        // The refresh ends at once, and the list holds the 11 anime that pass the count filter.
        assertFalse(animeSwipe.isRefreshing());
        assertEquals(11, count(list(page(main, 5).getView())));
    }

    @Test
    public void mobileLoadsTheSavedResolutionPagesAndEndsAfterAnEmptyPage() throws Exception {
        Activity main = launch();
        // Before any pick the page loads 1080x1920 under position 1.
        assertPages(page(main, 4), MOBILE + "1/1080x1920-Wallpapers", MOBILE + "1/1080x1920-Wallpapers?page=2");
        assertRefreshPagesAgain(page(main, 4), MOBILE + "1/1080x1920-Wallpapers", MOBILE + "1/1080x1920-Wallpapers?page=2");
        pick(main, 1);
        // Picking the second item saves its text as the resolution and reloads the page with that
        // resolution's urls.
        assertEquals("720x1280", new AppPreferences(main).getResolution());
        assertPages(page(main, 4), MOBILE + "2/720x1280-Wallpapers", MOBILE + "2/720x1280-Wallpapers?page=2");
        // Another resolution picked while a page of this one loads; that page, coming late, stays out of its grid
        RecyclerView list = list(page(main, 4).getView());
        // Scrolling to the end starts a load for the next 720x1280 page just before the switch.
        list.scrollBy(0, 100000);
        pick(main, 4);
        // The fifth choice, 480x854, fills the grid with 19 items, fewer than the 30 a full page
        // holds.
        until(() -> count(list) == 19);
        // A loader for the old resolution is run by hand and its result handed to the fragment, as
        // a late load would arrive.
        WallpaperLoader2 late = new WallpaperLoader2(main, MOBILE + "2/720x1280-Wallpapers", "720x1280", 0, 3);
        late.registerListener(102, (loader, data) -> { });
        ((MobileWallpaperFragment) page(main, 4)).onLoadFinished(late, late.loadInBackground());
        // The grid keeps its 19 items, still headed by the first 480x854 wallpaper.
        assertEquals(19, count(list));
        assertEquals(site(MOBILE + "5/480x854-Wallpapers").get(0), AppRun.titleAt(list, 0));
        list.scrollBy(0, 100000);
        // Scrolling to the end asks for page 2, which comes back empty and brings the end toast.
        until(() -> "No More Wallpapers".equals(ShadowToast.getTextOfLatestToast()));
        // Once the end is reached, scrolling away and back asks for nothing more, so no toast
        // appears in the next two seconds.
        int toasts = ShadowToast.shownToastCount();
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    // After a pause, as a user takes one, picks a resolution from the spinner's list
    static void pick(Activity main, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BetterSpinner spinner = page(main, 4).getView().findViewById(R.id.mobileSpinner);
        // BetterSpinner opens its drop-down on ACTION_UP once it is attached to a window, so one
        // up event at (1,1) is enough.
        spinner.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(spinner.isPopupShowing());
        // Clicks the given position in the popup Robolectric saw last, which is the spinner's
        // drop-down.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(position);
    }

    // The count filter keeps anime above 10; the text filter takes any case and any part of the name
    @Test
    public void animeListFiltersByCountAndText() throws Exception {
        Activity main = launch();
        EditText search = page(main, 5).getView().findViewById(R.id.input_search);
        // All 11 names that pass the count filter, in this order.
        assertEquals(Arrays.asList("Naruto", "One Piece", "Bleach", "Attack on Titan", "Dragon Ball Z", "Fullmetal Alchemist",
                "Death Note", "Fairy Tail", "Sword Art Online", "Cowboy Bebop", "Trigun"), shown(page(main, 5).getView()));
        // A tap on the field while no close icon shows just reaches the field
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, search.getRight() - 1, 1, 0));
        search.setText("PIEC");
        assertEquals(Arrays.asList("One Piece"), shown(page(main, 5).getView()));
        // Any text in the field shows the close icon as the right compound drawable, index 2.
        assertNotNull(search.getCompoundDrawables()[2]);
        // The same tap at the right edge now lands on that icon and clears the text, which brings
        // back all 11.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, search.getRight() - 1, 1, 0));
        assertEquals("", search.getText().toString());
        assertEquals(11, shown(page(main, 5).getView()).size());
    }

    // A page whose list shows no position takes the first back press; the next leaves
    @Test
    public void backAsksTheCurrentPageFirst() throws Exception {
        Activity online = launch();
        // Online, page 0 shows list positions, so the page doesn't take the back press and the
        // activity finishes.
        shown(page(online, 0).getView());
        online.onBackPressed();
        assertTrue(online.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity offline = launch();
        // Offline the first list stays empty, so the page consumes the first press and the
        // activity stays.
        offline.onBackPressed();
        assertFalse(offline.isFinishing());
        offline.onBackPressed();
        assertTrue(offline.isFinishing());
    }
}
