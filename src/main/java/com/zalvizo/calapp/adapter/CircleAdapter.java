/*
 * Adapts a list of MessageVo messages for a list view, giving each message one message_item_layout
 * row. Each row's subviews are cached in a ViewHolder stored as the view tag. Every bind loads the
 * author's photo and any attached picture through the shared image loader. It also formats the
 * creation time and shows the reply count beside a resized comment icon.
 */
package com.zalvizo.calapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvizo.calapp.R;
import com.zalvizo.calapp.service.vo.MessageVo;
import com.zalvizo.calapp.util.Constants;
import com.zalvizo.calapp.util.DateUtil;

import java.util.List;

public class CircleAdapter extends BaseAdapter {
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private Context context;
    private List<MessageVo> messageVoList;
    /**
     * Holds the holder of the row being bound. getView assigns it on every call before using it,
     * so it carries nothing between rows.
     */
    private ViewHolder viewHolder;

    public CircleAdapter(Context context, List<MessageVo> messageVoList) {
        this.context = context;
        this.messageVoList = messageVoList;
    }

    @Override
    public int getCount() {
        return messageVoList.size();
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
        // A null view means there is no recycled row, so one is inflated and its subviews cached
        // in a new holder. Otherwise the holder kept in the tag is reused.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.message_item_layout, null);
            viewHolder.photoView = (RoundedImageView) view.findViewById(R.id.message_item_photo);
            viewHolder.nickname = (TextView) view.findViewById(R.id.message_item_name);
            viewHolder.time = (TextView) view.findViewById(R.id.message_item_time);
            viewHolder.content = (TextView) view.findViewById(R.id.message_item_content);
            viewHolder.picView = (ImageView) view.findViewById(R.id.message_item_pic);
            viewHolder.comment = (TextView) view.findViewById(R.id.circle_pinglun);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The icon's bounds are set to 50 by 50 pixels because setCompoundDrawables draws a
        // drawable at the bounds it already has.
        Drawable drawable = context.getResources().getDrawable(R.drawable.pinglun);
        drawable.setBounds(0, 0, 50, 50);
        viewHolder.comment.setCompoundDrawables(drawable, null, null, null);
        MessageVo msg = messageVoList.get(position);
        // The photo address is the user URL with Constants.PHOTO_END appended.
        mImageLoader.displayImage(msg.getUserUrl()+Constants.PHOTO_END,viewHolder.photoView);
        // Rows without a picture set the picture view to GONE, so a recycled row doesn't keep the
        // picture area of an earlier message.
        if (!TextUtils.isEmpty(msg.getPicUrl())) {
            viewHolder.picView.setTag(msg.getPicUrl());
            viewHolder.picView.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(msg.getPicUrl(),viewHolder.picView);
        } else {
            viewHolder.picView.setVisibility(View.GONE);
        }
        viewHolder.nickname.setText(msg.getNickname());
        viewHolder.time.setText(DateUtil.formatLongTime("yyyy-MM-dd HH:mm:ss", msg.getCreateTime()));
        viewHolder.content.setText(msg.getMessage());
        // A null reply count shows as 0. The number becomes text by concatenation with an empty
        // string.
        viewHolder.comment.setText((msg.getReplyNum() == null ?0:msg.getReplyNum())+"");
        return view;
    }

    class ViewHolder {
        RoundedImageView photoView;
        TextView nickname, time, content, comment;
        ImageView picView;
    }
}
