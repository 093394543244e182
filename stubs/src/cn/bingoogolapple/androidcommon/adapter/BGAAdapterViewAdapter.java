// Stand-in for the cn.bingoogolapple androidcommon library: a list adapter that inflates one row layout per item.
package cn.bingoogolapple.androidcommon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, the stub's getView never calls setItemChildListener and never hands
 * mOnItemChildClickListener to the row's helper, so a subclass's child click listeners are not
 * attached to its rows.
 */
public abstract class BGAAdapterViewAdapter<M> extends BaseAdapter {
    private final Context context;
    private final int itemLayoutId;
    private final List<M> data = new ArrayList<M>();
    protected BGAOnItemChildClickListener mOnItemChildClickListener;

    public BGAAdapterViewAdapter(Context context, int itemLayoutId) {
        this.context = context;
        this.itemLayoutId = itemLayoutId;
    }

    protected abstract void fillData(BGAViewHolderHelper helper, int position, M model);

    /** Where a subclass sets the child listeners of a row; none by default. */
    protected void setItemChildListener(BGAViewHolderHelper helper) {
    }

    public void setOnItemChildClickListener(BGAOnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public List<M> getData() {
        return data;
    }

    public void setData(List<M> newData) {
        data.clear();
        addMoreData(newData);
    }

    public void addMoreData(List<M> moreData) {
        if (moreData != null) {
            data.addAll(moreData);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public M getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
            convertView.setTag(new BGAViewHolderHelper(convertView));
        }
        fillData((BGAViewHolderHelper) convertView.getTag(), position, getItem(position));
        return convertView;
    }
}
