/*
 * Renders numbered cells, one per TestStatus, each labelled with its 1-based position. A cell's
 * colours encode its status. Unanswered cells are white with gray text, and answered cells use a
 * translucent circle colour. When exerciseType is 1, an answered but wrong cell uses the
 * login_text colour instead.
 */
package com.zalvizo.calapp.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zalvizo.calapp.R;
import com.zalvizo.calapp.bean.TestStatus;

import java.util.List;

public class ExerciseNumAdapter extends BaseAdapter {
    private Context context;
    List<TestStatus> testStatuses;
    /**
     * Mode flag compared with 1 in getView. Only that value turns on the colouring of wrong
     * answers. It is unboxed to an int for the comparison.
     */
    private Integer exerciseType;
    private ViewHolder viewHolder;

    public ExerciseNumAdapter(List<TestStatus> testStatuses, Context context, Integer exerciseType) {
        this.testStatuses = testStatuses;
        this.context = context;
        this.exerciseType = exerciseType;
    }

    @Override
    public int getCount() {
        return testStatuses.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.exercise_list_item, null);
            viewHolder.imageView = (RoundedImageView) view.findViewById(R.id.iv_background);
            viewHolder.numContent = (TextView) view.findViewById(R.id.tv_exercise_num);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        TestStatus testStatus = testStatuses.get(i);
        // Labels are 1-based: position 0 shows "1" and position 9 shows "10".
        viewHolder.numContent.setText(String.valueOf(i + 1));
        // Resets the background, alpha and border of the recycled cell before one of the branches
        // below sets its final look.
        viewHolder.imageView.setBackgroundColor(ContextCompat.getColor(context,R.color.background_color));
        viewHolder.imageView.setAlpha(1f);
        viewHolder.imageView.setBorderColor(ContextCompat.getColor(context, R.color.lightgray));
        // Answered cells get alpha 0.3, and the circle colour for background, border and text.
        if (testStatus.isDo()) {
            viewHolder.imageView.setBackgroundColor(ContextCompat.getColor(context,R.color.circle_color));
            viewHolder.imageView.setAlpha(0.3f);
            viewHolder.imageView.setBorderColor(ContextCompat.getColor(context, R.color.circle_color));
            viewHolder.numContent.setTextColor(ContextCompat.getColor(context, R.color.circle_color));
            // In mode 1 a wrong answer overrides those colours with login_text. In any other mode,
            // correctness doesn't affect the cell.
            if (exerciseType == 1 && !testStatus.isRight()) {
                viewHolder.imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.login_text));
                viewHolder.imageView.setAlpha(0.3f);
                viewHolder.imageView.setBorderColor(ContextCompat.getColor(context, R.color.login_text));
                viewHolder.numContent.setTextColor(ContextCompat.getColor(context, R.color.login_text));
            }

        } else {
            // Unanswered cells keep alpha 1 and the light gray border from the reset above, and
            // get a white background with gray text. Both branches set the text colour, which the
            // reset does not.
            viewHolder.numContent.setTextColor(ContextCompat.getColor(context,R.color.text_color_gray));
            viewHolder.imageView.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
        }
        return view;
    }

    class ViewHolder {
        private RoundedImageView imageView;
        private TextView numContent;

    }
}
