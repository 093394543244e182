/*
 * Shows a list of DBExamList entries, one row each, with the chapter name, the question count, the
 * duration in minutes and a start button. The button's click goes to the listener given through
 * setOnComponentClickListener. It passes the row position and a null second argument, leaving the
 * host to decide what starting an exam does.
 */
package com.zalvizo.calapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalvizo.calapp.R;
import com.zalvizo.calapp.bean.enums.ChapterType;
import com.zalvizo.calapp.listener.OnComponentClickListener;
import com.zalvizo.calapp.model.DBExamList;

import java.util.List;

public class ExamListAdapter extends BaseAdapter {
    private List<DBExamList> examLists;
    private Context mContext;
    private ViewHolder viewHolder;
    /**
     * Set after construction and read only at click time, so it must be assigned before any start
     * button is pressed.
     */
    private OnComponentClickListener onComponentClickListener;

    public ExamListAdapter(List<DBExamList> examLists, Context mContext) {
        this.examLists = examLists;
        this.mContext = mContext;
    }


    @Override
    public int getCount() {
        return examLists.size();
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.exam_list_item, null);
            viewHolder.examChapter = (TextView) view.findViewById(R.id.tv_exam_subject);
            viewHolder.examNum = (TextView) view.findViewById(R.id.tv_exam_num);
            viewHolder.examTime = (TextView) view.findViewById(R.id.tv_exam_time);
            viewHolder.examStart = (Button) view.findViewById(R.id.btn_exam_start);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        DBExamList examList = examLists.get(position);
        // ChapterType.toName turns the stored chapter value into its display name.
        viewHolder.examChapter.setText(ChapterType.toName(examList.getChapter()));
        // The count and duration each get a unit suffix appended, for questions and for minutes.
        viewHolder.examNum.setText(examList.getExamNum() + "题");
        viewHolder.examTime.setText(examList.getExamTime() + "分钟");
        // A new listener is attached on every bind. A recycled button therefore reports the
        // position it currently shows, not the one it was first created for.
        viewHolder.examStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onComponentClickListener.onComponentClick(position, null);
            }
        });
        return view;
    }

    class ViewHolder {
        private TextView examChapter;
        private TextView examNum;
        private TextView examTime;
        private Button examStart;
    }

    public void setOnComponentClickListener(OnComponentClickListener onComponentClickListener) {
        this.onComponentClickListener = onComponentClickListener;
    }
}
