// Stand-in for the com.flipboard.bottomsheet library: shows a sheet view at the bottom over the content.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {
    private View sheet;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The sheet here is shown whole at once, so there is no peeked state to return to. */
    public void setPeekOnDismiss(boolean peekOnDismiss) {
    }

    public boolean isSheetShowing() {
        return sheet != null;
    }

    public void showWithSheetView(View sheetView) {
        dismissSheet();
        sheet = sheetView;
        addView(sheetView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void dismissSheet() {
        if (sheet != null) {
            removeView(sheet);
            sheet = null;
        }
    }
}
