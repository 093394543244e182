/*
 * Lets the user pick one of seven study subjects from a list of tappable rows, and keeps that
 * choice in the application-wide data keeper. On creation it reads the stored "model_type" and
 * highlights the matching row with the home_bottom_color background and white text, while the
 * other six rows get lightgray with black text. A tap repaints the rows the same way, stores a new
 * "subject_type" and "model_type" pair, and posts a SelectSubjectMessage on the default EventBus.
 * It then shows a success dialog whose confirm button closes the activity. Every model code
 * written by a tap has a matching case in the start-up switch, so reopening the screen shows the
 * last choice.
 */
package com.zalvizo.calapp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zalvizo.calapp.CalApplication;
import com.zalvizo.calapp.R;
import com.zalvizo.calapp.bean.event.SelectSubjectMessage;
import com.zalvizo.calapp.view.OnTitleBarClickListener;
import com.zalvizo.calapp.view.TopbarView;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as both the title-bar listener (back and right buttons) and the click listener for the
 * seven subject rows, so both kinds of input arrive through methods of this one object.
 */
public class SubjectSelectActivity extends BaseActivity implements OnTitleBarClickListener, View.OnClickListener {

    /**
     * Title bar from the layout; initView registers this activity with it, which routes back
     * presses to onBackClick.
     */
    private TopbarView topbarView;
    /**
     * The seven tappable rows. Each row is paired with the TextView of the same position in the
     * next field list, and a row and its label are always recolored together.
     */
    private LinearLayout llPrimaryLicense, llBusinessLicense, llMeterLicense, llCaacAv, llCaacMe, llQp, llFaa;
    /**
     * Labels inside the rows. Their text color flips between white (selected) and black (not
     * selected) together with their row's background.
     */
    private TextView tvPrimaryLicense, tvBusinessLicense, tvMeterLicense, caacAv, caacMe, tvQp, tvFaa;

    /**
     * Inflates the layout, then looks up the views and applies the stored selection; no data from
     * savedInstanceState is read here.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because findViewById can only find the row and label views
        // once this layout is inflated.
        setContentView(R.layout.subject_select_layout);
        initView();
    }

    /**
     * Looks up every view, registers the click listeners, then paints the rows from the persisted
     * "model_type". On a first launch nothing may be stored yet, and the default below makes the
     * CAAC AV row the highlighted one.
     */
    private void initView() {
        // The title bar takes an OnTitleBarClickListener, not a View.OnClickListener, so its
        // buttons never reach onClick below.
        topbarView = (TopbarView) findViewById(R.id.top_bar);
        topbarView.setClickListener(this);
        // Each row id found here must match a case label in onClick, or taps on that row repaint
        // nothing and store nothing.
        llPrimaryLicense = (LinearLayout) findViewById(R.id.ll_primary_license);
        llBusinessLicense = (LinearLayout) findViewById(R.id.ll_business_license);
        llMeterLicense = (LinearLayout) findViewById(R.id.ll_meter_license);
        llCaacAv = (LinearLayout) findViewById(R.id.ll_caac_av);
        llCaacMe = (LinearLayout) findViewById(R.id.ll_caac_me);
        llQp = (LinearLayout) findViewById(R.id.ll_qianpai);
        llFaa = (LinearLayout) findViewById(R.id.ll_faa);
        // The CAAC labels are held in caacAv and caacMe, without the tv prefix the other labels
        // use; they are still the TextViews inside the matching rows.
        tvPrimaryLicense = (TextView) findViewById(R.id.tv_primary_license);
        tvBusinessLicense = (TextView) findViewById(R.id.tv_business_license);
        tvMeterLicense = (TextView) findViewById(R.id.tv_meter_license);
        caacAv = (TextView) findViewById(R.id.tv_caac_av);
        caacMe = (TextView) findViewById(R.id.tv_caac_me);
        tvQp = (TextView) findViewById(R.id.tv_qianpai);
        tvFaa = (TextView) findViewById(R.id.tv_faa_faa);
        // Only these seven rows register this activity as their View.OnClickListener, so onClick
        // receives only these seven ids.
        llPrimaryLicense.setOnClickListener(this);
        llBusinessLicense.setOnClickListener(this);
        llMeterLicense.setOnClickListener(this);
        llCaacAv.setOnClickListener(this);
        llCaacMe.setOnClickListener(this);
        llQp.setOnClickListener(this);
        llFaa.setOnClickListener(this);

        // Highlight the entry matching the stored model type
        Integer modelType = CalApplication.getDataKeeper().getInt("model_type", 100101);
        // The stored Integer is unboxed for the switch. A value that matches none of the seven
        // cases leaves every row with the colors from the layout, so no row appears selected.
        switch (modelType) {
            // Code 100101 is written by a tap on the CAAC AV row; here it highlights that row
            // alone.
            case 100101:
                llCaacAv.setBackgroundColor(ContextCompat.getColor(this, R.color.home_bottom_color));
                caacAv.setTextColor(Color.WHITE);
                llCaacMe.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                caacMe.setTextColor(Color.BLACK);
                llQp.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvQp.setTextColor(Color.BLACK);
                llPrimaryLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvPrimaryLicense.setTextColor(Color.BLACK);
                llBusinessLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvBusinessLicense.setTextColor(Color.BLACK);
                llMeterLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvMeterLicense.setTextColor(Color.BLACK);
                llFaa.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvFaa.setTextColor(Color.BLACK);
                break;
            // Code 100102 comes from the CAAC ME row and highlights only that row.
            case 100102:
                llCaacAv.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                caacAv.setTextColor(Color.BLACK);
                llCaacMe.setBackgroundColor(ContextCompat.getColor(this, R.color.home_bottom_color));
                caacMe.setTextColor(Color.WHITE);
                llQp.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvQp.setTextColor(Color.BLACK);
                llPrimaryLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvPrimaryLicense.setTextColor(Color.BLACK);
                llBusinessLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvBusinessLicense.setTextColor(Color.BLACK);
                llMeterLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvMeterLicense.setTextColor(Color.BLACK);
                llFaa.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvFaa.setTextColor(Color.BLACK);
                break;
            // Code 100201 comes from the FAA row, the only choice that stores subject type 1002.
            case 100201:
                llCaacAv.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                caacAv.setTextColor(Color.BLACK);
                llCaacMe.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                caacMe.setTextColor(Color.BLACK);
                llQp.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvQp.setTextColor(Color.BLACK);
                llPrimaryLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvPrimaryLicense.setTextColor(Color.BLACK);
                llBusinessLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvBusinessLicense.setTextColor(Color.BLACK);
                llMeterLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvMeterLicense.setTextColor(Color.BLACK);
                llFaa.setBackgroundColor(ContextCompat.getColor(this, R.color.home_bottom_color));
                tvFaa.setTextColor(Color.WHITE);
                break;
            // Code 100301 comes from the qianpai row, which stores subject type 1003.
            case 100301:
                llCaacAv.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                caacAv.setTextColor(Color.BLACK);
                llCaacMe.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                caacMe.setTextColor(Color.BLACK);
                llQp.setBackgroundColor(ContextCompat.getColor(this, R.color.home_bottom_color));
                tvQp.setTextColor(Color.WHITE);
                llPrimaryLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvPrimaryLicense.setTextColor(Color.BLACK);
                llBusinessLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvBusinessLicense.setTextColor(Color.BLACK);
                llMeterLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvMeterLicense.setTextColor(Color.BLACK);
                llFaa.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvFaa.setTextColor(Color.BLACK);
                break;
            // Codes 100401, 100402 and 100403 all share subject type 1004. The model code is what
            // tells the primary, business and meter rows apart, so each one gets its own case
            // here.
            case 100401:
                llCaacAv.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                caacAv.setTextColor(Color.BLACK);
                llCaacMe.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                caacMe.setTextColor(Color.BLACK);
                llQp.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvQp.setTextColor(Color.BLACK);
                llPrimaryLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.home_bottom_color));
                tvPrimaryLicense.setTextColor(Color.WHITE);
                llBusinessLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvBusinessLicense.setTextColor(Color.BLACK);
                llMeterLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvMeterLicense.setTextColor(Color.BLACK);
                llFaa.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvFaa.setTextColor(Color.BLACK);
                break;
            case 100402:
                llCaacAv.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                caacAv.setTextColor(Color.BLACK);
                llCaacMe.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                caacMe.setTextColor(Color.BLACK);
                llQp.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvQp.setTextColor(Color.BLACK);
                llPrimaryLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvPrimaryLicense.setTextColor(Color.BLACK);
                llBusinessLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.home_bottom_color));
                tvBusinessLicense.setTextColor(Color.WHITE);
                llMeterLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvMeterLicense.setTextColor(Color.BLACK);
                llFaa.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvFaa.setTextColor(Color.BLACK);
                break;
            // Code 100403 comes from the meter row. This is the last case; later model codes would
            // need a case added here as well as in onClick.
            case 100403:
                llCaacAv.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                caacAv.setTextColor(Color.BLACK);
                llCaacMe.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                caacMe.setTextColor(Color.BLACK);
                llQp.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvQp.setTextColor(Color.BLACK);
                llPrimaryLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvPrimaryLicense.setTextColor(Color.BLACK);
                llBusinessLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvBusinessLicense.setTextColor(Color.BLACK);
                llMeterLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.home_bottom_color));
                tvMeterLicense.setTextColor(Color.WHITE);
                llFaa.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvFaa.setTextColor(Color.BLACK);
                break;
        }
    }

    /**
     * Back on the title bar closes the screen without changing any stored value. The last stored
     * choice stays in effect.
     */
    @Override
    public void onBackClick() {
        finish();
    }

    /**
     * The title bar's right button triggers no action on this screen.
     */
    @Override
    public void onRightClick() {

    }

    /**
     * Each case paints all fourteen views, so the result never depends on which row was
     * highlighted before. It then writes the subject and model codes and notifies listeners. After
     * the switch, a confirmation dialog is shown for every tap.
     */
    @Override
    public void onClick(View v) {
        // The ids in this switch must stay in sync with the rows registered in initView and with
        // the model codes in its switch.
        switch (v.getId()) {
            // The CAAC AV row stores subject 1001 with model 100101, the same code initView falls
            // back to when none is stored.
            case R.id.ll_caac_av:
                llCaacAv.setBackgroundColor(ContextCompat.getColor(this, R.color.home_bottom_color));
                caacAv.setTextColor(Color.WHITE);
                llCaacMe.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                caacMe.setTextColor(Color.BLACK);
                llQp.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvQp.setTextColor(Color.BLACK);
                llPrimaryLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvPrimaryLicense.setTextColor(Color.BLACK);
                llBusinessLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvBusinessLicense.setTextColor(Color.BLACK);
                llMeterLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvMeterLicense.setTextColor(Color.BLACK);
                llFaa.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvFaa.setTextColor(Color.BLACK);
                // Both keys are written before the event is posted. Anything that reads the data
                // keeper in response to the event therefore comes after these writes in program
                // order.
                CalApplication.getDataKeeper().putInt("subject_type", 1001);
                CalApplication.getDataKeeper().putInt("model_type", 100101);
                // The posted number is the same subject_type just stored, so an event subscriber
                // and the data keeper agree on the subject.
                notifyHomeFragment(1001);
                break;
            // The CAAC ME row shares subject 1001 with CAAC AV; only the model code 100102
            // differs.
            case R.id.ll_caac_me:
                llCaacAv.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                caacAv.setTextColor(Color.BLACK);
                llCaacMe.setBackgroundColor(ContextCompat.getColor(this, R.color.home_bottom_color));
                caacMe.setTextColor(Color.WHITE);
                llQp.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvQp.setTextColor(Color.BLACK);
                llPrimaryLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvPrimaryLicense.setTextColor(Color.BLACK);
                llBusinessLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvBusinessLicense.setTextColor(Color.BLACK);
                llMeterLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvMeterLicense.setTextColor(Color.BLACK);
                llFaa.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvFaa.setTextColor(Color.BLACK);
                CalApplication.getDataKeeper().putInt("subject_type", 1001);
                CalApplication.getDataKeeper().putInt("model_type", 100102);
                notifyHomeFragment(1001);
                break;
            // The qianpai row stores subject 1003 with model 100301.
            case R.id.ll_qianpai:
                llCaacAv.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                caacAv.setTextColor(Color.BLACK);
                llCaacMe.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                caacMe.setTextColor(Color.BLACK);
                llQp.setBackgroundColor(ContextCompat.getColor(this, R.color.home_bottom_color));
                tvQp.setTextColor(Color.WHITE);
                llPrimaryLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvPrimaryLicense.setTextColor(Color.BLACK);
                llBusinessLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvBusinessLicense.setTextColor(Color.BLACK);
                llMeterLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvMeterLicense.setTextColor(Color.BLACK);
                llFaa.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvFaa.setTextColor(Color.BLACK);
                CalApplication.getDataKeeper().putInt("subject_type", 1003);
                CalApplication.getDataKeeper().putInt("model_type", 100301);
                notifyHomeFragment(1003);
                break;
            // The primary, business and meter rows all post 1004, so a subscriber keyed on the
            // event alone cannot tell them apart. Only the stored model_type (100401 here) does.
            case R.id.ll_primary_license:
                llCaacAv.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                caacAv.setTextColor(Color.BLACK);
                llCaacMe.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                caacMe.setTextColor(Color.BLACK);
                llQp.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvQp.setTextColor(Color.BLACK);
                llPrimaryLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.home_bottom_color));
                tvPrimaryLicense.setTextColor(Color.WHITE);
                llBusinessLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvBusinessLicense.setTextColor(Color.BLACK);
                llMeterLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvMeterLicense.setTextColor(Color.BLACK);
                llFaa.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvFaa.setTextColor(Color.BLACK);
                CalApplication.getDataKeeper().putInt("subject_type", 1004);
                CalApplication.getDataKeeper().putInt("model_type", 100401);
                notifyHomeFragment(1004);
                break;
            // The business row stores subject 1004 with model 100402.
            case R.id.ll_business_license:
                llCaacAv.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                caacAv.setTextColor(Color.BLACK);
                llCaacMe.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                caacMe.setTextColor(Color.BLACK);
                llQp.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvQp.setTextColor(Color.BLACK);
                llPrimaryLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvPrimaryLicense.setTextColor(Color.BLACK);
                llBusinessLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.home_bottom_color));
                tvBusinessLicense.setTextColor(Color.WHITE);
                llMeterLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvMeterLicense.setTextColor(Color.BLACK);
                llFaa.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvFaa.setTextColor(Color.BLACK);
                CalApplication.getDataKeeper().putInt("subject_type", 1004);
                CalApplication.getDataKeeper().putInt("model_type", 100402);
                notifyHomeFragment(1004);
                break;
            // The meter row stores subject 1004 with model 100403.
            case R.id.ll_meter_license:
                llCaacAv.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                caacAv.setTextColor(Color.BLACK);
                llCaacMe.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                caacMe.setTextColor(Color.BLACK);
                llQp.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvQp.setTextColor(Color.BLACK);
                llPrimaryLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvPrimaryLicense.setTextColor(Color.BLACK);
                llBusinessLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvBusinessLicense.setTextColor(Color.BLACK);
                llMeterLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.home_bottom_color));
                tvMeterLicense.setTextColor(Color.WHITE);
                llFaa.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvFaa.setTextColor(Color.BLACK);
                CalApplication.getDataKeeper().putInt("subject_type", 1004);
                CalApplication.getDataKeeper().putInt("model_type", 100403);
                notifyHomeFragment(1004);
                break;
            // The FAA row stores subject 1002 with model 100201.
            case R.id.ll_faa:
                llCaacAv.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                caacAv.setTextColor(Color.BLACK);
                llCaacMe.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                caacMe.setTextColor(Color.BLACK);
                llQp.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvQp.setTextColor(Color.BLACK);
                llPrimaryLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvPrimaryLicense.setTextColor(Color.BLACK);
                llBusinessLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvBusinessLicense.setTextColor(Color.BLACK);
                llMeterLicense.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgray));
                tvMeterLicense.setTextColor(Color.BLACK);
                llFaa.setBackgroundColor(ContextCompat.getColor(this, R.color.home_bottom_color));
                tvFaa.setTextColor(Color.WHITE);
                CalApplication.getDataKeeper().putInt("subject_type", 1002);
                CalApplication.getDataKeeper().putInt("model_type", 100201);
                notifyHomeFragment(1002);
                break;
        }
        // A new dialog is built on each tap. The row colors and stored values are already updated
        // before it appears, so the choice is kept even if the user never confirms.
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        // Sets the dialog's progress-bar color from a literal hex string passed to
        // Color.parseColor.
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("科目已选择，请回首页学习");
        // Not cancelable, so the dialog can't be dismissed with the back key. The confirm button
        // is the only way out, and it also closes the activity.
        pDialog.setCancelable(false);
        // Confirming closes the whole screen, not just the dialog, and returns the user to the
        // previous screen.
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                finish();
            }
        });
        pDialog.show();
    }

    /**
     * Wraps the subject code in a SelectSubjectMessage and posts it on the process-wide default
     * EventBus. Any subscriber registered for that message type receives it.
     */
    private void notifyHomeFragment(Integer type) {
        // With no subscriber registered for SelectSubjectMessage, the post reaches nobody, but the
        // stored data-keeper values still carry the choice.
        EventBus.getDefault().post(new SelectSubjectMessage(type));
    }
}
