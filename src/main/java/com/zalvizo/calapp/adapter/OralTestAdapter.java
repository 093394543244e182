/*
 * Lists DBOral entries by question text, caching the single TextView in a ViewHolder set as each
 * inflated row's tag. The orals and context fields are protected so OralAnswerAdapter can bind its
 * own rows from the same list. The holder stays private and is not used there.
 */
package com.zalvizo.calapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvizo.calapp.R;
import com.zalvizo.calapp.model.DBOral;

import java.util.List;

/**
 * Oral exam rows showing the question only.
 */
public class OralTestAdapter extends BaseAdapter {
    protected List<DBOral> orals;
    protected Context context;
    /**
     * Overwritten on each getView call, so it only refers to the row currently being bound.
     */
    private ViewHolder viewHolder;

    public OralTestAdapter(List<DBOral> orals, Context context) {
        this.orals = orals;
        this.context = context;
    }

    @Override
    public int getCount() {
        return orals.size();
    }

    @Override
    public Object getItem(int i) {
        return orals.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.oral_test_item, null);
            viewHolder.question = (TextView) view.findViewById(R.id.oral_item_question);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.question.setText(orals.get(i).getQuestion());
        return view;
    }

    class ViewHolder {
        TextView question;
    }
}
