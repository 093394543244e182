/*
 * Shows one question of a paged quiz: the question text and picture, up to four options with
 * optional pictures, the right answer and its analysis, and a list of comments loaded from
 * QuestionCommentService. Its owner must call setQuestionBank, setmPageNumber and setSubscriber
 * before the view is created, because onCreateView reads questionBank at once. Taps on the option
 * rows and on the submit button are not judged here. They are packed into an ExerciseObserverData
 * with this page's position and pushed to the shared subscriber.
 * ExerciseActivity.getExerciseModel() decides whether the right answer is shown and whether taps
 * are ignored.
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
import com.zalvizo.calapp.CalApplication;
import com.zalvizo.calapp.R;
import com.zalvizo.calapp.activity.ExerciseActivity;
import com.zalvizo.calapp.adapter.QuestionCommentAdapter;
import com.zalvizo.calapp.model.DBQuestionBank;
import com.zalvizo.calapp.observer.ExerciseObserverData;
import com.zalvizo.calapp.service.QuestionCommentService;
import com.zalvizo.calapp.service.response.QuestionCommentServiceResponse;
import com.zalvizo.calapp.service.vo.QuestionCommentVo;
import com.zalvizo.calapp.util.MD5Utils;
import com.zalvizo.calapp.util.StringUtils;
import com.zalvizo.calapp.view.ListViewForScrollView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ExerciseFragment extends Fragment implements View.OnClickListener {
    private TextView selectTypeTv;
    private TextView questionTv;
    private TextView selectATv;
    private TextView selectBTv;
    private TextView selectCTv;
    private TextView selectDTv;
    private TextView answerTv;
    private TextView answerAnalysisTv;

    /**
     * Shows the question picture, loaded only when the question has a picture URL.
     */
    private ImageView questionView;

    /**
     * The letter icons for options A to D. setValue resets them and then swaps them to show the
     * selected, right or wrong state.
     */
    private ImageView selectAIV;
    private ImageView selectBIV;
    private ImageView selectCIV;
    private ImageView selectDIV;

    /**
     * The optional pictures for options A to D.
     */
    private ImageView selectAPic;
    private ImageView selectBPic;
    private ImageView selectCPic;
    private ImageView selectDPic;

    private Button multiSelectBtn;

    /**
     * The row holding the right answer and its analysis. It starts hidden, and setValue decides
     * when to show it.
     */
    private LinearLayout answerAndFenxi;

    private LinearLayout selectALayout;
    private LinearLayout selectBLayout;
    private LinearLayout selectCLayout;
    private LinearLayout selectDLayout;

    private ListViewForScrollView listViewForScrollView;

    /**
     * The question shown on this page. It must be set before onCreateView, which reads it in
     * setValue and again in initQuestionComment.
     */
    private DBQuestionBank questionBank;
    /**
     * The receiver for every tap this page accepts. It is shared by all pages that the same
     * ExerciseFragmentAdapter creates.
     */
    private Subscriber<ExerciseObserverData> subscriber;

    /**
     * This page's position in the pager. It is sent with each tap so the receiver can tell which
     * question the tap belongs to.
     */
    private int mPageNumber;//当前第几页

    private QuestionCommentAdapter questionCommentAdapter;
    /**
     * Passed to QuestionCommentAdapter in onCreateView. initQuestionComment refills it in place
     * and then calls notifyDataSetChanged.
     */
    private List<QuestionCommentVo> questionCommentVos = new ArrayList<>();

    public void setSubscriber(Subscriber<ExerciseObserverData> subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.exercise_item_layout, container, false);

        selectTypeTv = (TextView) rootView.findViewById(R.id.select_type_tv);
        questionTv = (TextView) rootView.findViewById(R.id.tv_question);
        questionView = (ImageView) rootView.findViewById(R.id.iv_question);
        selectATv = (TextView) rootView.findViewById(R.id.tv_selecta);
        selectALayout = (LinearLayout) rootView.findViewById(R.id.layout_selecta);
        selectAIV = (ImageView) rootView.findViewById(R.id.iv_selecta);
        selectAPic = (ImageView) rootView.findViewById(R.id.iv_selecta_pic);
        selectBTv = (TextView) rootView.findViewById(R.id.tv_selectb);
        selectBLayout = (LinearLayout) rootView.findViewById(R.id.layout_selectb);
        selectBIV = (ImageView) rootView.findViewById(R.id.iv_selectb);
        selectBPic = (ImageView) rootView.findViewById(R.id.iv_selectb_pic);
        selectCTv = (TextView) rootView.findViewById(R.id.tv_selectc);
        selectCLayout = (LinearLayout) rootView.findViewById(R.id.layout_selectc);
        selectCIV = (ImageView) rootView.findViewById(R.id.iv_selectc);
        selectCPic = (ImageView) rootView.findViewById(R.id.iv_selectc_pic);
        selectDTv = (TextView) rootView.findViewById(R.id.tv_selectd);
        selectDLayout = (LinearLayout) rootView.findViewById(R.id.layout_selectd);
        selectDIV = (ImageView) rootView.findViewById(R.id.iv_selectd);
        selectDPic = (ImageView) rootView.findViewById(R.id.iv_selectd_pic);
        answerAndFenxi = (LinearLayout) rootView.findViewById(R.id.ll_answer_fenxi);
        answerAndFenxi.setVisibility(View.GONE);
        answerTv = (TextView) rootView.findViewById(R.id.tv_answer);
        answerAnalysisTv = (TextView) rootView.findViewById(R.id.tv_answer_analysis);
        multiSelectBtn = (Button) rootView.findViewById(R.id.btn_multiselect);
        listViewForScrollView = (ListViewForScrollView) rootView.findViewById(R.id.lv_question_comment);
        questionCommentAdapter = new QuestionCommentAdapter(questionCommentVos, getContext());
        listViewForScrollView.setAdapter(questionCommentAdapter);

        multiSelectBtn.setOnClickListener(this);
        selectALayout.setOnClickListener(this);
        selectBLayout.setOnClickListener(this);
        selectCLayout.setOnClickListener(this);
        selectDLayout.setOnClickListener(this);
        // setValue runs only after every view has been found, because it writes into all of them.
        // The comment request then starts, once the list adapter is attached.
        setValue(questionBank);
        initQuestionComment();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int model = ExerciseActivity.getExerciseModel();
        if (questionBank.getIsDo() || model == 2) return;

        final ExerciseObserverData observerData = new ExerciseObserverData();
        observerData.setPosition(mPageNumber);
        Object t = v.getTag();
        if (t != null && ((int) t == 0)) {
            v.setTag(0);
        } else {
            v.setTag(1);
        }
        observerData.setType((int) v.getTag());
        // selectType is parsed as an int, so a non-numeric value throws NumberFormatException.
        // setValue treats "1" as single choice.
        observerData.setSelectType(Integer.parseInt(questionBank.getSelectType()));
        // Tags 1 to 4 mean rows A to D, and tag 5 means the submit button. If submit is tapped
        // before any answer is stored on the question, a toast is shown and nothing is sent.
        switch (v.getId()) {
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
                if (TextUtils.isEmpty(questionBank.getSelectAnswer())) {
                    new Toastor(getActivity()).showToast("请选择答案再提交");
                    return;
                } else {
                    observerData.setTag(5);
                }
                break;
        }

        // The Observable only calls onNext and never completes, so the shared subscriber is not
        // ended and can take later taps from this page or others. No scheduler is given, so the
        // subscriber runs on the UI thread before onClick returns.
        Observable<ExerciseObserverData> observable = Observable.create(new Observable.OnSubscribe<ExerciseObserverData>() {
            @Override
            public void call(Subscriber<? super ExerciseObserverData> subscriber) {
                subscriber.onNext(observerData);
            }
        });
        observable.subscribe(subscriber);
    }


    /**
     * Fills the views from the question and sets the letter icons. Later setImageResource calls
     * overwrite earlier ones, so the order of the steps decides which state wins.
     */
    private void setValue(DBQuestionBank questionBank) {
        // Row D is hidden when option D has neither text nor picture, which lets a question have
        // only three options.
        if (TextUtils.isEmpty(questionBank.getAnswerd()) && TextUtils.isEmpty(questionBank.getAnswerdUrl())) {
            selectDLayout.setVisibility(View.GONE);
        } else {
            selectDLayout.setVisibility(View.VISIBLE);
        }
        questionTv.setText(questionBank.getQuestion());
        if (!TextUtils.isEmpty(questionBank.getQuestionPicUrl())) {
            Picasso.with(getContext()).load(questionBank.getQuestionPicUrl()).into(questionView);
        }

        selectATv.setText(questionBank.getAnswera());
        if (!TextUtils.isEmpty(questionBank.getAnsweraUrl())) {
            Picasso.with(getContext()).load(questionBank.getAnsweraUrl()).into(selectAPic);
        }
        selectBTv.setText(questionBank.getAnswerb());
        if (!TextUtils.isEmpty(questionBank.getAnswerbUrl())) {
            Picasso.with(getContext()).load(questionBank.getAnswerbUrl()).into(selectBPic);
        }
        selectCTv.setText(questionBank.getAnswerc());
        if (!TextUtils.isEmpty(questionBank.getAnswercUrl())) {
            Picasso.with(getContext()).load(questionBank.getAnswercUrl()).into(selectCPic);
        }
        selectDTv.setText(questionBank.getAnswerd());
        if (!TextUtils.isEmpty(questionBank.getAnswerdUrl())) {
            Picasso.with(getContext()).load(questionBank.getAnswerdUrl()).into(selectDPic);
        }
        answerTv.setText(questionBank.getRightAnswer());

        // Resets all four icons to plain letters, so no state from an earlier bind is left behind.
        selectAIV.setImageResource(R.drawable.a);
        selectBIV.setImageResource(R.drawable.b);
        selectCIV.setImageResource(R.drawable.c);
        selectDIV.setImageResource(R.drawable.d);
        // For a single-choice question a tap is the answer itself, so the submit button is hidden.
        // Any other type gets the button.
        if (questionBank.getSelectType().equals("1")) {
            selectTypeTv.setText("单选题");
            multiSelectBtn.setVisibility(View.GONE);
        } else {
            selectTypeTv.setText("多选题");
            multiSelectBtn.setVisibility(View.VISIBLE);
        }

        answerAnalysisTv.setText(questionBank.getAnswerAnalysis());


        int model = ExerciseActivity.getExerciseModel();

        // In every mode other than 1, the answer row is shown and each letter that appears in the
        // right answer is highlighted. For example, a right answer of "AC" highlights A and C.
        if (model == 1) {
            answerAndFenxi.setVisibility(View.GONE);
        } else {
            answerAndFenxi.setVisibility(View.VISIBLE);
            if (questionBank.getRightAnswer().contains("A")) {
                selectAIV.setImageResource(R.drawable.a_select);
            }
            if (questionBank.getRightAnswer().contains("B")) {
                selectBIV.setImageResource(R.drawable.b_select);
            }
            if (questionBank.getRightAnswer().contains("C")) {
                selectCIV.setImageResource(R.drawable.c_select);
            }
            if (questionBank.getRightAnswer().contains("D")) {
                selectDIV.setImageResource(R.drawable.d_select);
            }
        }


        // This runs only when an answer has been stored.
        if (!StringUtils.isEmpty(questionBank.getSelectAnswer())) {
            // For single choice, the right option is marked as right. If the stored answer is
            // wrong, the analysis is shown and the chosen option is marked as wrong. For example,
            // with right answer "B" and choice "D", B is marked right and D wrong.
            if (questionBank.getSelectType().equals("1")) {
                if (questionBank.getRightAnswer().equals("A")) {
                    selectAIV.setImageResource(R.drawable.select_right);
                } else if (questionBank.getRightAnswer().equals("B")) {
                    selectBIV.setImageResource(R.drawable.select_right);
                } else if (questionBank.getRightAnswer().equals("C")) {
                    selectCIV.setImageResource(R.drawable.select_right);
                } else if (questionBank.getRightAnswer().equals("D")) {
                    selectDIV.setImageResource(R.drawable.select_right);
                }
                if (!questionBank.getIsRight()) {
                    answerAndFenxi.setVisibility(View.VISIBLE);
                    if (questionBank.getSelectAnswer().equals("A")) {
                        selectAIV.setImageResource(R.drawable.select_error);
                    } else if (questionBank.getSelectAnswer().equals("B")) {
                        selectBIV.setImageResource(R.drawable.select_error);
                    } else if (questionBank.getSelectAnswer().equals("C")) {
                        selectCIV.setImageResource(R.drawable.select_error);
                    } else if (questionBank.getSelectAnswer().equals("D")) {
                        selectDIV.setImageResource(R.drawable.select_error);
                    }
                }
            } else {
                // For multiple choice, each chosen letter is highlighted, and the analysis appears
                // only once the question is marked done.
                if (questionBank.getSelectAnswer().contains("A")) {
                    selectAIV.setImageResource(R.drawable.a_select);
                }
                if (questionBank.getSelectAnswer().contains("B")) {
                    selectBIV.setImageResource(R.drawable.b_select);
                }
                if (questionBank.getSelectAnswer().contains("C")) {
                    selectCIV.setImageResource(R.drawable.c_select);
                }
                if (questionBank.getSelectAnswer().contains("D")) {
                    selectDIV.setImageResource(R.drawable.d_select);
                }
                if (questionBank.getIsDo()) {
                    answerAndFenxi.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Requests this question's comments. phone and key come from the DataKeeper, with "" when they
     * are missing, and the sign is the MD5 of phone followed by key.
     */
    private void initQuestionComment() {
        QuestionCommentService questionCommentService = CalApplication.sRetrofit.create(QuestionCommentService.class);
        Map<String, Object> map = new HashMap<>();
        String phone = CalApplication.getDataKeeper().get("username", "");
        String user_key = CalApplication.getDataKeeper().get("user_key", "");
        map.put("phone", phone);
        map.put("key", user_key);
        map.put("sign", MD5Utils.getMD5String(phone + user_key));
        map.put("questionId", questionBank.getId());
        questionCommentService.listComment(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<QuestionCommentServiceResponse>() {
                    @Override
                    public void call(QuestionCommentServiceResponse questionCommentServiceResponse) {
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<QuestionCommentServiceResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    // On a network error the comment list is left as it is.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(QuestionCommentServiceResponse questionCommentServiceResponse) {
                        if (questionCommentServiceResponse.isSuccess()) {
                            // Clearing before addAll means a repeated load replaces the comments
                            // instead of adding duplicates.
                            questionCommentVos.clear();
                            questionCommentVos.addAll(questionCommentServiceResponse.getData());
                            questionCommentAdapter.notifyDataSetChanged();
                        } else {
                            new Toastor(getActivity()).showSingletonToast(questionCommentServiceResponse.getInfo());
                        }
                    }
                });
    }

    public void setQuestionBank(DBQuestionBank questionBank) {
        this.questionBank = questionBank;
    }


    /**
     * Set by ExerciseFragmentAdapter to the page position before the fragment is shown.
     */
    public void setmPageNumber(int mPageNumber) {
        this.mPageNumber = mPageNumber;
    }

}
