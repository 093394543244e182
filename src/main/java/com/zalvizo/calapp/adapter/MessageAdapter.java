/*
 * Binds MessageVo items into message_item_layout rows through the BGA adapter base, which supplies
 * the view holder helper. Each row shows the author photo and any picture through Picasso, along
 * with the name, the formatted time and the text. A reply count sits on a comment icon, and taps
 * on it are reported as an item-child click carrying the row position.
 */
package com.zalvizo.calapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.zalvizo.calapp.R;
import com.zalvizo.calapp.service.vo.MessageVo;
import com.zalvizo.calapp.util.Constants;
import com.zalvizo.calapp.util.DateUtil;
import com.squareup.picasso.Picasso;

public class MessageAdapter extends BGAAdapterViewAdapter<MessageVo> {
    private Context context;

    public MessageAdapter(Context context) {
        super(context, R.layout.message_item_layout);
        this.context = context;
    }


    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, MessageVo msg) {
        final TextView commentTv = helper.getTextView(R.id.circle_pinglun);
        // A fresh drawable is fetched on each bind and bounded to 50 by 50 pixels, since
        // setCompoundDrawables draws at the bounds already set.
        final Drawable drawable = context.getResources().getDrawable(R.drawable.pinglun);
        commentTv.setText((msg.getReplyNum() == null ?0:msg.getReplyNum())+"");
        drawable.setBounds(0, 0, 50, 50);
        commentTv.setCompoundDrawables(drawable, null, null, null);
        // Taps on the count go to the base class's item-child listener with a null parent, the
        // count view and the final position captured at bind time.
        commentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mOnItemChildClickListener.onItemChildClick(null, commentTv, position);

            }
        });
        // The photo address is the user URL with Constants.PHOTO_END appended.
        Picasso.with(context).load(msg.getUserUrl()+Constants.PHOTO_END).into(helper.getImageView(R.id.message_item_photo));
        ImageView imageView = helper.getImageView(R.id.message_item_pic);
        // A null or empty picture address hides the picture view. Otherwise the view is made
        // visible and the picture is loaded into it.
        if (TextUtils.isEmpty(msg.getPicUrl())) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Picasso.with(context).load(msg.getPicUrl()).into(imageView);
        }
        helper.setText(R.id.message_item_name, msg.getNickname());
        helper.setText(R.id.message_item_time, DateUtil.formatLongTime("yyyy-MM-dd HH:mm:ss", msg.getCreateTime()));
        helper.setText(R.id.message_item_content, msg.getMessage());
        setItemChildListener(helper);
    }

}
