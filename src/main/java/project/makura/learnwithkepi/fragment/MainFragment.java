package project.makura.learnwithkepi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import project.makura.learnwithkepi.tabs.SlidingTabLayout;

/**
 * Joins the category tabs to the pager once it is attached. It has no view of its own.
 */
public class MainFragment extends Fragment {
    private ViewPager mPager;
    private SlidingTabLayout mTabs;

    public Fragment getInstance(ViewPager pager, SlidingTabLayout tabs) {
        mPager = pager;
        mTabs = tabs;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mTabs.setupWithViewPager(mPager);
        return null;
    }
}
