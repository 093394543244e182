// Stand-in for the com.litesuits common library: toasts.
package com.litesuits.common.assist;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts with the application context, and the singleton variant cancels the last one
 * first.
 */
public class Toastor {
    private static Toast sToast;
    private final Context context;

    public Toastor(Context context) {
        this.context = context.getApplicationContext();
    }

    public void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void showSingletonToast(String text) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
