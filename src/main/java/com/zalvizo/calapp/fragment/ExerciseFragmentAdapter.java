/*
 * Feeds a ViewPager with one ExerciseFragment per DBQuestionBank, giving each fragment its
 * position, its question and the shared subscriber. The list is held by reference and read on
 * every call.
 */
package com.zalvizo.calapp.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalvizo.calapp.model.DBQuestionBank;
import com.zalvizo.calapp.observer.ExerciseObserverData;

import java.util.List;

import rx.Subscriber;

public class ExerciseFragmentAdapter extends FragmentStatePagerAdapter {


    private List<DBQuestionBank> questionBankList;
    private Subscriber<ExerciseObserverData> subscriber;

    public ExerciseFragmentAdapter(FragmentManager fm, List<DBQuestionBank> questionBankList, Subscriber<ExerciseObserverData> subscriber) {
        super(fm);
        this.questionBankList = questionBankList;
        this.subscriber = subscriber;
    }

    @Override
    public Fragment getItem(int position) {
        ExerciseFragment exerciseFragment = new ExerciseFragment();
        exerciseFragment.setmPageNumber(position);
        exerciseFragment.setQuestionBank(questionBankList.get(position));
        exerciseFragment.setSubscriber(subscriber);
        return exerciseFragment;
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
        // While the list is non-empty, every page reports POSITION_NONE, so notifyDataSetChanged
        // destroys all pages and rebuilds them from the current list.
        return questionBankList.size() > 0 ? POSITION_NONE : super.getItemPosition(object);
    }




}
