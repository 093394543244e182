/*
 * Lists MessageCommentVo comments with one row each, showing the publisher's name and the content.
 * A reply marker and the replied-to person's name appear only when the comment answers someone.
 * Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.zalvizo.calapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvizo.calapp.R;
import com.zalvizo.calapp.service.vo.MessageCommentVo;

import java.util.List;

public class MessageCommentAdapter extends BaseAdapter {
    private List<MessageCommentVo> commentVoList;
    private Context mContext;
    /**
     * Holds the holder of the row being bound. getView reassigns it before each use.
     */
    private ViewHolder viewHolder;

    public MessageCommentAdapter(List<MessageCommentVo> commentVoList, Context mContext) {
        this.commentVoList = commentVoList;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return commentVoList.size();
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
        // A null view means nothing to recycle: a row is inflated and its four text views cached.
        // Otherwise the tagged holder is reused.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.message_comment_item, null);
            viewHolder.tvPublishName = (TextView) view.findViewById(R.id.tv_comment_publishname);
            viewHolder.tvReply = (TextView) view.findViewById(R.id.tv_comment_replay);
            viewHolder.tvReplyName = (TextView) view.findViewById(R.id.tv_comment_replayname);
            viewHolder.tvContent = (TextView) view.findViewById(R.id.tv_comment_content);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        MessageCommentVo messageCommentVo = commentVoList.get(position);
        // For a null entry nothing is set. A recycled row then keeps the texts of whatever it
        // showed before, and a new row shows the layout's defaults.
        if (messageCommentVo != null) {
            viewHolder.tvPublishName.setText(messageCommentVo.getPublishName());
            // The marker and name are switched together between VISIBLE and GONE on every bind, so
            // a recycled row never shows a reply name left over from another comment.
            if (!TextUtils.isEmpty(messageCommentVo.getReplayName())) {
                viewHolder.tvReply.setVisibility(View.VISIBLE);
                viewHolder.tvReplyName.setVisibility(View.VISIBLE);
                viewHolder.tvReplyName.setText(messageCommentVo.getReplayName());
            } else {
                viewHolder.tvReply.setVisibility(View.GONE);
                viewHolder.tvReplyName.setVisibility(View.GONE);
            }
            viewHolder.tvContent.setText(messageCommentVo.getReplyContent());
        }
        return view;
    }

    class ViewHolder {
        TextView tvPublishName;
        TextView tvReply;
        TextView tvReplyName;
        TextView tvContent;
    }
}
