/*
 * Reuses OralTestAdapter's list, count, items and ids, and overrides only the row so that it shows
 * each question together with its answer.
 */
package com.zalvizo.calapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvizo.calapp.R;
import com.zalvizo.calapp.model.DBOral;

import java.util.List;

/**
 * Oral exam rows showing each question with its answer.
 */
public class OralAnswerAdapter extends OralTestAdapter {

    public OralAnswerAdapter(List<DBOral> orals, Context context) {
        super(orals, context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // There is no ViewHolder here, so both TextViews are looked up again on every bind,
            // whether the row is recycled or new.
            view = LayoutInflater.from(context).inflate(R.layout.oral_answer_item, null);
        }
        DBOral oral = orals.get(i);
        ((TextView) view.findViewById(R.id.oral_answer_question)).setText(oral.getQuestion());
        ((TextView) view.findViewById(R.id.oral_answer_answer)).setText(oral.getAnswer());
        return view;
    }
}
