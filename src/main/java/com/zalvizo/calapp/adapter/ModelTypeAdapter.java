/*
 * Binds each Model's code and name to a grid cell. A new cell is inflated only when no recycled
 * view is passed in. Its two TextViews are then kept in a ViewHolder stored as the view's tag, so
 * later binds skip the lookups. The item id is just the position.
 */
package com.zalvizo.calapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvizo.calapp.R;
import com.zalvizo.calapp.bean.Model;

import java.util.List;

/**
 * Home grid of modules, one cell a module code with its name.
 */
public class ModelTypeAdapter extends BaseAdapter {
    private List<Model> models;
    private Context context;
    /**
     * Reassigned on every getView call, so it refers only to the cell currently being bound and
     * carries no state between calls.
     */
    private ViewHolder viewHolder;

    public ModelTypeAdapter(List<Model> models, Context context) {
        this.models = models;
        this.context = context;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int i) {
        return models.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            viewHolder = new ViewHolder();
            // A null parent means the root's layout params from the XML are dropped, and the grid
            // applies its own.
            view = LayoutInflater.from(context).inflate(R.layout.model_type_item, null);
            viewHolder.code = (TextView) view.findViewById(R.id.model_type_code);
            viewHolder.name = (TextView) view.findViewById(R.id.model_type_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Model model = models.get(i);
        viewHolder.code.setText(model.getCode());
        viewHolder.name.setText(model.getName());
        return view;
    }

    class ViewHolder {
        TextView code, name;
    }
}
