/*
 * Binds short words that are expected to be already sorted with PinyinComparator, so that words
 * sharing a first letter sit together. For each row, getView asks getPositionForSection for the
 * first row with the same letter, and shows the header only when that is this row. The same method
 * serves callers that need a letter's position, and it returns -1 when no row has that letter.
 */
package com.zalvizo.calapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvizo.calapp.R;
import com.zalvizo.calapp.model.DBShortWords;
import com.zalvizo.calapp.util.PinyinComparator;

import java.util.List;

/**
 * Short word rows. The first row of each first letter shows that letter as a header.
 */
public class SortAdapter extends BaseAdapter {
    private Context context;
    private List<DBShortWords> list;
    private ViewHolder viewHolder;

    public SortAdapter(Context context, List<DBShortWords> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Shows the given list instead of the current one.
     */
    public void updateListView(List<DBShortWords> list) {
        // Keeps the given reference, so from here on the adapter reads the caller's list directly.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.sort_item, null);
            viewHolder.catalog = (TextView) view.findViewById(R.id.sort_item_catalog);
            viewHolder.shortName = (TextView) view.findViewById(R.id.sort_item_short);
            viewHolder.fullName = (TextView) view.findViewById(R.id.sort_item_full);
            viewHolder.chineseName = (TextView) view.findViewById(R.id.sort_item_chinese);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        DBShortWords words = list.get(i);
        // Example with [ABS, ACK, BUS]: for ACK the letter A first occurs at 0, not 1, so its
        // header hides; BUS at 2 is the first B and shows one. Names not starting with A-Z all
        // share the "#" header.
        String letter = PinyinComparator.getLetter(words.getShortName());
        if (i == getPositionForSection(letter.charAt(0))) {
            viewHolder.catalog.setVisibility(View.VISIBLE);
            viewHolder.catalog.setText(letter);
        } else {
            viewHolder.catalog.setVisibility(View.GONE);
        }
        viewHolder.shortName.setText(words.getShortName());
        viewHolder.fullName.setText(words.getFullName());
        viewHolder.chineseName.setText(words.getChineseName());
        return view;
    }

    /**
     * The first position whose letter is section, or -1 if there is none.
     */
    public int getPositionForSection(char section) {
        // A linear scan from the top, so each bind costs up to one getLetter call per row.
        for (int i = 0; i < list.size(); i++) {
            if (PinyinComparator.getLetter(list.get(i).getShortName()).charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    class ViewHolder {
        TextView catalog, shortName, fullName, chineseName;
    }
}
