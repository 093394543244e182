package com.zalvizo.calapp.activity;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.litesuits.common.assist.Toastor;

/**
 * Base of the app's screens; each screen carries its own TopbarView.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Turns a picture picked from the gallery into a file path through the DATA column. A
     * provider that has no such column, or no path in it, gives null, and the user is told.
     */
    protected String picturePath(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        String path = null;
        if (cursor != null) {
            int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (cursor.moveToFirst() && column != -1) {
                path = cursor.getString(column);
            }
            cursor.close();
        }
        if (path == null) {
            new Toastor(this).showSingletonToast("无法读取这张图片");
        }
        return path;
    }
}
