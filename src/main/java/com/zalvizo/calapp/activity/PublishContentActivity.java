/*
 * Lets a logged-in user write a post and optionally attach a picture chosen from the gallery. The
 * title bar's right action starts publishing: with a picture, uploadFile sends it first and on
 * success stores the returned address in pathBack and calls publishContent; without one,
 * publishContent is called directly. The title bar is disabled while a request runs and enabled
 * again on every failure path, and a successful post finishes the screen.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.litesuits.common.assist.Toastor;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvizo.calapp.CalApplication;
import com.zalvizo.calapp.R;
import com.zalvizo.calapp.service.FileUploadService;
import com.zalvizo.calapp.service.MessageService;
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

public class PublishContentActivity extends BaseActivity implements OnTitleBarClickListener, View.OnClickListener {

    private static final String TAG = PublishContentActivity.class.getName();

    private TopbarView topbarView;
    private EditText publishContent;
    private ImageView publishPic;

    /**
     * Set only in onActivityResult; when non-empty, publishing uploads this file before posting.
     */
    private String path;
    /**
     * Set from the upload response and sent as "url" only when non-empty.
     */
    private String pathBack;

    private ImageLoader mImageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_content_layout);
        initView();
    }

    private void initView() {
        topbarView = (TopbarView) findViewById(R.id.top_bar);
        topbarView.setClickListener(this);
        publishContent = (EditText) findViewById(R.id.publish_content_edit);
        publishPic = (ImageView) findViewById(R.id.publish_pic);
        publishPic.setOnClickListener(this);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        closeKeyboard();
        // When not logged in, a toast is shown, nothing is sent and the title bar stays enabled.
        if (!Constants.isLogin()) {
            new Toastor(this).showToast("请先登录");
        } else {
            topbarView.setEnabled(false);
            if(!TextUtils.isEmpty(path)) {
                uploadFile(new File(path));
            } else {
                publishContent();
            }
        }
    }

    private void publishContent() {
        String content = publishContent.getText().toString();
        // Also reached after a successful upload; because path stays set, the next tap uploads the
        // picture again before posting.
        if (TextUtils.isEmpty(content)) {
            new Toastor(this).showToast("就不写点什么？");
            topbarView.setEnabled(true);
        } else {
            MessageService messageService = CalApplication.sRetrofit.create(MessageService.class);
            Map<String, String> map = new HashMap<String, String>();
            String phone = CalApplication.getDataKeeper().get("username", "");
            String key = CalApplication.getDataKeeper().get("user_key", "");
            Object customerId = CalApplication.getDataKeeper().get("customer_id");
            map.put("phone", phone);
            map.put("key", key);
            map.put("sign", MD5Utils.getMD5String(phone + key));
            map.put("content", content);
            // Concatenation turns the id into text because this map holds only strings.
            map.put("customerId", customerId + "");
            if(!TextUtils.isEmpty(pathBack)) {
                map.put("url", pathBack);
            }
            // Same scheduler chain as the upload: work on a new thread, results delivered on the
            // main thread.
            messageService.send(map).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.io()).doOnNext(new Action1<Head>() {
                @Override
                public void call(Head head) {

                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Head>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    topbarView.setEnabled(true);
                    // Logs under the literal tag "TAG" and shows no toast, unlike the upload
                    // failure path.
                    Log.d("TAG", e.getMessage());
                }

                @Override
                public void onNext(Head head) {
                    // Only a successful post closes the screen; any other answer re-enables the
                    // title bar so the user can try again.
                    if (head.isSuccess()) {
                        new Toastor(PublishContentActivity.this).showToast("发布成功");
                        finish();
                    } else {
                        topbarView.setEnabled(true);
                        new Toastor(PublishContentActivity.this).showSingletonToast(head.getInfo());
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish_pic:
                closeKeyboard();
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 1; onActivityResult does not check it and accepts any RESULT_OK
                // result.
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves path unchanged, so an earlier chosen picture stays selected.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();// 得到uri，后面就是将uri转化成file的过程。
            String picked = picturePath(uri);
            // A null path leaves both path and the preview as they were.
            if (picked == null) {
                return;
            }
            path = picked;
            System.out.println("路径是：" + path);

            // The preview is loaded from the local file, not from the gallery URI.
            Uri u = Uri.fromFile(new File(path));
            publishPic.setImageURI(u);
        }
    }

    private void uploadFile(File file) {
        FileUploadService uploadService = CalApplication.sRetrofit.create(FileUploadService.class);
        // The file goes as a multipart part named "file" carrying its own file name.
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);
        final MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        uploadService.upload(body).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.io()).doOnNext(new Action1<FileUploadResponse>() {
            @Override
            public void call(FileUploadResponse fileUploadResponse) {

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<FileUploadResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                topbarView.setEnabled(true);
                Log.d(TAG, e.toString());
                new Toastor(PublishContentActivity.this).showToast("请稍后重试");
            }

            @Override
            public void onNext(FileUploadResponse o) {
                Log.d(TAG, o.toString());
                if (o.isSuccess()) {
                    // The returned data is the server address of the picture, which publishContent
                    // then sends as "url".
                    pathBack = o.getData();
                    publishContent();
                } else {
                    topbarView.setEnabled(true);
                    new Toastor(PublishContentActivity.this).showSingletonToast(o.getInfo());
                }
            }
        });
    }

    private void closeKeyboard() {
        // peekDecorView returns null if the window's view does not exist yet, in which case
        // nothing is hidden.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
