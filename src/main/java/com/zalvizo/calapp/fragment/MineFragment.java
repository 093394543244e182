/*
 * Shows the user's profile screen: the login name or a login prompt, an avatar loaded with
 * Picasso, counts of wrong answers, exam records and favourites read from DBHelper, and entries
 * that open other activities. Login state reaches the screen three ways: stored values read in
 * initData, the result of LoginActivity in onActivityResult, and LoginMessage events from
 * EventBus. After a successful login result, checkStatus sends the stored phone, key, MD5
 * signature and customer id to CustomerService and stores "is_unlock" as true when the server
 * accepts them. The counts are read again on every onResume, so they follow changes made in other
 * screens.
 */
package com.zalvizo.calapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.litesuits.android.log.Log;
import com.litesuits.common.assist.Toastor;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalvizo.calapp.CalApplication;
import com.zalvizo.calapp.R;
import com.zalvizo.calapp.activity.AboutUsActivity;
import com.zalvizo.calapp.activity.LoginActivity;
import com.zalvizo.calapp.activity.SubjectSelectActivity;
import com.zalvizo.calapp.activity.UserFeedbackActivity;
import com.zalvizo.calapp.bean.event.LoginMessage;
import com.zalvizo.calapp.db.DBHelper;
import com.zalvizo.calapp.service.CustomerService;
import com.zalvizo.calapp.service.response.Head;
import com.zalvizo.calapp.util.Constants;
import com.zalvizo.calapp.util.MD5Utils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MineFragment extends Fragment implements View.OnClickListener {
    /**
     * Copied from the stored "is_login" flag in initData, with false as the default.
     */
    private boolean isLogin = false;
    private TextView tvLogin;
    private RoundedImageView photoView;
    private LinearLayout layoutAboutUs;
    private LinearLayout layoutUserFeedback;
    private LinearLayout selectSubject;
    private Button btnLogout;
    private TextView myFavour;
    private TextView myRecord;
    private TextView myWrong;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mine_fragment_layout, container, false);
        return view;
    }

    /**
     * Views are looked up through the activity, so setup waits until the activity's view hierarchy
     * holds this fragment's layout. The fragment also registers for LoginMessage events on the
     * default bus, until its view is destroyed.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);

        // initView must come first, because initData and initCount write into the views it looks
        // up.
        initView();
        initData();
        initCount();
    }

    @Override
    public void onDestroyView() {
        // Matches the register call in onActivityCreated, so LoginMessage events stop once this
        // fragment's views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void initData() {
        isLogin = CalApplication.getDataKeeper().get("is_login",false);
        // The name replaces the layout's label only when the user is logged in and a non-empty
        // name is stored; the avatar is loaded in either case.
        if (isLogin){
            String username = CalApplication.getDataKeeper().get("username","");
            if (!TextUtils.isEmpty(username)){
                tvLogin.setText(username);
            }
        }
        loadImage();
    }

    public static MineFragment newInstance(String content) {
        // The content string is stored under the key "args".
        Bundle args = new Bundle();
        args.putString("args", content);
        MineFragment mineFragment = new MineFragment();
        mineFragment.setArguments(args);
        return mineFragment;
    }

    private void initView(){
        // The login label, the three entries and the logout button send their clicks to onClick;
        // the avatar and the three count views only display data.
        tvLogin = (TextView) getActivity().findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(this);
        photoView = (RoundedImageView) getActivity().findViewById(R.id.iv_photo);
        layoutAboutUs = (LinearLayout) getActivity().findViewById(R.id.ll_about_us);
        layoutAboutUs.setOnClickListener(this);
        layoutUserFeedback = (LinearLayout) getActivity().findViewById(R.id.ll_user_feedback);
        layoutUserFeedback.setOnClickListener(this);
        selectSubject = (LinearLayout) getActivity().findViewById(R.id.ll_select_subject);
        selectSubject.setOnClickListener(this);
        btnLogout = (Button) getActivity().findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);
        myFavour = (TextView) getActivity().findViewById(R.id.tv_my_favour);
        myRecord = (TextView) getActivity().findViewById(R.id.my_exam_record);
        myWrong = (TextView) getActivity().findViewById(R.id.my_wrong);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_login:
                Intent intent = new Intent(getActivity(),LoginActivity.class);
                // Request code 102 is the value onActivityResult checks to recognise the login
                // result.
                startActivityForResult(intent, 102);
                break;

            case R.id.ll_select_subject:
                //选择类型
                Intent selectType = new Intent(getActivity(),SubjectSelectActivity.class);
                startActivity(selectType);
                break;

            case R.id.ll_about_us:
                //关于我们
                Intent aboutUs = new Intent(getActivity(),AboutUsActivity.class);
                startActivity(aboutUs);
                break;

            case R.id.ll_user_feedback:
                //意见反馈
                Intent userFeedback = new Intent(getActivity(),UserFeedbackActivity.class);
                startActivity(userFeedback);
                break;

                case R.id.btn_logout:
                    //logout
                    Constants.logout();
                    new Toastor(getActivity()).showToast("已退出登陆");
                    tvLogin.setText("登陆/注册");
                    break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login leaves the screen unchanged.
        if(resultCode==Activity.RESULT_OK){
            // Only the login request from onClick is handled: a non-empty "username" extra
            // replaces the label, then the avatar is reloaded and the account status is checked
            // with the server.
            if(requestCode==102){
                String username = data.getStringExtra("username");
                if (!TextUtils.isEmpty(username)){
                    tvLogin.setText(username);
                }
                loadImage();
                checkStatus();
            }
        }
    }

    private void loadImage(){
        // With nothing stored under "photo_url", the default address is used, so an avatar is
        // requested every time.
        String uri= CalApplication.getDataKeeper().get("photo_url","http://avatar.example:4869/c2832c79ffb2dfeaedef54147ed55b40");
        Picasso.with(getContext()).load(uri).into(photoView);
    }

    /**
     * Delivered on the main thread, so the views can be updated whatever thread posted the event;
     * messages whose isLogin() is false are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginMessage(LoginMessage message){
        if(message.isLogin()){
            String username = CalApplication.getDataKeeper().get("username","登陆/注册");
            tvLogin.setText(username);
            loadImage();
        }
    }

    private void initCount(){
        // Each count is joined to "" so setText receives text; setText with a bare int would look
        // the number up as a string resource id.
        myWrong.setText(""+
                DBHelper.getInstance(getContext()).getWrongCount());
        myRecord.setText(""+DBHelper.getInstance(getContext()).examCount());
        myFavour.setText(""+DBHelper.getInstance(getContext()).getFavourCount());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example after finishing an exam in another
        // activity; on first display it runs right after the call in onActivityCreated.
        initCount();
    }
    private void checkStatus(){
        // The request is sent only while Constants reports a login.
        if(Constants.isLogin()){
            //check
            CustomerService customerService = CalApplication.sRetrofit.create(CustomerService.class);
            Map<String,String> map = new HashMap<String,String>();
            String phone = CalApplication.getDataKeeper().get("username","");
            String key = CalApplication.getDataKeeper().get("user_key","");
            Object userId = CalApplication.getDataKeeper().get("customer_id");

            map.put("phone",phone);
            map.put("key",key);
            // The signature is the MD5 of phone and key joined with nothing between them: phone
            // "p" and key "k" give MD5 of "pk".
            map.put("sign", MD5Utils.getMD5String(phone + key));
            map.put("customerid",userId.toString());

            Observable<Head> observable = customerService.checkstatus(map);
            // The request is subscribed on a new thread, the empty doOnNext step runs on the io
            // scheduler, and the result reaches the Observer on the main thread.
            observable.subscribeOn(Schedulers.newThread())
                    .observeOn(Schedulers.io())
                    .doOnNext(new Action1<Head>() {
                        @Override
                        public void call(Head head) {
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Head>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request is only logged, and "is_unlock" keeps its stored
                            // value.
                            Log.d("A",e.toString());
                        }

                        @Override
                        public void onNext(Head head) {
                            // A success, or failure code 4013, stores "is_unlock" as true; any
                            // other failure code leaves it as it was.
                            if(head.isSuccess()){
                                CalApplication.getDataKeeper().put("is_unlock",true);
                            }else {
                                switch (head.getCode()){
                                    case 4013:
                                        CalApplication.getDataKeeper().put("is_unlock",true);
                                        break;
                                }
                            }
                        }
                    });
        }
    }
}
