/*
 * Screen with a title bar and a code field that unlocks the question bank. Tapping the unlock
 * button, when the stored login flag is set and the field is not empty, builds a signed parameter
 * map from stored credentials and sends it through the CustomerService unlock call created from
 * the app's Retrofit instance. The response is handled on the main thread: success shows a toast
 * and stores an unlock flag in the app's data keeper, and failure shows the server's info text.
 */
package com.zalvizo.calapp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.litesuits.android.log.Log;
import com.litesuits.common.assist.Toastor;
import com.zalvizo.calapp.CalApplication;
import com.zalvizo.calapp.R;
import com.zalvizo.calapp.service.CustomerService;
import com.zalvizo.calapp.service.response.Head;
import com.zalvizo.calapp.util.MD5Utils;
import com.zalvizo.calapp.view.OnTitleBarClickListener;
import com.zalvizo.calapp.view.TopbarView;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 关于我们页面，可输入验证码解锁题库
 */
public class AboutUsActivity extends BaseActivity implements OnTitleBarClickListener ,View.OnClickListener{

    private TopbarView topbarView;
    private EditText checkCodeEt;
    private Button unlockBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_layoyt);
        initView();
    }

    private void initView(){
        topbarView = (TopbarView) findViewById(R.id.top_bar);
        topbarView.setClickListener(this);
        checkCodeEt = (EditText) findViewById(R.id.et_check_code);
        unlockBtn = (Button) findViewById(R.id.btn_unlock_exam);
        unlockBtn.setOnClickListener(this);
    }

    @Override
    public void onBackClick() {
        // Back only closes the screen; unlike the exam detail screen, no result is set for the
        // caller.
        finish();
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onClick(View v) {
        // The login check runs before the view id is examined, so every click handled here first
        // needs the stored login flag, which reads as false when it was never stored.
        boolean islogin = CalApplication.getDataKeeper().get("is_login",false);
        if (!islogin){
            new Toastor(AboutUsActivity.this).showSingletonToast("请先登录");
        }else {
            // Empty input stops here, before any service or parameter map is created.
            if (TextUtils.isEmpty(checkCodeEt.getText().toString())){
                new Toastor(AboutUsActivity.this).showSingletonToast("请输入验证码");
                return;
            }
            switch (v.getId()){
                case R.id.btn_unlock_exam:
                    CustomerService customerService = CalApplication.sRetrofit.create(CustomerService.class);
                    Map<String, String> map = new HashMap<String, String>();
                    String username = CalApplication.getDataKeeper().get("username","");
                    String key = CalApplication.getDataKeeper().get("user_key","");
                    // Unlike the two strings above, customer_id is read without a default, and
                    // only its string form is sent.
                    Object customer_id = CalApplication.getDataKeeper().get("customer_id");
                    map.put("phone", username);
                    map.put("key", key);
                    // The sign is the MD5 of phone and key joined with no separator, so username
                    // "u1" and key "k9" sign the string "u1k9".
                    map.put("sign", MD5Utils.getMD5String(username + key ));
                    map.put("customerid", customer_id.toString());
                    map.put("code",checkCodeEt.getText().toString());

                    // The call is subscribed on a new thread and passes through a doOnNext step on
                    // the io scheduler. It then switches to the main thread, so the observer can
                    // show toasts and touch views.
                    customerService.unlock(map).subscribeOn(Schedulers.newThread())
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
                                    // Network or parsing errors are only logged; the user sees no
                                    // message.
                                    Log.d("A",e.toString());
                                }

                                @Override
                                public void onNext(Head head) {
                                    // A successful reply persists is_unlock as true; a failed one
                                    // leaves any existing flag unchanged.
                                    if (head.isSuccess()){
                                        new Toastor(AboutUsActivity.this).showSingletonToast("题库解锁成功");
                                        CalApplication.getDataKeeper().put("is_unlock",true);
                                    }else {
                                        // The failure message is the server's info text, shown as
                                        // given.
                                        new Toastor(AboutUsActivity.this).showSingletonToast(head.getInfo());
                                    }
                                }
                            });
                    break;
            }
        }
    }
}
