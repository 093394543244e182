/*
 * Inflates the guide layout; its start button only finishes the activity, and no result or stored
 * flag is set here.
 */
package com.zalvizo.calapp.activity;

import android.os.Bundle;
import android.view.View;

import com.zalvizo.calapp.R;

/**
 * Shown once on the first start; its button closes it.
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_layout);
        findViewById(R.id.btn_guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
