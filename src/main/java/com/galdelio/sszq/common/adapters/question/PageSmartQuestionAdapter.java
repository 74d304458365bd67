/*
 * Pages through smart-question fragments in a ViewPager. FragmentStatePagerAdapter may drop pages
 * that are out of view, keep only their state, and call getItem again when one comes back.
 */
package com.galdelio.sszq.common.adapters.question;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.galdelio.sszq.common.fragments.question.SmartQuestionsFragment;

import java.util.List;

/**
 * 智能问卷页面适配器
 * One page per top-level smart question fragment. The caller's list is held by reference.
 */
public class PageSmartQuestionAdapter extends FragmentStatePagerAdapter {
    private List<SmartQuestionsFragment> fragmentList;

    public PageSmartQuestionAdapter(FragmentManager fm, List<SmartQuestionsFragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // Hands back the same fragment object from the list each time; a null list yields a count
        // of 0, so this is never reached then.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList != null ? fragmentList.size() : 0;
    }
}
