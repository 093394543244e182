/*
 * Collects feedback text, an optional contact string and an optional picture, and posts them to
 * the feedback service through Retrofit and RxJava. Tapping the image view opens the system
 * picture picker. A picked picture is uploaded at once, and on success its returned address is
 * shown in the image view and kept in url. The title bar's right action checks login and non-empty
 * text, builds a signed parameter map from values in the data keeper, and sends it. That map
 * carries url only when an earlier upload succeeded. Both network calls deliver results on the
 * main thread, where toasts report the outcome.
 */
package com.zalvizo.calapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.litesuits.android.log.Log;
import com.litesuits.common.assist.Toastor;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvizo.calapp.CalApplication;
import com.zalvizo.calapp.R;
import com.zalvizo.calapp.service.CustomerService;
import com.zalvizo.calapp.service.FileUploadService;
import com.zalvizo.calapp.service.response.FileUploadResponse;
import com.zalvizo.calapp.service.response.Head;
import com.zalvizo.calapp.util.Constants;
import com.zalvizo.calapp.util.MD5Utils;
import com.zalvizo.calapp.view.OnTitleBarClickListener;
import com.zalvizo.calapp.view.TopbarView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserFeedbackActivity extends BaseActivity implements OnTitleBarClickListener, View.OnClickListener {
    /**
     * Shared image loader instance, used to show the uploaded picture from the address the upload
     * returns.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private TopbarView topbarView;
    private EditText contentEt, contactEt;
    private ImageView contentIv;
    /**
     * Address of the last picture whose upload reported success. It stays empty until then, and
     * while empty the url parameter is left out of the feedback request. A later successful upload
     * replaces it.
     */
    private String url = "";
    private static final String TAG = UserFeedbackActivity.class.getName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_feedback_layout);
        // Views are bound only after the layout is set, since findViewById searches that layout.
        initView();
    }

    /**
     * Looks up the title bar, both text fields and the image view, and registers this activity as
     * the listener for title bar actions and image taps.
     */
    private void initView() {
        topbarView = (TopbarView) findViewById(R.id.top_bar);
        topbarView.setClickListener(this);
        contentEt = (EditText) findViewById(R.id.publish_content_edit);
        contactEt = (EditText) findViewById(R.id.et_contact);
        contentIv = (ImageView) findViewById(R.id.iv_content);
        contentIv.setOnClickListener(this);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    /**
     * Submits the feedback. The keyboard is hidden first, then the method stops with a toast if
     * the user isn't logged in or the content is empty.
     */
    @Override
    public void onRightClick() {
        closeKeyboard();
        if (!Constants.isLogin()) {
            new Toastor(this).showToast("先登录再反馈吧！");
            return;
        }
        // TextUtils.isEmpty is true only for null or zero-length text, so any typed character, a
        // space included, lets the request go ahead.
        if (TextUtils.isEmpty(contentEt.getText().toString())) {
            new Toastor(this).showToast("先写点建议吧！");
            return;
        }
        CustomerService customerService = CalApplication.sRetrofit.create(CustomerService.class);
        Map<String, String> paramMap = new HashMap<String, String>();
        // Username and key default to empty strings when absent. customer_id is read without a
        // default and turned into text with toString.
        String username = CalApplication.getDataKeeper().get("username", "");
        String key = CalApplication.getDataKeeper().get("user_key", "");
        Object customerid = CalApplication.getDataKeeper().get("customer_id");
        paramMap.put("phone", username);
        paramMap.put("key", key);
        // The sign is the MD5 of username followed by key. For username "u" and key "k" it is the
        // MD5 of "uk".
        paramMap.put("sign", MD5Utils.getMD5String(username + key));
        paramMap.put("customerid", customerid.toString());
        paramMap.put("content", contentEt.getText().toString());
        // Contact and url are optional. Each is added only when non-empty, so the server gets no
        // key at all rather than an empty value.
        if (!TextUtils.isEmpty(contactEt.getText().toString())) {
            paramMap.put("contact", contactEt.getText().toString());
        }
        if (!TextUtils.isEmpty(url)) {
            paramMap.put("url", url);
        }
        // The request is subscribed on a new thread and hops to the io scheduler for doOnNext. It
        // is then observed on the main thread so the callbacks may show toasts and finish the
        // activity.
        customerService.addFeedback(paramMap)
                .subscribeOn(Schedulers.newThread())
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
                        // Any transport or parsing error is logged and reported with a generic
                        // try-later toast. The form stays filled for another attempt.
                        Log.d("A", e.toString());
                        new Toastor(UserFeedbackActivity.this).showSingletonToast("请稍后重试");
                    }

                    @Override
                    public void onNext(Head head) {
                        // On success a thank-you toast shows and the activity closes. Otherwise
                        // the Head's info message is shown and the form stays open.
                        if (head.isSuccess()) {
                            new Toastor(UserFeedbackActivity.this).showSingletonToast("您的反馈已提交谢谢！");
                            finish();
                        }else{
                            new Toastor(UserFeedbackActivity.this).showSingletonToast(head.getInfo());
                        }
                    }
                });


    }

    @Override
    public void onClick(View view) {
        // Only the image view is handled. Tapping it opens the picker for external-storage images
        // with request code 1.
        switch (view.getId()) {
            case R.id.iv_content:
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on, and the request code is not checked.
        if (resultCode == RESULT_OK) {
            //获得图片的uri
            Uri originalUri = data.getData();
            // A picture without a file path leaves the picture unpicked.
            String picturePath = picturePath(originalUri);
            if (picturePath == null) {
                return;
            }
            System.out.println("路径是：" + picturePath);
            // The picked path is wrapped as a File and uploaded straight away, before any feedback
            // is sent.
            File file = new File(picturePath);
            //调用uploadFile（上传影像）
            uploadFile(file);
        }
    }

    /**
     * Uploads one file as a multipart part named "file" that carries the file's own name, with the
     * body's media type set to multipart/form-data.
     */
    private void uploadFile(File file) {
        FileUploadService uploadService = CalApplication.sRetrofit.create(FileUploadService.class);
        // 创建RequestBody
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        uploadService.upload(body)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<FileUploadResponse>() {
                    @Override
                    public void call(FileUploadResponse fileUploadResponse) {
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FileUploadResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        android.util.Log.d(TAG, e.toString());
                        new Toastor(UserFeedbackActivity.this).showSingletonToast("图片上传失败");
                    }

                    @Override
                    public void onNext(FileUploadResponse fileUploadResponse) {
                        android.util.Log.d(TAG, fileUploadResponse.toString());
                        // Only a successful response changes state. Its data string is loaded into
                        // the image view and stored in url for the next submit. A failed response
                        // leaves the previous url unchanged.
                        if (fileUploadResponse.isSuccess()) {
                            mImageLoader.displayImage(fileUploadResponse.getData(), contentIv);
                            url = fileUploadResponse.getData();
                        }
                    }
                });
    }

    /**
     * Hides the soft keyboard using the decor view's window token. peekDecorView returns null when
     * the decor view hasn't been created yet, and then nothing is done.
     */
    private void closeKeyboard() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
