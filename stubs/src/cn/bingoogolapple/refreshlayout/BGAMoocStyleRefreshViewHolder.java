// Stand-in for the cn.bingoogolapple refreshlayout library: the look of the refresh header.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public class BGAMoocStyleRefreshViewHolder {
    private final Context context;
    final boolean loadingMoreEnabled;
    private int ultimateColor;
    private Bitmap originalBitmap;

    public BGAMoocStyleRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        this.context = context;
        loadingMoreEnabled = isLoadingMoreEnabled;
    }

    public void setUltimateColor(int color) {
        ultimateColor = color;
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
    }

    /** The header here does not spring back with an animation, so the scale is not needed. */
    public void setSpringDistanceScale(float scale) {
    }

    View getRefreshHeaderView() {
        ImageView header = new ImageView(context);
        header.setImageBitmap(originalBitmap);
        header.setBackgroundColor(ultimateColor);
        return header;
    }
}
