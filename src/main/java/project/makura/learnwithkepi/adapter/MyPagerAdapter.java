/*
 * Feeds the category pager: the tab count and titles come from the tabs string array, and getItem
 * builds a fresh category fragment for a position, which FragmentPagerAdapter asks for only when
 * it holds no fragment for that position yet.
 */
package project.makura.learnwithkepi.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import project.makura.learnwithkepi.R;
import project.makura.learnwithkepi.fragment.ArticleFragment;
import project.makura.learnwithkepi.fragment.BankFragment;
import project.makura.learnwithkepi.fragment.GyanBigyanFragment;
import project.makura.learnwithkepi.fragment.LokSewaFragment;
import project.makura.learnwithkepi.fragment.NewsFragment;
import project.makura.learnwithkepi.fragment.OnlineTestFragment;
import project.makura.learnwithkepi.fragment.TeacherFragment;

/**
 * One tab for each category, titled from the tabs array.
 */
public class MyPagerAdapter extends FragmentPagerAdapter {
    private final String[] tabs;

    public MyPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        tabs = context.getResources().getStringArray(R.array.tabs);
    }

    @Override
    public Fragment getItem(int position) {
        // The array order must match this switch, because title i names the fragment built at i;
        // for example, position 3 gives GyanBigyanFragment under tabs[3].
        switch (position) {
            case 0:
                return new LokSewaFragment();
            case 1:
                return new BankFragment();
            case 2:
                return new TeacherFragment();
            case 3:
                return new GyanBigyanFragment();
            case 4:
                return new ArticleFragment();
            case 5:
                return new NewsFragment();
            default:
                // Position 6, and any higher one that a longer array would add, gets
                // OnlineTestFragment.
                return new OnlineTestFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }

    @Override
    public int getCount() {
        return tabs.length;
    }
}
