/*
 * Serves question fragments to a ViewPager through FragmentStatePagerAdapter, which may destroy
 * off-screen pages and keep only their saved state.
 */
package com.galdelio.sszq.common.adapters.question;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.galdelio.sszq.common.fragments.question.BaseQFragment;

import java.util.List;

/**
 * 答题页面适配器
 * One page per question fragment. The caller's list is held by reference.
 */
public class PageQuestionAdapter extends FragmentStatePagerAdapter {
    private List<BaseQFragment> fragmentList;

    public PageQuestionAdapter(FragmentManager fm, List<BaseQFragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the listed instance itself; a null list gives a count of 0, so this is never
        // called then.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList != null ? fragmentList.size() : 0;
    }
}
