// Stand-in for the cn.bingoogolapple androidcommon library: looks up the views of one row.
package cn.bingoogolapple.androidcommon.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BGAViewHolderHelper {
    private final View convertView;

    public BGAViewHolderHelper(View convertView) {
        this.convertView = convertView;
    }

    /**
     * Looks the view up on every call, while the library keeps the views it has found.
     */
    public TextView getTextView(int viewId) {
        return (TextView) convertView.findViewById(viewId);
    }

    public ImageView getImageView(int viewId) {
        return (ImageView) convertView.findViewById(viewId);
    }

    public void setText(int viewId, String text) {
        getTextView(viewId).setText(text);
    }
}
