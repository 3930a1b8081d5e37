package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The pages of a screen with their tab titles. The pages learn that they are shown through
 * setUserVisibleHint, which is how they expect to be told.
 */
public class PagesAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> pages = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    public PagesAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    public void addPage(Fragment page, String title) {
        pages.add(page);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
