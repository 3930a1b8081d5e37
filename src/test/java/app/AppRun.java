package app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ras.anime.wallpaperhd.R;
import com.squareup.picasso.PicassoProvider;

import org.jsoup.Jsoup;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ui.adapter.PagesAdapter;

/**
 * Runs the app as a user does, under Robolectric, against the site's stand-in.
 */
public final class AppRun {

    // Starts the app's launcher activity, as the launcher does
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    // Starts the activity that the app asked for last
    public static Activity next() throws Exception {
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    static Activity start(Intent intent) throws Exception {
        return build(intent).setup().get();
    }

    // Starts an activity, then has Android make it again from its saved state, as after a rotation
    static Activity startAgain(Intent intent) throws Exception {
        return build(intent).setup().recreate().get();
    }

    private static ActivityController<? extends Activity> build(Intent intent) throws Exception {
        // Android creates the manifest's providers before the app starts; Robolectric leaves that to us
        Robolectric.setupContentProvider(PicassoProvider.class);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent);
    }

    // Runs the main thread, 50 ms of its clock at a time, until the condition holds
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    public static PagesAdapter pages(Activity screen) {
        return (PagesAdapter) ((ViewPager) screen.findViewById(R.id.pager)).getAdapter();
    }

    public static Fragment page(Activity screen, int position) {
        return pages(screen).getItem(position);
    }

    // The list of a page, or null when it has none
    public static RecyclerView list(View root) {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        return list != null ? list : (RecyclerView) root.findViewById(R.id.listRecyclerView);
    }

    // Waits for a page's list to fill and returns the titles or names of the rows it shows
    public static List<String> shown(View root) throws InterruptedException {
        RecyclerView list = list(root);
        shadowOf(Looper.getMainLooper()).idle();
        until(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.title);
            texts.add((text != null ? text : (TextView) row.findViewById(R.id.name)).getText().toString());
        }
        return texts;
    }

    public static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    // The title of the row at a position, scrolled into view
    public static String titleAt(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    // Checks that a list shows, in its first rows, the site's page at url
    public static void assertShows(View root, String url) throws Exception {
        List<String> shown = shown(root);
        assertEquals(site(url).subList(0, shown.size()), shown);
    }

    // Checks that a list page shows the site's page at url, and that scrolling to its end adds the page at next, once
    public static void assertPages(Fragment page, String url, String next) throws Exception {
        RecyclerView list = list(page.getView());
        assertShows(page.getView(), url);
        assertEquals(30, count(list));
        // Scroll events keep coming at the end of the list while the next page loads
        list.scrollBy(0, 100000);
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        until(() -> count(list) >= 60);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(60, count(list));
        assertEquals(site(next).get(0), titleAt(list, 30));
    }

    // Pulls a list page to refresh at its top, as a user does, and checks that it then pages as at the start
    public static void assertRefreshPagesAgain(Fragment page, String url, String next) throws Exception {
        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipeLayout);
        titleAt(list(page.getView()), 0);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
        until(() -> !swipe.isRefreshing());
        assertPages(page, url, next);
    }

    // The titles of the wallpapers that the site lists at a url
    public static List<String> site(String url) throws Exception {
        return Jsoup.connect(url).get().select("div.thumb-container img").eachAttr("alt");
    }
}
