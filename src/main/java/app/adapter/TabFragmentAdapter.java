/*
 * Pages a list of fragments, each with an optional tab title, and keeps its own copies of both
 * lists. Only the current fragment is resumed. Because every page reports POSITION_NONE, a
 * notifying call to setFragments or setTitles makes the pager drop and rebuild all pages.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import util.CollectionUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    private final List<String> titles = new ArrayList<>();

    public TabFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        setFragments(fragments, false);
        setTitles(titles, false);
    }

    public void setTitles(List<String> titles, boolean notifyDataChanged) {
        this.titles.clear();
        if (CollectionUtils.size(titles) > 0) {
            this.titles.addAll(titles);
        }
        if (notifyDataChanged) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return CollectionUtils.size(fragments);
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces every page to be recreated on notifyDataSetChanged, so replaced fragments appear
        // instead of the cached ones.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without any titles, the fragment's class name is shown; when titles are given, there
        // must be one for each position.
        return CollectionUtils.size(titles) == 0 ? fragments.get(position).getClass().getSimpleName() : titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public String getFragmentTag(int position, long id) {
        // Tries the pager's private makeFragmentName by reflection. If the lookup or the call
        // fails in any way, it builds the tag by hand: position 2 and id 7 give
        // android:switcher:2:7.
        try {
            Method m = FragmentPagerAdapter.class.getDeclaredMethod("makeFragmentName", Integer.class, Long.class);
            m.setAccessible(true);
            return (String) m.invoke(FragmentPagerAdapter.class, position, id);
        } catch (Exception e) {
            return "android:switcher:" + position + ":" + id;
        }
    }

    public void setFragments(List<Fragment> fragments, boolean notifyDataChanged) {
        // Elements are copied into the adapter's own list, so later changes to the caller's list
        // do not reach the pager; when CollectionUtils reports a size of zero, the list is only
        // cleared.
        this.fragments.clear();
        if (CollectionUtils.size(fragments) > 0) {
            this.fragments.addAll(fragments);
        }
        if (notifyDataChanged) {
            notifyDataSetChanged();
        }
    }
}
