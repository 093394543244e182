/*
 * Registers a user through a phone verification flow: the SMS SDK sends a code to the phone
 * number, checks the code the user typed, and reports each outcome through an event callback. That
 * callback runs off the UI path and forwards each result as a numbered message to a Handler, and
 * the "code verified" message is what starts the actual registration request. Registration posts
 * the form fields through a Retrofit service, stores the returned username, and on success hands
 * the phone and password back to the calling activity. The occupation field is filled only by
 * picking from a bottom-sheet menu, and its text picks the occupation code sent to the server.
 */
package com.zalvizo.calapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.litesuits.common.assist.Toastor;
import com.zalvizo.calapp.CalApplication;
import com.zalvizo.calapp.R;
import com.zalvizo.calapp.service.CustomerService;
import com.zalvizo.calapp.service.response.CustomerRegisterResponse;
import com.zalvizo.calapp.service.vo.CustomerVo;
import com.zalvizo.calapp.util.CountDownTimerUtils;
import com.zalvizo.calapp.view.OnTitleBarClickListener;
import com.zalvizo.calapp.view.TopbarView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RegisterActivity extends BaseActivity implements OnTitleBarClickListener, View.OnClickListener {

    private static final String APPKEY = "YOUR_SMSSDK_APPKEY";

    private static final String APPSECRET = "YOUR_SMSSDK_APPSECRET";

    private static final String TAG = RegisterActivity.class.getName();

    /**
     * Hosts the occupation menu sheet opened from the occupation field.
     */
    protected BottomSheetLayout bottomSheetLayout;

    private TopbarView topbarView;

    private Button btnCheckCode;

    private EditText nicknameEt, phoneEt, codeEt, passwordEt;

    private TextView occupationEt;

    private Button btnRegister;

    /**
     * Built while the activity is constructed, so it handles messages on that thread's looper; the
     * SDK callback posts here so that toasts and the registration call run there. Message codes: 3
     * means the code was verified and starts registration, 2 means the code was sent, 1 carries an
     * error text under the key "desc".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    register();//注册用户
                    break;
                case 2:
                    new Toastor(RegisterActivity.this).showSingletonToast("验证码已成功发送");
                    break;
                case 1:
                    String desc = msg.getData().getString("desc");
                    new Toastor(RegisterActivity.this).showSingletonToast(desc);
                    break;
            }
        }
    };

    /**
     * SDK callback; a result of -1 is treated as success and the event number tells which request
     * finished, matching the Handler's codes 3 and 2.
     */
    EventHandler eh = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {

            if (result == -1) {
                if (event == 3) {//提交验证码成功
                    Log.d(TAG, "验证成功" + data.toString());
                    Message message = new Message();
                    message.what = 3;
                    handler.sendMessage(message);
                } else if (event == 2) {
                    Log.d(TAG, "获取验证码成功" + data.toString());
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                } else if (event == 1) {//返回支持发送验证码的国家列表
                    Log.d(TAG, "支持国家：" + data.toString());
                }
            } else {
                // On failure the data is cast to a Throwable whose message is parsed as JSON; a
                // toast is shown only when "status" is above zero and "detail" is non-empty, and
                // any cast or parse failure is dropped, so no message reaches the user.
                try {
                    JSONObject object = new JSONObject(((Throwable) data).getMessage());
                    String des = object.optString("detail");
                    int status = object.optInt("status");
                    if (status > 0 && !TextUtils.isEmpty(des)) {
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("desc", des);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {

                }
            }

        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        // Views are bound before the SDK handler is registered, so any callback finds the fields
        // already set.
        initView();
        initSMSSDK();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the activity is torn down, so later SDK events no longer post to
        // this activity's Handler.
        SMSSDK.unregisterEventHandler(eh);
        super.onDestroy();
    }

    private void initSMSSDK() {
        SMSSDK.initSDK(this, APPKEY, APPSECRET);
        SMSSDK.registerEventHandler(eh); //注册短信回调
    }

    private void initView() {
        bottomSheetLayout = (BottomSheetLayout) findViewById(R.id.register_sheet);
        bottomSheetLayout.setPeekOnDismiss(true);
        topbarView = (TopbarView) findViewById(R.id.top_bar);
        topbarView.setClickListener(this);
        btnCheckCode = (Button) findViewById(R.id.btn_get_code);
        btnCheckCode.setOnClickListener(this);
        btnRegister = (Button) findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);
        occupationEt = (TextView) findViewById(R.id.et_occupation);
        occupationEt.setOnClickListener(this);
        nicknameEt = (EditText) findViewById(R.id.et_nickname);
        phoneEt = (EditText) findViewById(R.id.et_phone_number);
        codeEt = (EditText) findViewById(R.id.et_code_number);
        passwordEt = (EditText) findViewById(R.id.et_password);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onClick(View v) {
        // Register checks phone, code, nickname and occupation in that order and stops at the
        // first empty one with a toast; passing all four only submits the code, and the server
        // request waits for the SDK's success event.
        switch (v.getId()) {
            case R.id.btn_register:
                if (TextUtils.isEmpty(phoneEt.getText().toString())) {
                    new Toastor(this).showSingletonToast("请输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(codeEt.getText().toString())) {
                    new Toastor(this).showSingletonToast("请输入验证码");
                    return;
                }
                if (TextUtils.isEmpty(nicknameEt.getText().toString())) {
                    new Toastor(this).showSingletonToast("请输入昵称");
                    return;
                }
                if (TextUtils.isEmpty(occupationEt.getText().toString())) {
                    new Toastor(this).showSingletonToast("请选择专业");
                    return;
                }
                // "86" is passed as the country code for the phone number.
                SMSSDK.submitVerificationCode("86", phoneEt.getText().toString(), codeEt.getText().toString());
                break;
            case R.id.btn_get_code:
                if (TextUtils.isEmpty(phoneEt.getText().toString())) {
                    new Toastor(this).showSingletonToast("请输入手机号");
                    return;
                }
                // 30000 ms total with 1000 ms ticks; the timer is given the button and started
                // before the code request goes out.
                CountDownTimerUtils timerUtils = new CountDownTimerUtils(30000, 1000);//倒计时30s
                timerUtils.setButton(btnCheckCode);//频率控制
                timerUtils.start();
                SMSSDK.getVerificationCode("86", phoneEt.getText().toString());
                break;
            case R.id.et_occupation:
                showMenuSheet(MenuSheetView.MenuType.LIST);
                break;
        }
    }

    /**
     * Called only from the Handler after the SDK accepts the code; reads the current field values
     * at that moment, so edits made after pressing register are the ones sent.
     */
    private void register() {

        CustomerService customerService = CalApplication.sRetrofit.create(CustomerService.class);
        Map<String, String> map = new HashMap<>();
        map.put("phone", phoneEt.getText().toString());
        // The phone number doubles as the account username.
        map.put("username", phoneEt.getText().toString());
        map.put("password", passwordEt.getText().toString());
        map.put("nickName", nicknameEt.getText().toString());
        map.put("occupationName", occupationEt.getText().toString());
        // Maps the chosen occupation text to a fixed code; text outside these four cases leaves
        // "occupationCode" out of the map entirely.
        switch (occupationEt.getText().toString()) {
            case "机务":
                map.put("occupationCode", "Z001");
                break;
            case "签派":
                map.put("occupationCode", "Z002");
                break;
            case "飞行":
                map.put("occupationCode", "Z003");
                break;
            case "地服":
                map.put("occupationCode", "Z004");
                break;
        }

        // The request is subscribed on a new thread, the username is saved to the data keeper on
        // an IO thread, and only then are results switched to the main thread for toasts and
        // finishing.
        customerService.register(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<CustomerRegisterResponse>() {
                    @Override
                    public void call(CustomerRegisterResponse customerRegisterResponse) {
                        if (customerRegisterResponse.isSuccess()) {
                            CustomerVo vo = customerRegisterResponse.getData();
                            CalApplication.getDataKeeper().put("username", vo.getUsername());
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CustomerRegisterResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any request or conversion error ends up here with a generic
                        // check-your-network toast.
                        new Toastor(RegisterActivity.this).showSingletonToast("请检查网络");
                    }

                    @Override
                    public void onNext(CustomerRegisterResponse
                                               customerRegisterResponse) {
                        // On success the phone and password go back to the caller as "username"
                        // and "password" extras with RESULT_OK; otherwise the server's info text
                        // is shown and the screen stays open.
                        if (customerRegisterResponse.isSuccess()) {
                            new Toastor(RegisterActivity.this).showSingletonToast("注册成功");
                            Intent intent = new Intent();
                            intent.putExtra("username",phoneEt.getText().toString());
                            intent.putExtra("password",passwordEt.getText().toString());
                            setResult(RESULT_OK,intent);
                            finish();
                        } else {
                            new Toastor(RegisterActivity.this).showSingletonToast(customerRegisterResponse.getInfo());
                        }

                    }
                });
    }

    //菜单样式
    private void showMenuSheet(MenuSheetView.MenuType menuType) {
        // A tapped item closes the sheet if it is still showing and writes its title into the
        // occupation field, which register later maps to a code; returning true marks the click as
        // handled.
        MenuSheetView menuSheetView =
                new MenuSheetView(this, menuType, "选择职业", new MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (bottomSheetLayout.isSheetShowing()) {
                            bottomSheetLayout.dismissSheet();
                        }
                        occupationEt.setText(item.getTitle());
                        return true;
                    }

                });
        // Items come from R.menu.occupation, so their titles must match the occupation names
        // register switches on for a code to be sent.
        menuSheetView.inflateMenu(R.menu.occupation);
        bottomSheetLayout.showWithSheetView(menuSheetView);
    }

}
