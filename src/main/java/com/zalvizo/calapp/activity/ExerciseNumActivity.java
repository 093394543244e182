/*
 * Shows a summary of an exercise set, with a grid of its items and counts of all items, wrong
 * answers and right answers, and sends the picked item back to the activity that opened it.
 * onCreate reads the list and counts from the launching Intent before initView builds the views,
 * since the adapter and the total count both use that list. Tapping a grid item returns its
 * position with RESULT_OK, and the close button returns -1 the same way. Both paths, and the back
 * key, close with the same slide-from-bottom animation.
 */
package com.zalvizo.calapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvizo.calapp.CalApplication;
import com.zalvizo.calapp.R;
import com.zalvizo.calapp.adapter.ExerciseNumAdapter;
import com.zalvizo.calapp.bean.TestStatus;

import java.util.List;

public class ExerciseNumActivity extends Activity implements View.OnClickListener{


    private GridView gridView;
    private ImageView bottomClose;
    private TextView exerciseContent;
    private TextView cuoContent;
    private TextView duiContent;

    private Integer exerciseType;
    private List<TestStatus> testStatuses;
    /**
     * Filled from the "right_num" extra, defaulting to 0; shown in duiContent unless exerciseType
     * is 2.
     */
    private int rightNum = 0;
    private int wrongNum = 0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exercise_num_layout);

        testStatuses = (List<TestStatus>)getIntent().getSerializableExtra("list");
        rightNum = getIntent().getIntExtra("right_num", 0);
        wrongNum = getIntent().getIntExtra("wrong_num",0);
        // Defaults to 1 when absent; the value 2 hides the right and wrong counts in initView.
        exerciseType = getIntent().getIntExtra("exercise_type", 1);
        initView();
    }

    private void initView() {

        gridView = (GridView) findViewById(R.id.lv_exercise_list);
        // A transparent selector stops the grid from drawing its default highlight behind a tapped
        // item.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        ExerciseNumAdapter exerciseNumAdapter = new ExerciseNumAdapter(testStatuses, CalApplication.getContext(), exerciseType);
        gridView.setAdapter(exerciseNumAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                back(position);
            }
        });


        bottomClose  = (ImageView) findViewById(R.id.bottom_close);
        bottomClose.setOnClickListener(this);

        exerciseContent = (TextView) findViewById(R.id.tv_exercise_content);
        Drawable exnumDrawble = ContextCompat.getDrawable(this, R.drawable.bottom_exercise);
        // setCompoundDrawables draws with the drawable's own bounds, so each icon is given a 50x50
        // pixel box here; without it the icon would have no size.
        exnumDrawble.setBounds(0,0,50,50);
        exerciseContent.setCompoundDrawables(exnumDrawble,null,null,null);
        // The total shown is the size of the list passed in, not rightNum plus wrongNum.
        exerciseContent.setText(String.valueOf(testStatuses.size()));

        cuoContent = (TextView) findViewById(R.id.tv_cuo_content);
        Drawable cuoDrawble = ContextCompat.getDrawable(this, R.drawable.bottom_cuo);
        cuoDrawble.setBounds(0,0,50,50);
        cuoContent.setCompoundDrawables(cuoDrawble,null,null,null);
        cuoContent.setText(""+wrongNum);

        duiContent = (TextView) findViewById(R.id.tv_dui_content);
        Drawable duiDrawble = ContextCompat.getDrawable(this, R.drawable.bottom_dui);
        duiDrawble.setBounds(0,0,50,50);
        duiContent.setCompoundDrawables(duiDrawble,null,null,null);
        duiContent.setText(""+rightNum);

        if(exerciseType == 2) {
            duiContent.setVisibility(View.GONE);
            cuoContent.setVisibility(View.GONE);
        }
    }

    /**
     * The caller gets RESULT_OK and the tapped grid position in "position", or -1 when closed with
     * the close button, so a result handler must treat -1 as "no item picked".
     */
    private void back(int position) {
        Intent intent = new Intent();
        setResult(RESULT_OK,intent);
        intent.putExtra("position",position);
        finish();
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_close:
                back(-1);
                break;
            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // The back key finishes without setting a result here, unlike back().
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
    }
}
