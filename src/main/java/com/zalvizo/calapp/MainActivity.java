/*
 * Hosts a four-tab bottom navigation bar that swaps fragments inside the layFrame container, and
 * starts the app's startup data work when it is created. onCreate builds the bar, fills the
 * fragment list, places the first fragment, and only then registers this activity as the tab
 * listener. It then runs four steps: it syncs oral records against the server by stored version,
 * loads short words from an asset file on a background thread, seeds fixed exam-list rows, and
 * checks the logged-in account's status. Flags kept in the app's DataKeeper ("initialize",
 * "init_exam_list", "is_frst_start", "oral_version") let the one-time steps skip on later launches
 * or resume from where they left off.
 */
package com.zalvizo.calapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.litesuits.common.assist.Toastor;
import com.zalvizo.calapp.activity.BaseActivity;
import com.zalvizo.calapp.activity.GuideActivity;
import com.zalvizo.calapp.db.DBHelper;
import com.zalvizo.calapp.fragment.CircleFragment;
import com.zalvizo.calapp.fragment.HomeFragment;
import com.zalvizo.calapp.fragment.MineFragment;
import com.zalvizo.calapp.fragment.SnFragment;
import com.zalvizo.calapp.model.DBExamList;
import com.zalvizo.calapp.model.DBOral;
import com.zalvizo.calapp.model.DBShortWords;
import com.zalvizo.calapp.service.CustomerService;
import com.zalvizo.calapp.service.QuestionBankService;
import com.zalvizo.calapp.service.response.Head;
import com.zalvizo.calapp.service.response.OralResponse;
import com.zalvizo.calapp.util.Constants;
import com.zalvizo.calapp.util.MD5Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Tab switching never destroys fragments: leaving a tab hides its fragment and entering a tab
 * shows or adds one, so each tab keeps its view state while the activity lives.
 */
public class MainActivity extends BaseActivity implements BottomNavigationBar.OnTabSelectedListener {
    private static final String TAG = MainActivity.class.getName();

    /**
     * Index in this list equals the tab position in the bar. It starts as an empty list rather
     * than null, so getFragments can append to it directly.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationBar bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
        //fixed固定数量需铺满
        //shifting底部导航栏
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        //背景模式。有ripple和static两种，static导航UI无动画过渡，ripple有动画
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        // Only the active tab takes this colour; the mode and background style above keep all four
        // items laid out at a fixed width with no animated background.
        bottomNavigationBar.setActiveColor(R.color.home_bottom_color);
        //配置bottomNavigationBar
        bottomNavigationBar
                .addItem(new BottomNavigationItem(R.mipmap.home_default, "首页"))
                .addItem(new BottomNavigationItem(R.mipmap.sn, "SN"))
                .addItem(new BottomNavigationItem(R.mipmap.jiwuquan_default, "民航圈"))
                .addItem(new BottomNavigationItem(R.mipmap.mine_default, "我的"))
                .setFirstSelectedPosition(0)
                .initialise();
        //获取Fragment
        fragments = getFragments();
        //设置默认tab
        setDefaultFragment();
        // The listener is registered after initialise() and setDefaultFragment(), so tab 0's
        // fragment comes from the replace in setDefaultFragment rather than from onTabSelected.
        bottomNavigationBar.setTabSelectedListener(this);

        // The two network checks return at once and finish asynchronously, and the short-words
        // load runs on its own thread. initExamList does its database writes synchronously on the
        // main thread.
        checkOralVersion();
        checkShortWords();
        initExamList();
        checkStatus();

        // The default false means a fresh install opens the guide screen. toGuide stores true, so
        // the guide shows once.
        boolean st = CalApplication.getDataKeeper().get("is_frst_start", false);
        if (!st) {
            toGuide();
        }

    }

    //从assets初始化数据库简写
    private void checkShortWords() {
        // The flag becomes 1 only after a non-empty list has been handed to the database. A failed
        // or empty parse leaves it unset, so the load is tried again on the next launch.
        int isInitialize = CalApplication.getDataKeeper().getInt("initialize", 0);
        if (isInitialize != 1) {
            // A plain thread keeps the asset read, the JSON parse and the bulk insert off the main
            // thread. It is not tied to the activity, so it keeps running if the activity is
            // closed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream inputStream = CalApplication.getContext().getAssets().open("short.txt");
                        // The whole file is read in one call into a buffer sized by available(),
                        // then decoded as UTF-8.
                        int length = inputStream.available();
                        byte[] buffer = new byte[length];
                        inputStream.read(buffer);
                        inputStream.close();
                        String courseStr = new String(buffer, "UTF-8");

                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();
                        JsonElement element = parser.parse(courseStr);
                        // The top level of the file must be a JSON array. Any other shape throws
                        // here and lands in the catch, which leaves the flag unset.
                        JsonArray array = element.getAsJsonArray();
                        Iterator<JsonElement> iterator = array.iterator();
                        // Ids are given in file order starting at 1, so the third array element
                        // gets id 3, whatever the file itself holds.
                        long i = 1;
                        List<DBShortWords> shortWordses = new ArrayList<>();
                        while (iterator.hasNext()) {
                            JsonElement element1 = iterator.next();
                            // Each array element is turned back into JSON text and mapped by Gson
                            // onto DBShortWords field by field.
                            courseStr = element1.toString();

                            DBShortWords shortWords = gson.fromJson(courseStr, DBShortWords.class);
                            shortWords.setId(i++);
                            shortWordses.add(shortWords);
                        }

                        if (shortWordses.size() > 0) {
                            DBHelper.getInstance(CalApplication.getContext()).insertAllShortWords(shortWordses);
                            CalApplication.getDataKeeper().putInt("initialize", 1);
                        }

                    } catch (Exception e) {
                      // Every exception from reading, parsing or inserting ends here. Only a log
                      // line is written, and the "initialize" flag stays unset.
                      Log.d(TAG, "初始化简写成功");
                    }
                }

            }).start();
        }
    }

    /**
     * The order of these adds sets the tab positions 0 to 3, matching the order of the addItem
     * calls in onCreate. The method appends to the existing list, so a second call would add four
     * more entries.
     */
    private List<Fragment> getFragments() {
        fragments.add(HomeFragment.newInstance("home"));
        fragments.add(SnFragment.newInstance("sn"));
        fragments.add(CircleFragment.newInstance("circle"));
        fragments.add(MineFragment.newInstance("mine"));
        return fragments;
    }

    private void setDefaultFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Tab 0 is put in with replace. Other tabs are later added alongside it and shown or
        // hidden, so tab 0 is never removed when switching.
        transaction.replace(R.id.layFrame, fragments.get(0));
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onTabSelected(int position) {
        if (fragments != null) {
            // Positions past the list are ignored, so a bar with more items than fragments does
            // not throw.
            if (position < fragments.size()) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment fragment = fragments.get(position);
                // The first visit to a tab adds its fragment to layFrame. Later visits only show
                // the existing instance, so it is not recreated.
                if (fragment.isAdded()) {
                    transaction.show(fragment);
                } else {
                    transaction.add(R.id.layFrame, fragment);
                }
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onTabUnselected(int position) {
        if (fragments != null) {
            if (position < fragments.size()) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment fragment = fragments.get(position);
                // Hiding the tab being left, together with showing the new one in onTabSelected,
                // keeps a single fragment visible at a time.
                transaction.hide(fragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onTabReselected(int position) {

    }

    /**
     * Sends the locally stored version (the string "0" when none is stored) and gets back a list
     * of changed oral records. The changes are applied to the local database on an io thread. The
     * new version is then saved on the main thread, so it is stored only after the database work
     * has run.
     */
    private void checkOralVersion() {
        QuestionBankService questionBankService = CalApplication.sRetrofit.create(QuestionBankService.class);

        String oral_version = CalApplication.getDataKeeper().get("oral_version", "0");

        questionBankService.checkOralVersion(oral_version)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<OralResponse>() {
                    @Override
                    public void call(OralResponse o) {
                        List<DBOral> questionBankList = o.getData();
                        for (DBOral oral : questionBankList) {
                            // The record's modifyType chooses the database call: 1 inserts, 2
                            // updates, 3 deletes, and any other value is skipped.
                            switch (oral.getModifyType()) {
                                case 1:
                                    DBHelper.getInstance(getApplicationContext()).insertOral(oral);
                                    break;

                                case 2:
                                    DBHelper.getInstance(getApplicationContext()).updateOral(oral);
                                    break;

                                case 3:
                                    DBHelper.getInstance(getApplicationContext()).deleteOral(oral);
                                    break;

                                default:
                            }
                        }

                        Log.d(TAG, o.toString());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OralResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, e.toString());
                    }

                    @Override
                    public void onNext(OralResponse oralResponse) {
                        Log.d(TAG, oralResponse.toString());
                        List<DBOral> oralList = oralResponse.getData();

                        // A null or empty list leaves the stored version unchanged, so the next
                        // check sends the same version again.
                        if (oralList != null && oralList.size() > 0) {
                            // The last record's version becomes the stored one. If the server
                            // returns records with versions 5, 6 and 7 in that order, "7" is saved
                            // and sent on the next launch, so the server's ordering decides this
                            // value.
                            DBOral oral = oralList.get(oralList.size() - 1);
                            CalApplication.getDataKeeper().put("oral_version", "" + oral.getVersion());
                        }
                    }
                });

    }

    /**
     * Seeds a fixed set of exam-list rows once, guarded by "init_exam_list". Because every write
     * is an insert-or-replace keyed by id, a run that stops partway can safely be repeated on a
     * later launch.
     */
    private void initExamList() {
        boolean isInit = CalApplication.getDataKeeper().get("init_exam_list", false);
        if (!isInit) {
            // One object is reused for every row. Every field is set again before each write, so
            // no values carry over from the row before.
            DBExamList examList = new DBExamList();
            examList.setId(1L);
            examList.setSubject(1001);
            examList.setModel(100103);
            examList.setChapter(1001003);
            examList.setExamNum(82);
            examList.setExamTime(99);
            examList.setPassScore(70);
            DBHelper.getInstance(getApplicationContext()).insertOrReplaceExamList(examList);

            // Ids jump from 1 to 3; the seeded ids are 1 and 3 through 19, eighteen rows in all.
            examList.setId(3L);
            examList.setSubject(1001);
            examList.setModel(100101);
            examList.setChapter(1001004);
            examList.setExamNum(80);
            examList.setExamTime(96);
            examList.setPassScore(70);
            DBHelper.getInstance(getApplicationContext()).insertOrReplaceExamList(examList);

            examList.setId(4L);
            examList.setSubject(1001);
            examList.setModel(100102);
            examList.setChapter(1001004);
            examList.setExamNum(28);
            examList.setExamTime(34);
            examList.setPassScore(70);
            DBHelper.getInstance(getApplicationContext()).insertOrReplaceExamList(examList);

            examList.setId(5L);
            examList.setSubject(1001);
            examList.setModel(100101);
            examList.setChapter(1001005);
            examList.setExamNum(58);
            examList.setExamTime(70);
            examList.setPassScore(70);
            DBHelper.getInstance(getApplicationContext()).insertOrReplaceExamList(examList);


            examList.setId(6L);
            examList.setSubject(1001);
            examList.setModel(100102);
            examList.setChapter(1001005);
            examList.setExamNum(22);
            examList.setExamTime(27);
            examList.setPassScore(70);
            DBHelper.getInstance(getApplicationContext()).insertOrReplaceExamList(examList);


            examList.setId(7L);
            examList.setSubject(1001);
            examList.setModel(100103);
            examList.setChapter(1001006);
            examList.setExamNum(74);
            examList.setExamTime(89);
            examList.setPassScore(70);
            DBHelper.getInstance(getApplicationContext()).insertOrReplaceExamList(examList);


            examList.setId(8L);
            examList.setSubject(1001);
            examList.setModel(100103);
            examList.setChapter(1001008);
            examList.setExamNum(46);
            examList.setExamTime(56);
            examList.setPassScore(70);
            DBHelper.getInstance(getApplicationContext()).insertOrReplaceExamList(examList);


            examList.setId(9L);
            examList.setSubject(1001);
            examList.setModel(100103);
            examList.setChapter(1001009);
            examList.setExamNum(20);
            examList.setExamTime(24);
            examList.setPassScore(70);
            DBHelper.getInstance(getApplicationContext()).insertOrReplaceExamList(examList);


            examList.setId(10L);
            examList.setSubject(1001);
            examList.setModel(100103);
            examList.setChapter(1001010);
            examList.setExamNum(28);
            examList.setExamTime(34);
            examList.setPassScore(70);
            DBHelper.getInstance(getApplicationContext()).insertOrReplaceExamList(examList);

            examList.setId(11L);
            examList.setSubject(1001);
            examList.setModel(100101);
            examList.setChapter(1001011);
            examList.setExamNum(148);
            examList.setExamTime(178);
            examList.setPassScore(70);
            DBHelper.getInstance(getApplicationContext()).insertOrReplaceExamList(examList);


            examList.setId(12L);
            examList.setSubject(1001);
            examList.setModel(100102);
            examList.setChapter(1001011);
            examList.setExamNum(148);
            examList.setExamTime(178);
            examList.setPassScore(70);
            DBHelper.getInstance(getApplicationContext()).insertOrReplaceExamList(examList);


            examList.setId(13L);
            examList.setSubject(1001);
            examList.setModel(100101);
            examList.setChapter(1001014);
            examList.setExamNum(94);
            examList.setExamTime(113);
            examList.setPassScore(70);
            DBHelper.getInstance(getApplicationContext()).insertOrReplaceExamList(examList);


            examList.setId(14L);
            examList.setSubject(1001);
            examList.setModel(100102);
            examList.setChapter(1001014);
            examList.setExamNum(26);
            examList.setExamTime(32);
            examList.setPassScore(70);
            DBHelper.getInstance(getApplicationContext()).insertOrReplaceExamList(examList);

            examList.setId(15L);
            examList.setSubject(1001);
            examList.setModel(100103);
            examList.setChapter(1001016);
            examList.setExamNum(20);
            examList.setExamTime(24);
            examList.setPassScore(70);
            DBHelper.getInstance(getApplicationContext()).insertOrReplaceExamList(examList);

            // From here the rows belong to subjects 1002 and 1003, and each has an exam time of
            // 120.
            examList.setId(16L);
            examList.setSubject(1002);
            examList.setModel(100201);
            examList.setChapter(1002001);
            examList.setExamNum(60);
            examList.setExamTime(120);
            examList.setPassScore(70);
            DBHelper.getInstance(getApplicationContext()).insertOrReplaceExamList(examList);


            examList.setId(17L);
            examList.setSubject(1002);
            examList.setModel(100201);
            examList.setChapter(1002002);
            examList.setExamNum(100);
            examList.setExamTime(120);
            examList.setPassScore(70);
            DBHelper.getInstance(getApplicationContext()).insertOrReplaceExamList(examList);


            examList.setId(18L);
            examList.setSubject(1002);
            examList.setModel(100201);
            examList.setChapter(1002003);
            examList.setExamNum(100);
            examList.setExamTime(120);
            examList.setPassScore(70);
            DBHelper.getInstance(getApplicationContext()).insertOrReplaceExamList(examList);

            examList.setId(19L);
            examList.setSubject(1003);
            examList.setModel(100301);
            examList.setChapter(1003001);
            examList.setExamNum(100);
            examList.setExamTime(120);
            examList.setPassScore(70);
            DBHelper.getInstance(getApplicationContext()).insertOrReplaceExamList(examList);

            // This is set only after the last write, so an exception partway through leaves the
            // flag false and every row is seeded again next time.
            CalApplication.getDataKeeper().put("init_exam_list", true);
        }
    }

    private void checkStatus() {
        // Runs only for a logged-in user. The credentials read below are expected to be stored
        // while logged in.
        if (Constants.isLogin()) {
            CustomerService customerService = CalApplication.sRetrofit.create(CustomerService.class);
            Map<String, String> map = new HashMap<>();
            String phone = CalApplication.getDataKeeper().get("username", "");
            String key = CalApplication.getDataKeeper().get("user_key", "");
            // This is read with no default, and toString is called on it below, so "customer_id"
            // must hold a value whenever Constants.isLogin() is true.
            Object id = CalApplication.getDataKeeper().get("customer_id");
            map.put("phone", phone);
            map.put("key", key);
            // The signature is the MD5 of phone followed by key; for phone "p" and key "k" the
            // string hashed is "pk".
            map.put("sign", MD5Utils.getMD5String(phone + key));
            map.put("customerid", id.toString());
            customerService.checkstatus(map)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(Schedulers.io())
                    .doOnNext(new Action1<Head>() {
                        @Override
                        public void call(Head head) {

                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Head>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            com.litesuits.android.log.Log.d("A", e.toString());
                        }

                        @Override
                        public void onNext(Head head) {
                            // A successful reply or code 4013 sets "is_unlock" to true. Code 4011
                            // shows a toast saying the account is disabled and logs the user out.
                            // Any other code changes nothing, and network errors are only logged.
                            if (head.isSuccess()) {
                                CalApplication.getDataKeeper().put("is_unlock", true);
                            } else {
                                switch (head.getCode()) {
                                    //账号被禁用
                                    case 4011:
                                        Toastor toastor = new Toastor(getApplicationContext());
                                        toastor.showToast("您的账号被禁用，请联系客服");
                                        Constants.logout();
                                        break;
                                    case 4013:
                                        CalApplication.getDataKeeper().put("is_unlock", true);
                                        break;
                                }
                            }

                        }
                    });
        }
    }

    /**
     * The flag is stored straight after starting the guide, so even if the guide is left early it
     * will not open again on the next launch.
     */
    private void toGuide() {
        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
        CalApplication.getDataKeeper().put("is_frst_start", true);
    }
}
