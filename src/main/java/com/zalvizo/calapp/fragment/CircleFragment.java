/*
 * Shows a paged list of messages fetched from MessageService, with pull-to-refresh and load-more
 * driven by BGARefreshLayout. onCreateView finds the views and sets up the refresh header, and
 * onActivityCreated attaches the MessageAdapter before starting the first refresh, because every
 * response is written into that adapter. Both refresh callbacks share the static NUMBER page
 * counter: a refresh replaces the list with page 1, and a load-more appends the next page. The
 * right title button opens PublishContentActivity, and tapping an item child opens MessageActivity
 * with that item.
 */
package com.zalvizo.calapp.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.litesuits.android.log.Log;
import com.litesuits.common.assist.Toastor;
import com.zalvizo.calapp.CalApplication;
import com.zalvizo.calapp.R;
import com.zalvizo.calapp.activity.MessageActivity;
import com.zalvizo.calapp.activity.PublishContentActivity;
import com.zalvizo.calapp.adapter.MessageAdapter;
import com.zalvizo.calapp.service.MessageService;
import com.zalvizo.calapp.service.response.MessageServiceResponse;
import com.zalvizo.calapp.view.OnTitleBarClickListener;
import com.zalvizo.calapp.view.TopbarView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Description 朋友圈
 */
public class CircleFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate,
        OnTitleBarClickListener, BGAOnItemChildClickListener {

    private TopbarView topbarView;
    private BGARefreshLayout refreshLayout;
    private ListView dataLv;
    private MessageAdapter messageAdapter;

    /**
     * Page counter for the message request. A refresh resets it to 1, a load-more increments it
     * first, and a failed load-more decrements it again. Because it is static, every instance of
     * this fragment shares it, and it keeps its value when the fragment is re-created.
     */
    private static int NUMBER = 1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.circle_fragment_layout, container, false);
        topbarView = (TopbarView) view.findViewById(R.id.top_bar);
        topbarView.setClickListener(this);

        refreshLayout = (BGARefreshLayout) view.findViewById(R.id.bl_refresh);
        refreshLayout.setDelegate(this);

        dataLv = (ListView) view.findViewById(R.id.lv_message);

        // Builds the header drawn while the user pulls down, with a colour and a bitmap from
        // resources. It must be attached to the layout before the user can pull.
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(CalApplication.getContext(), true);
        moocStyleRefreshViewHolder.setUltimateColor(getResources().getColor(R.color.circle_color));
        moocStyleRefreshViewHolder.setOriginalBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.bga_refresh_moooc));
        moocStyleRefreshViewHolder.setSpringDistanceScale(0.2f);
        refreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Shows the footer at the end of the list, so scrolling to the end triggers
        // onBGARefreshLayoutBeginLoadingMore.
        refreshLayout.setIsShowLoadingMoreView(true);
        messageAdapter = new MessageAdapter(getActivity());
        messageAdapter.setOnItemChildClickListener(this);
        dataLv.setAdapter(messageAdapter);
        // Starts the first load of page 1 directly through the refresh callback. This must come
        // after setAdapter, because onNext writes into messageAdapter.
        onBGARefreshLayoutBeginRefreshing(refreshLayout);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Stores the text in the argument bundle under the key "args", so it survives re-creation of
     * the fragment.
     */
    public static CircleFragment newInstance(String content) {
        Bundle args = new Bundle();
        args.putString("args", content);
        CircleFragment f = new CircleFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(final BGARefreshLayout refreshLayout) {
        NUMBER = 1;

        MessageService messageService
                = CalApplication.sRetrofit.create(MessageService.class);
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(NUMBER));
        map.put("pageSize", String.valueOf(10));

        // Subscribes on a new thread, runs the empty doOnNext on the io scheduler, then switches
        // to the main thread, so the adapter and the toast are only touched on the UI thread.
        messageService.listMessage(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<MessageServiceResponse>() {
                    @Override
                    public void call(MessageServiceResponse messageServiceResponse) {
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MessageServiceResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.endRefreshing();
                    }

                    @Override
                    public void onNext(MessageServiceResponse messageServiceResponse) {
                        if (messageServiceResponse.isSuccess()) {
                            messageAdapter.setData(messageServiceResponse.getData());
                        } else {
                            // The server reported failure, so its info text is shown and the
                            // current list is left unchanged.
                            new Toastor(getActivity()).showSingletonToast(messageServiceResponse.getInfo());
                        }
                        refreshLayout.endRefreshing();
                    }
                });

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(final BGARefreshLayout refreshLayout) {
        NUMBER++;
        MessageService messageService
                = CalApplication.sRetrofit.create(MessageService.class);

        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(NUMBER));
        map.put("pageSize", String.valueOf(10));

        messageService.listMessage(map).subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<MessageServiceResponse>() {
                    @Override
                    public void call(MessageServiceResponse messageServiceResponse) {

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MessageServiceResponse>() {
                    @Override
                    public void onCompleted() {
                        refreshLayout.endLoadingMore();
                    }

                    @Override
                    public void onError(Throwable e) {
                        NUMBER--;
                        refreshLayout.endLoadingMore();
                    }

                    @Override
                    public void onNext(MessageServiceResponse messageServiceResponse) {
                        if (messageServiceResponse.isSuccess()) {
                            // Appends to the list instead of replacing it, which keeps the pages
                            // already shown.
                            messageAdapter.addMoreData(messageServiceResponse.getData());
                        } else {
                            NUMBER--;
                            new Toastor(getActivity()).showSingletonToast(messageServiceResponse.getInfo());
                        }
                        refreshLayout.endLoadingMore();
                    }
                });
        return false;
    }

    @Override
    public void onBackClick() {

    }

    @Override
    public void onRightClick() {
        // The right title button opens the screen for publishing new content.
        Intent publishContentIntent = new Intent(getActivity(), PublishContentActivity.class);
        startActivity(publishContentIntent);
    }

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        Log.d("TAG", position);
        Intent messageIntent = new Intent(getActivity(), MessageActivity.class);
        // position indexes the adapter's data, so it must match the list the adapter currently
        // holds. The cast throws ClassCastException if the item type is not Serializable.
        messageIntent.putExtra("message", (Serializable) messageAdapter.getData().get(position));
        startActivity(messageIntent);
    }


}
