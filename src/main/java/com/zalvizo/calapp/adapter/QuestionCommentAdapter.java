/*
 * Lists QuestionCommentVo comments, each row showing the commenter's nickname, creation time and
 * content. Rows are reused through a ViewHolder stored as the view tag.
 */
package com.zalvizo.calapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvizo.calapp.R;
import com.zalvizo.calapp.service.vo.QuestionCommentVo;
import com.zalvizo.calapp.util.DateUtil;

import java.util.List;

public class QuestionCommentAdapter extends BaseAdapter {
    private List<QuestionCommentVo> commentVos;
    private Context mContext;
    private ViewHolder viewHolder;

    public QuestionCommentAdapter(List<QuestionCommentVo> commentVos, Context mContext) {
        this.commentVos = commentVos;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return commentVos.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A null view means no recycled row, so one is inflated and its three text views cached.
        // Otherwise the holder in the tag is reused.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.question_comment_item, null);
            viewHolder.name = (TextView) view.findViewById(R.id.tv_question_name);
            viewHolder.time = (TextView) view.findViewById(R.id.tv_question_time);
            viewHolder.content = (TextView) view.findViewById(R.id.tv_question_content);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        QuestionCommentVo vo = commentVos.get(position);
        viewHolder.name.setText(vo.getNickname());
        // The creation time arrives as a string and is parsed with Long.parseLong before being
        // formatted as yyyy-MM-dd HH:mm:ss. A string that isn't a decimal long makes parseLong
        // throw NumberFormatException.
        viewHolder.time.setText(DateUtil.formatLongTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(vo.getCreateTime())));
        viewHolder.content.setText(vo.getContent());
        return view;
    }

    class ViewHolder {
        TextView name, time, content;
    }
}
