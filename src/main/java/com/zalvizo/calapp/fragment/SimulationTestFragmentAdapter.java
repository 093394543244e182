/*
 * Feeds the simulation-test ViewPager: each position gets a fresh SimulationTestFragment that is
 * given its position, the question at that index and one shared Subscriber, and the page count is
 * the list's current size.
 */
package com.zalvizo.calapp.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalvizo.calapp.model.DBQuestionBank;
import com.zalvizo.calapp.observer.ExerciseObserverData;

import java.util.List;

import rx.Subscriber;

public class SimulationTestFragmentAdapter extends FragmentStatePagerAdapter {
    private List<DBQuestionBank> questionBankList;
    private Subscriber<ExerciseObserverData> subscriber;
    /**
     * The list is kept by reference, so changes the caller makes to it show up in getCount and
     * getItem.
     */
    public SimulationTestFragmentAdapter(FragmentManager fm,List<DBQuestionBank> questionBankList,Subscriber<ExerciseObserverData> subscriber) {
        super(fm);
        this.questionBankList = questionBankList;
        this.subscriber = subscriber;
    }

    @Override
    public Fragment getItem(int position) {
        SimulationTestFragment testFragment = new SimulationTestFragment();
        testFragment.setmPageNumber(position);
        testFragment.setQuestionBank(questionBankList.get(position));
        testFragment.setSubscriber(subscriber);
        return testFragment;
    }

    @Override
    public int getCount() {
        return questionBankList.size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // While the list has items, every page is reported as POSITION_NONE, so
        // notifyDataSetChanged makes the pager destroy and rebuild its pages from the current
        // questions; an empty list falls back to the default result.
        return questionBankList.size() > 0 ? POSITION_NONE : super.getItemPosition(object);
    }
}
