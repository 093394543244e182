/*
 * Signs a user in, with an optional profile photo and a link to registration. Tapping the photo
 * opens the image picker; a picked image is uploaded and the returned URL is both shown and kept
 * for the login request. login checks that both fields are not blank, sends username, password and
 * any photo URL, saves the session values in the data keeper on an IO thread, and then on the main
 * thread shows a toast and finishes with the entered username as a RESULT_OK result. Registration
 * runs under request code 101, and its result fills in the login fields.
 */
package com.zalvizo.calapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.litesuits.common.assist.Toastor;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvizo.calapp.CalApplication;
import com.zalvizo.calapp.R;
import com.zalvizo.calapp.service.CustomerService;
import com.zalvizo.calapp.service.FileUploadService;
import com.zalvizo.calapp.service.response.CustomerRegisterResponse;
import com.zalvizo.calapp.service.response.FileUploadResponse;
import com.zalvizo.calapp.view.OnTitleBarClickListener;
import com.zalvizo.calapp.view.TopbarView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, OnTitleBarClickListener {


    private static String TAG = LoginActivity.class.getSimpleName();
    private EditText phoneEt;
    private EditText passwordEt;
    private Button btnLogin;
    private Button btnRegister;
    private TopbarView topbarView;

    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private ImageView photoView;
    /**
     * Empty until an upload succeeds; login sends it as "picUrl" only when it is not empty.
     */
    private String photoUrl = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        initView();
    }

    private void initView() {
        photoView = (ImageView) findViewById(R.id.iv_photo_pic);
        photoView.setOnClickListener(this);
        btnRegister = (Button) findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);
        phoneEt = (EditText) findViewById(R.id.et_phone_number);
        passwordEt = (EditText) findViewById(R.id.et_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);

        topbarView = (TopbarView) findViewById(R.id.top_bar);
        topbarView.setClickListener(this);

    }

    /**
     * 上传图片
     */
    private void uploadFile(File file){
        FileUploadService uploadService = CalApplication.sRetrofit.create(FileUploadService.class);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        uploadService.upload(body)
                .subscribeOn(Schedulers.newThread())
                                .observeOn(Schedulers.io())
                                .doOnNext(new Action1<FileUploadResponse>() {
                                    @Override
                                    public void call(FileUploadResponse fileUploadResponse) {

                                    }
                                }).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<FileUploadResponse>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Log.d(TAG,e.toString());
                                    }

                                    @Override
                                    public void onNext(FileUploadResponse o) {
                                        Log.d(TAG, o.toString());
                                        if(o.isSuccess()) {
                                            mImageLoader.displayImage(o.getData(),photoView);
                                            photoUrl = o.getData();
                                        }
                                    }
                                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_photo_pic:
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 1 marks the image pick; onActivityResult treats every code other
                // than 101 as this case.
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.btn_register:
                Intent i =new Intent(this,RegisterActivity.class);
                startActivityForResult(i, 101);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The registration result fills both fields whenever it carries data, whatever the result
        // code.
        if(requestCode == 101) {
            if(data!=null) {
                String username = data.getStringExtra("username");
                String password = data.getStringExtra("password");
                phoneEt.setText(username);
                passwordEt.setText(password);

            }
        }else {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                //照片的原始资源地址
                String path = picturePath(uri);
                // When the picked Uri cannot be turned into a file path, nothing is uploaded.
                if (path == null) {
                    return;
                }
                System.out.println("路径是：" + path);
                uploadFile(new File(path));
            }
        }
    }

    private void login() {
        String username = phoneEt.getText().toString();
        String password = passwordEt.getText().toString();

        // Blank checks use trimmed text, but the untrimmed values are what get sent; "  abc "
        // passes and is sent with its spaces.
        if (TextUtils.isEmpty(username.trim())) {
            new Toastor(this).showSingletonToast("用户名不能为空");
            return;
        }
        if (TextUtils.isEmpty(password.trim())) {
            new Toastor(this).showSingletonToast("密码不能为空");
            return;
        }
        CustomerService customerService = CalApplication.sRetrofit.create(CustomerService.class);

        Map<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        map.put("password", password);
        if(!TextUtils.isEmpty(photoUrl)) {
            map.put("picUrl",photoUrl);
        }
        customerService.login(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<CustomerRegisterResponse>() {
                    @Override
                    public void call(CustomerRegisterResponse customerRegisterResponse) {
                        if (customerRegisterResponse.isSuccess()) {
                            // Sets is_login, username, user_key and customer_id from the response;
                            // photo_url is overwritten only when the server returns a non-empty
                            // picture URL.
                            CalApplication.getDataKeeper().put("is_login", true);
                            CalApplication.getDataKeeper().put("username", customerRegisterResponse.getData().getUsername());
                            CalApplication.getDataKeeper().put("user_key", customerRegisterResponse.getData().getKey());
                            CalApplication.getDataKeeper().put("customer_id", customerRegisterResponse.getData().getCustomerId());
                            if(!TextUtils.isEmpty(customerRegisterResponse.getData().getPicUrl())) {
                                CalApplication.getDataKeeper().put("photo_url", customerRegisterResponse.getData().getPicUrl());
                            }

                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CustomerRegisterResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing failures show a generic retry message; the screen
                        // stays open.
                        new Toastor(LoginActivity.this).showSingletonToast("请稍后重试");
                    }

                    @Override
                    public void onNext(CustomerRegisterResponse customerRegisterResponse) {
                        // A response that is not successful shows the server's own info text and
                        // keeps the screen open for another try.
                        if (!customerRegisterResponse.isSuccess()) {
                            new Toastor(LoginActivity.this).showSingletonToast(customerRegisterResponse.getInfo());
                        } else {
                            new Toastor(LoginActivity.this).showSingletonToast("登陆成功");
                            Intent intent = new Intent();
                            // The caller gets the username as typed in the field, not the username
                            // returned by the server.
                            intent.putExtra("username", phoneEt.getText().toString());
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onRightClick() {

    }
}
