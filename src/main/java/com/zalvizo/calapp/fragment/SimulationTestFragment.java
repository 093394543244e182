/*
 * Shows one question as a pager page: its text and optional picture, up to four options A to D
 * with optional pictures, a label for single or multiple choice, and the marks for answers already
 * chosen. The adapter passes in the question, the page position and a shared Subscriber through
 * the setters before the view is built, because onCreateView draws straight from the question.
 * Taps do not change the question; each tap becomes an ExerciseObserverData that carries the
 * position, a type and a tag for the option or the submit button, and it goes to the subscriber.
 * The page draws the question's state only when its view is created.
 */
package com.zalvizo.calapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.litesuits.common.assist.Toastor;
import com.zalvizo.calapp.R;
import com.zalvizo.calapp.model.DBQuestionBank;
import com.zalvizo.calapp.observer.ExerciseObserverData;
import com.zalvizo.calapp.util.StringUtils;
import com.squareup.picasso.Picasso;

import rx.Observable;
import rx.Subscriber;

public class SimulationTestFragment extends Fragment implements View.OnClickListener{
    /**
     * Supplied by the adapter and shared by every page; it receives each tap of this page.
     */
    private Subscriber<ExerciseObserverData> subscriber;
    private ImageView questionView;
    private TextView selectTypeTv;
    private TextView questionTv;
    private LinearLayout selectALayout;
    private TextView selectATv;
    private ImageView selectAPic;
    private ImageView selectAIV;
    private LinearLayout selectBLayout;
    private TextView selectBTv;
    private ImageView selectBPic;
    private ImageView selectBIV;
    private LinearLayout selectCLayout;
    private TextView selectCTv;
    private ImageView selectCPic;
    private ImageView selectCIV;
    private LinearLayout selectDLayout;
    private TextView selectDTv;
    private ImageView selectDPic;
    private ImageView selectDIV;
    private Button multiSelectBtn;
    /**
     * The page position, sent back as the position of every tap so the subscriber knows which
     * question was tapped.
     */
    private int mPageNumber;
    private DBQuestionBank questionBank;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.simulation_test_item, container, false);
        selectTypeTv= (TextView) rootView.findViewById(R.id.select_type_tv);
        questionTv= (TextView) rootView.findViewById(R.id.tv_question);
        questionView= (ImageView) rootView.findViewById(R.id.iv_question);

        selectATv= (TextView) rootView.findViewById(R.id.tv_selecta);
        selectALayout= (LinearLayout) rootView.findViewById(R.id.layout_selecta);
        selectAIV= (ImageView) rootView.findViewById(R.id.iv_selecta);
        selectAPic= (ImageView) rootView.findViewById(R.id.iv_selecta_pic);

        selectBTv= (TextView) rootView.findViewById(R.id.tv_selectb);
        selectBLayout= (LinearLayout) rootView.findViewById(R.id.layout_selectb);
        selectBIV= (ImageView) rootView.findViewById(R.id.iv_selectb);
        selectBPic= (ImageView) rootView.findViewById(R.id.iv_selectb_pic);

        selectCTv= (TextView) rootView.findViewById(R.id.tv_selectc);
        selectCLayout= (LinearLayout) rootView.findViewById(R.id.layout_selectc);
        selectCIV= (ImageView) rootView.findViewById(R.id.iv_selectc);
        selectCPic= (ImageView) rootView.findViewById(R.id.iv_selectc_pic);

        selectDTv= (TextView) rootView.findViewById(R.id.tv_selectd);
        selectDLayout= (LinearLayout) rootView.findViewById(R.id.layout_selectd);
        selectDIV= (ImageView) rootView.findViewById(R.id.iv_selectd);
        selectDPic= (ImageView) rootView.findViewById(R.id.iv_selectd_pic);

        multiSelectBtn = (Button)rootView.findViewById(R.id.btn_multiselect);

        multiSelectBtn.setOnClickListener(this);
        selectALayout.setOnClickListener(this);
        selectBLayout.setOnClickListener(this);
        selectCLayout.setOnClickListener(this);
        selectDLayout.setOnClickListener(this);
        // questionBank must already be set through setQuestionBank, since it is read here without
        // a check.
        setValue(questionBank);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // ExerciseObserverData reports one tap to the subscriber.
        ExerciseObserverData observerData = new ExerciseObserverData();
        observerData.setPosition(mPageNumber);
        Integer t = (Integer)v.getTag();
        // A view whose tag is 0 keeps 0; any other tag, including none, becomes 1, so the first
        // tap on an untagged view sends type 1.
        if(t!=null&&t==0){
            v.setTag(0);
        }else {
            v.setTag(1);
        }
        observerData.setType((Integer)v.getTag());

        // Options A to D send tags 1 to 4 and the submit button sends 5.
        switch (v.getId()){
            case R.id.layout_selecta:
                observerData.setTag(1);
                break;
            case R.id.layout_selectb:
                observerData.setTag(2);
                break;
            case R.id.layout_selectc:
                observerData.setTag(3);
                break;
            case R.id.layout_selectd:
                observerData.setTag(4);
                break;
            case R.id.btn_multiselect:
                // Submitting a multiple-choice question with nothing chosen shows a toast and
                // sends nothing.
                if(TextUtils.isEmpty(questionBank.getSelectAnswer())){
                    new Toastor(getActivity()).showToast("请选择答案再提交");
                    return;
                }
                observerData.setTag(5);
                break;
        }

        // This source emits the single event synchronously to the subscriber when subscribe is
        // called, so it is handled before onClick returns; it never calls onCompleted or onError.
        Observable<ExerciseObserverData> observable = Observable.create(new Observable.OnSubscribe<ExerciseObserverData>() {
            @Override
            public void call(Subscriber<? super ExerciseObserverData> subscriber) {
                subscriber.onNext(observerData);
            }
        });
        observable.subscribe(subscriber);
    }

    public void setSubscriber(Subscriber<ExerciseObserverData> subscriber){
        this.subscriber = subscriber;
    }

    private void setValue(DBQuestionBank questionBank){
        // Option D is hidden when it has neither text nor picture, which gives a three-option
        // question.
        if(TextUtils.isEmpty(questionBank.getAnswerd())&&TextUtils.isEmpty(questionBank.getAnswerdUrl())){
            selectDLayout.setVisibility(View.GONE);
        }else {
            selectDLayout.setVisibility(View.VISIBLE);
        }
        questionTv.setText(questionBank.getQuestion());
        // Pictures are loaded only for non-empty URLs; without one, the ImageView keeps what the
        // layout gives it.
        if(!TextUtils.isEmpty(questionBank.getQuestionPicUrl())){
            Picasso.with(getContext()).load(questionBank.getQuestionPicUrl()).into(questionView);
        }
        selectATv.setText(questionBank.getAnswera());
        if(!TextUtils.isEmpty(questionBank.getAnsweraUrl())){
            Picasso.with(getContext()).load(questionBank.getAnsweraUrl()).into(selectAPic);
        }
        selectBTv.setText(questionBank.getAnswerb());
        if(!TextUtils.isEmpty(questionBank.getAnswerbUrl())){
            Picasso.with(getContext()).load(questionBank.getAnswerbUrl()).into(selectBPic);
        }
        selectCTv.setText(questionBank.getAnswerc());
        if(!TextUtils.isEmpty(questionBank.getAnswercUrl())){
            Picasso.with(getContext()).load(questionBank.getAnswercUrl()).into(selectCPic);
        }
        selectDTv.setText(questionBank.getAnswerd());
        if(!TextUtils.isEmpty(questionBank.getAnswerdUrl())){
            Picasso.with(getContext()).load(questionBank.getAnswerdUrl()).into(selectDPic);
        }

        // All four letter icons are reset to the unselected image first, so only the options
        // chosen now get the selected image below.
        selectAIV.setImageResource(R.drawable.a);
        selectBIV.setImageResource(R.drawable.b);
        selectCIV.setImageResource(R.drawable.c);
        selectDIV.setImageResource(R.drawable.d);
        // Type "1" means single choice and hides the submit button; any other value shows the
        // multiple-choice label and the button.
        if(questionBank.getSelectType().equals("1")){
            selectTypeTv.setText("单选题");
            multiSelectBtn.setVisibility(View.GONE);
        }else {
            selectTypeTv.setText("多选题");
            multiSelectBtn.setVisibility(View.VISIBLE);
        }
        if(!StringUtils.isEmpty(questionBank.getSelectAnswer())){
            if(questionBank.getSelectType().equals("1")){

                // For single choice the stored answer must equal one letter exactly.
                if(questionBank.getSelectAnswer().equals("A")){

                    selectAIV.setImageResource(R.drawable.a_select);

                }else if(questionBank.getSelectAnswer().equals("B")){

                    selectBIV.setImageResource(R.drawable.b_select);

                }else if(questionBank.getSelectAnswer().equals("C")){

                    selectCIV.setImageResource(R.drawable.c_select);

                }else if(questionBank.getSelectAnswer().equals("D")){

                    selectDIV.setImageResource(R.drawable.d_select);

                }

            }else {
                // For multiple choice each letter is checked on its own: a stored answer of "AC"
                // marks A and C.
                if(questionBank.getSelectAnswer().contains("A")){

                    selectAIV.setImageResource(R.drawable.a_select);
                }
                if(questionBank.getSelectAnswer().contains("B")){

                    selectBIV.setImageResource(R.drawable.b_select);
                }
                if(questionBank.getSelectAnswer().contains("C")){

                    selectCIV.setImageResource(R.drawable.c_select);
                }
                if(questionBank.getSelectAnswer().contains("D")){

                    selectDIV.setImageResource(R.drawable.d_select);
                }
            }

        }

    }

    public void setQuestionBank(DBQuestionBank questionBank) {
        this.questionBank = questionBank;
    }

    public void setmPageNumber(int mPageNumber) {
        this.mPageNumber = mPageNumber;
    }
}
