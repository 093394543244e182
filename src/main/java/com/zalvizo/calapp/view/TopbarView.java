package com.zalvizo.calapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvizo.calapp.R;

/**
 * Title bar with a back control, a centred title and an optional right icon. The title and the
 * icon come from the layout (topbarTitle, topbarRightIcon) or from code.
 */
public class TopbarView extends RelativeLayout {
    private TextView titleView;
    private ImageView rightView;
    private OnTitleBarClickListener listener;

    public TopbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.topbar_layout, this, true);
        titleView = (TextView) findViewById(R.id.topbar_title);
        rightView = (ImageView) findViewById(R.id.topbar_right);
        if (getBackground() == null) {
            setBackgroundResource(R.color.home_bottom_color);
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopbarView);
        titleView.setText(a.getString(R.styleable.TopbarView_topbarTitle));
        int icon = a.getResourceId(R.styleable.TopbarView_topbarRightIcon, 0);
        a.recycle();
        if (icon != 0) {
            rightView.setImageResource(icon);
        } else {
            rightView.setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.topbar_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackClick();
                }
            }
        });
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setEnabled(false) on the bar blocks the right action while it is running.
                if (listener != null && isEnabled()) {
                    listener.onRightClick();
                }
            }
        });
    }

    public void setClickListener(OnTitleBarClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The right icon, made visible since the caller is about to set its image.
     */
    public ImageView getRightView() {
        rightView.setVisibility(View.VISIBLE);
        return rightView;
    }
}
