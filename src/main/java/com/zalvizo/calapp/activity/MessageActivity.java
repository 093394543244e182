/*
 * Shows one post received in the launching intent under "message", lists its comments fetched from
 * the server, and lets the user add a comment. onCreate reads the post, initView binds the views
 * and fills the header from it, then initData requests the comments for the post's id. The comment
 * list field is shared with the adapter, so each fetch clears and refills it in place and then
 * notifies the adapter. Publishing sends the stored login values with a signature and, on success,
 * calls initData again so the new comment appears.
 */
package com.zalvizo.calapp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.litesuits.common.assist.Toastor;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalvizo.calapp.CalApplication;
import com.zalvizo.calapp.R;
import com.zalvizo.calapp.adapter.MessageCommentAdapter;
import com.zalvizo.calapp.service.MessageCommentService;
import com.zalvizo.calapp.service.response.Head;
import com.zalvizo.calapp.service.response.MessageCommentServiceResponse;
import com.zalvizo.calapp.service.vo.MessageCommentVo;
import com.zalvizo.calapp.service.vo.MessageVo;
import com.zalvizo.calapp.util.Constants;
import com.zalvizo.calapp.util.MD5Utils;
import com.zalvizo.calapp.view.ListViewForScrollView;
import com.zalvizo.calapp.view.OnTitleBarClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MessageActivity extends BaseActivity implements OnTitleBarClickListener, View.OnClickListener {

    private MessageVo messageVo;
    private RoundedImageView photoView;
    private TextView tvUsername;
    private TextView tvTime;
    private TextView tvContent;
    private ImageView contentPic;
    private ScrollView messageScrollview;
    private ListViewForScrollView commentListView;

    /**
     * The adapter gets this exact list in initView, so it is changed in place and never
     * reassigned; a new list here would leave the adapter showing the old one.
     */
    private List<MessageCommentVo> commentVoList = new ArrayList<>();
    private MessageCommentAdapter messageCommentAdapter;

    private Button commentBtn;
    private EditText commentEt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_layout);
        // Read before initView and initData, which both use it; the header is filled only when it
        // is not null.
        messageVo = (MessageVo) getIntent().getSerializableExtra("message");
        initView();
        initData();
    }

    private void initView() {
        photoView = (RoundedImageView) findViewById(R.id.message_item_photo);
        tvUsername = (TextView) findViewById(R.id.message_item_name);
        tvTime = (TextView) findViewById(R.id.message_item_time);
        tvContent = (TextView) findViewById(R.id.message_item_content);
        contentPic = (ImageView) findViewById(R.id.message_item_pic);
        commentEt = (EditText) findViewById(R.id.et_pinglun);
        commentBtn = (Button) findViewById(R.id.btn_pinglun);
        commentBtn.setOnClickListener(this);
        commentListView = (ListViewForScrollView) findViewById(R.id.lv_message_comment);
        messageCommentAdapter = new MessageCommentAdapter(commentVoList, this);
        commentListView.setAdapter(messageCommentAdapter);
        if(messageVo != null) {
            // The avatar address is the user's URL with Constants.PHOTO_END appended.
            Picasso.with(this).load(messageVo.getUserUrl() + Constants.PHOTO_END).into(photoView);
            tvUsername.setText(messageVo.getNickname());
            // Concatenating with an empty string turns the creation time into text whatever its
            // type.
            tvTime.setText("" + messageVo.getCreateTime());
            tvContent.setText(messageVo.getMessage());
            // With no picture URL the view is set to GONE, so it takes no space in the layout.
            if(!TextUtils.isEmpty(messageVo.getPicUrl())) {
                contentPic.setVisibility(View.VISIBLE);
                Picasso.with(this).load(messageVo.getPicUrl()).into(contentPic);
            } else {
                contentPic.setVisibility(View.GONE);
            }
        }

        messageScrollview = (ScrollView) findViewById(R.id.sc_message);
        // Resets the scroll position to the top once the header and list are in place.
        messageScrollview.smoothScrollTo(0,0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the comment button is registered with this listener; any other id falls to the
            // default case.
            case R.id.btn_pinglun:
                publishComment();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onRightClick() {

    }

    /**
     * Runs the request on a new thread, hops to the IO scheduler for the doOnNext step, then
     * delivers to the Observer on the main thread, where the adapter and toasts may be used.
     */
    private void initData() {
        MessageCommentService commentService = CalApplication.sRetrofit.create(MessageCommentService.class);
        Map<String, Object> map = new HashMap<String, Object>();
        // The post id is the only parameter; listing sends no login values.
        map.put("messageId", messageVo.getId());
        commentService.listMessageComment(map).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.io()).doOnNext(new Action1<MessageCommentServiceResponse>() {
            @Override
            public void call(MessageCommentServiceResponse messageCommentServiceResponse) {

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<MessageCommentServiceResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On a network failure a retry toast is shown and the list keeps what it had.
                new Toastor(MessageActivity.this).showSingletonToast("请稍后重试");
            }

            @Override
            public void onNext(MessageCommentServiceResponse messageCommentServiceResponse) {
                if (messageCommentServiceResponse.isSuccess()) {
                    // Clearing before addAll keeps the adapter's list reference, and a repeated
                    // fetch (after each new comment) replaces the list rather than appending
                    // duplicates.
                    commentVoList.clear();
                    commentVoList.addAll(messageCommentServiceResponse.getData());
                    messageCommentAdapter.notifyDataSetChanged();
                } else {
                    // On a server-side failure the server's own message is shown as the toast.
                    new Toastor(MessageActivity.this).showSingletonToast(messageCommentServiceResponse.getInfo());
                }
            }
        });
    }

    /**
     * 对动态进行评论
     */
    private void publishComment() {
        // TextUtils.isEmpty is true only for zero length, so text of spaces alone is still sent.
        String content = commentEt.getText().toString();
        if (TextUtils.isEmpty(content)) {
            new Toastor(this).showSingletonToast("先写点什么吧！");
        } else {
            MessageCommentService commentService = CalApplication.sRetrofit.create(MessageCommentService.class);
            Map<String, Object> map = new HashMap<String, Object>();
            // Missing username or key default to empty strings; customer_id is read with no
            // default.
            String phone = CalApplication.getDataKeeper().get("username", "");
            String key = CalApplication.getDataKeeper().get("user_key", "");
            Object userId = CalApplication.getDataKeeper().get("customer_id");
            map.put("phone", phone);
            map.put("key", key);
            // The signature is the MD5 of phone followed by key, so phone "p" and key "k" give the
            // MD5 of "pk".
            map.put("sign", MD5Utils.getMD5String(phone + key));
            map.put("messageId", messageVo.getId());
            map.put("commentUserid", userId);
            map.put("replyContent", content);
            commentService.send(map).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.io()).doOnNext(new Action1<Head>() {
                @Override
                public void call(Head head) {

                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Head>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    new Toastor(MessageActivity.this).showSingletonToast("请稍后重试");
                }

                @Override
                public void onNext(Head head) {
                    // On success the input is cleared and initData reloads the whole comment list.
                    if (head.isSuccess()) {
                        new Toastor(MessageActivity.this).showSingletonToast("评论成功");
                        commentEt.setText("");
                        initData();
                    } else {
                        new Toastor(MessageActivity.this).showSingletonToast(head.getInfo());
                    }
                }
            });
        }
    }

}
