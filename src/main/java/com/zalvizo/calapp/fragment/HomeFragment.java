/*
 * Home screen fragment that shows an image banner, a grid of practice entries and four subject
 * sections, with only the section matching the chosen subject type visible. onActivityCreated
 * calls initView to look up views through the host activity and wire clicks, then registers with
 * EventBus; onDestroyView unregisters. Every grid or section tap passes a login check, then an
 * unlock check, and only then reaches toLearnModelActivity, which turns an entry position into
 * Intent extras for LearnModelActivity. A login started here returns with request code 102, which
 * posts a LoginMessage and runs checkStatus to ask the server whether the user is unlocked.
 */
package com.zalvizo.calapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.litesuits.common.assist.Toastor;
import com.zalvizo.calapp.CalApplication;
import com.zalvizo.calapp.R;
import com.zalvizo.calapp.activity.AboutUsActivity;
import com.zalvizo.calapp.activity.LearnModelActivity;
import com.zalvizo.calapp.activity.LoginActivity;
import com.zalvizo.calapp.activity.OralActivity;
import com.zalvizo.calapp.activity.SimulationTestActivity;
import com.zalvizo.calapp.adapter.ModelTypeAdapter;
import com.zalvizo.calapp.bean.Model;
import com.zalvizo.calapp.bean.event.LoginMessage;
import com.zalvizo.calapp.bean.event.SelectSubjectMessage;
import com.zalvizo.calapp.service.CustomerService;
import com.zalvizo.calapp.service.response.Head;
import com.zalvizo.calapp.util.Constants;
import com.zalvizo.calapp.util.MD5Utils;
import com.zalvizo.calapp.view.LocalImageHolderView;
import com.zalvizo.calapp.view.ModelTypeGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Serves as click listener for the banner pages and for every section row; onClick tells the rows
 * apart by view id, so one instance handles them all.
 */
public class HomeFragment extends Fragment implements OnItemClickListener, View.OnClickListener {
    private static String TAG = HomeFragment.class.getName();

    private ConvenientBanner convenientBanner;//顶部广告栏控件
    private ArrayList<Integer> localImages = new ArrayList<>();//顶部广告栏需要的资源id值

    /**
     * Grid of practice types; its item positions are passed unchanged to toLearnModelActivity,
     * where cases 0 to 12 give each one its extras.
     */
    private ModelTypeGridView modelTypeGridView;
    /**
     * 标题
     */
    private TextView homeTitle;
    /**
     * caac科目布局
     */
    private LinearLayout homeCaac;
    /**
     * faa科目布局
     */
    private LinearLayout homeFaa;
    /**
     * 签派科目布局
     */
    private LinearLayout homeQp;

    /**
     * Container of the flight licence section, shown only when the subject type is 1004.
     */
    private LinearLayout homeLicense;

    /**
     * 签派、执照科目入口
     */
    private RelativeLayout txLayout;
    /**
     * Each row field from here down is filled in initView with this fragment as its click
     * listener; routing goes by view id in onClick, not by field.
     */
    private RelativeLayout jtgzLayout;
    private RelativeLayout rlFlightRegulation;
    private RelativeLayout rlFlightPrinciple;
    private RelativeLayout rlAircraftPower;
    private RelativeLayout rlAircraftSystem;
    private RelativeLayout rlAirPilot;
    private RelativeLayout rlAviationWeather;
    private RelativeLayout rlHumanFactor;
    private RelativeLayout rlLnstrElectric;
    private RelativeLayout jjfzccxLayout;
    private RelativeLayout dhLayout;
    private RelativeLayout hkqLayout;
    private RelativeLayout qxxLayout;
    private RelativeLayout hkgzLayout;
    private RelativeLayout qpLayout;
    private RelativeLayout qpExamLayout;
    /**
     * FAA部分
     */
    private RelativeLayout generalLayout;
    private RelativeLayout airframeLayout;
    private RelativeLayout powerplantLayout;
    /**
     * 执照考试
     */
    private RelativeLayout licenseExamLayout;
    /**
     * 口试考试
     */
    private RelativeLayout oralExamLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view itself; no views
        // are looked up here, initView does that later through the activity.
        View view = inflater.inflate(R.layout.home_fragment_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before register, so that a SelectSubjectMessage delivered right after
        // registering finds homeTitle and the section layouts already set.
        initView();
        //注册eventbus
        EventBus.getDefault().register(this);
    }

    /**
     * Puts content into the arguments Bundle under the key "args"; the framework keeps fragment
     * arguments across recreation, unlike constructor parameters.
     */
    public static HomeFragment newInstance(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("args", content);
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.setArguments(bundle);
        return homeFragment;
    }

    /**
     * Looks up every view through getActivity().findViewById, which searches the whole activity
     * hierarchy, so it needs this fragment's layout already attached and each id to be unique in
     * the activity.
     */
    private void initView() {
        convenientBanner = (ConvenientBanner) getActivity().findViewById(R.id.ad_banner);
        // The list survives a recreated view because it is a field, so banner0 is added only once.
        if (localImages.size() < 1) {
            localImages.add(R.drawable.banner0);
        }

        //本地加载
        convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
            @Override
            public LocalImageHolderView createHolder() {
                return new LocalImageHolderView();
            }
        }, localImages)
                //设置两个点图片作为翻页指示器
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator,
                        R.drawable.ic_page_indicator_focused})
                .setOnItemClickListener(this);

        modelTypeGridView = (ModelTypeGridView) getActivity().findViewById(R.id.lv_model_type);
        modelTypeGridView.setFocusable(false);
        // Model.getAllModel() supplies the grid items, and their order fixes which position, and
        // so which case in toLearnModelActivity, each grid cell gets.
        ModelTypeAdapter modelTypeAdapter = new ModelTypeAdapter(Model.getAllModel(), getContext());
        modelTypeGridView.setAdapter(modelTypeAdapter);
        modelTypeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The order of checks matters: login first, then unlock. Only the login branch uses
            // startActivityForResult with 102, so only it comes back through onActivityResult; the
            // unlock branch gets no callback. onClick repeats the same gate, so a change to one
            // should go to both.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "点击了" + position);
                if (!Constants.isLogin()) {
                    new Toastor(getActivity()).showToast("请先登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 102);
                } else if (!Constants.isUnlock()) {
                    new Toastor(getActivity()).showToast("请先解锁题库");
                    Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                    startActivity(intent);
                } else {
                    // exerciseType is 0 here, but every case from 0 to 12 writes its own
                    // chapter_type over it; a grid position above 12 would fall to the default and
                    // keep chapter_type 0 with no name extra.
                    toLearnModelActivity(position, 0);
                }
            }
        });
        //各科目布局
        homeCaac = (LinearLayout) getActivity().findViewById(R.id.home_caac);
        homeFaa = (LinearLayout) getActivity().findViewById(R.id.home_faa);
        homeQp = (LinearLayout) getActivity().findViewById(R.id.home_qp);
        homeLicense = (LinearLayout) getActivity().findViewById(R.id.home_flight_license);

        //faa
        generalLayout = (RelativeLayout) getActivity().findViewById(R.id.rl_general);
        generalLayout.setOnClickListener(this);
        airframeLayout = (RelativeLayout) getActivity().findViewById(R.id.rl_airframe);
        airframeLayout.setOnClickListener(this);
        powerplantLayout = (RelativeLayout) getActivity().findViewById(R.id.rl_powerplant);
        powerplantLayout.setOnClickListener(this);

        //--------------签派区域--------------
        hkgzLayout = (RelativeLayout) getActivity().findViewById(R.id.rl_hkgz);
        hkgzLayout.setOnClickListener(this);
        qxxLayout = (RelativeLayout) getActivity().findViewById(R.id.rl_qxx);
        qxxLayout.setOnClickListener(this);
        dhLayout = (RelativeLayout) getActivity().findViewById(R.id.rl_dh);
        dhLayout.setOnClickListener(this);
        hkqLayout = (RelativeLayout) getActivity().findViewById(R.id.rl_hkq);
        hkqLayout.setOnClickListener(this);
        txLayout = (RelativeLayout) getActivity().findViewById(R.id.rl_tx);
        txLayout.setOnClickListener(this);
        jtgzLayout = (RelativeLayout) getActivity().findViewById(R.id.rl_jtgz);
        jtgzLayout.setOnClickListener(this);
        jjfzccxLayout = (RelativeLayout) getActivity().findViewById(R.id.rl_jjfzccx);
        jjfzccxLayout.setOnClickListener(this);
        qpLayout = (RelativeLayout) getActivity().findViewById(R.id.rl_qpsjyy);
        qpLayout.setOnClickListener(this);
        //签派模拟口试
        oralExamLayout = (RelativeLayout) getActivity().findViewById(R.id.rl_oral_exam);
        oralExamLayout.setOnClickListener(this);
        qpExamLayout = (RelativeLayout) getActivity().findViewById(R.id.rl_qp_exam);
        qpExamLayout.setOnClickListener(this);

        //执照---------航空知识区
        rlFlightRegulation = (RelativeLayout) getActivity().findViewById(R.id.rl_flight_regulation);
        rlFlightRegulation.setOnClickListener(this);
        rlFlightPrinciple = (RelativeLayout) getActivity().findViewById(R.id.rl_flight_principle);
        rlFlightPrinciple.setOnClickListener(this);
        rlAircraftPower = (RelativeLayout) getActivity().findViewById(R.id.rl_aircraft_power);
        rlAircraftPower.setOnClickListener(this);
        rlAircraftSystem = (RelativeLayout) getActivity().findViewById(R.id.rl_aircraft_system);
        rlAircraftSystem.setOnClickListener(this);
        rlAirPilot = (RelativeLayout) getActivity().findViewById(R.id.rl_air_pilot);
        rlAirPilot.setOnClickListener(this);
        rlAviationWeather = (RelativeLayout) getActivity().findViewById(R.id.rl_aviation_weather);
        rlAviationWeather.setOnClickListener(this);
        rlHumanFactor = (RelativeLayout) getActivity().findViewById(R.id.rl_human_factor);
        rlHumanFactor.setOnClickListener(this);
        rlLnstrElectric = (RelativeLayout) getActivity().findViewById(R.id.rl_lnstr_electric);
        rlLnstrElectric.setOnClickListener(this);
        //执照---------执照考试区
        licenseExamLayout = (RelativeLayout) getActivity().findViewById(R.id.rl_flight_license_exam);
        licenseExamLayout.setOnClickListener(this);


        //首页标题
        homeTitle = (TextView) getActivity().findViewById(R.id.tv_home_title);
        // The stored subject type decides which section shows when the view is built; with no
        // stored value it falls back to 1001, so a first start shows CAAC. A value outside 1001 to
        // 1004 matches no case and leaves title and visibility as the layout defines them.
        switch (CalApplication.getDataKeeper().getInt("subject_type", 1001)) {

            case 1001:
                homeTitle.setText("CAAC");
                homeCaac.setVisibility(View.VISIBLE);
                homeFaa.setVisibility(View.GONE);
                homeQp.setVisibility(View.GONE);
                homeLicense.setVisibility(View.GONE);
                break;
            case 1002:
                homeTitle.setText("FAA");
                homeCaac.setVisibility(View.GONE);
                homeFaa.setVisibility(View.VISIBLE);
                homeQp.setVisibility(View.GONE);
                homeLicense.setVisibility(View.GONE);
                break;
            case 1003:
                homeTitle.setText("签派");
                homeCaac.setVisibility(View.GONE);
                homeFaa.setVisibility(View.GONE);
                homeQp.setVisibility(View.VISIBLE);
                homeLicense.setVisibility(View.GONE);
                break;
            case 1004:
                homeTitle.setText("飞行执照");
                homeCaac.setVisibility(View.GONE);
                homeFaa.setVisibility(View.GONE);
                homeQp.setVisibility(View.GONE);
                homeLicense.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * onResume and onPause bracket auto paging, so the banner only turns pages while the fragment
     * is resumed; 5000 is the paging interval in milliseconds for this banner library.
     */
    @Override
    public void onResume() {
        super.onResume();
        //开始自动翻页
        convenientBanner.startTurning(5000);
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        convenientBanner.stopTurning();
    }


    /**
     * Banner page clicks only log the page index and start nothing.
     */
    @Override
    public void onItemClick(int position) {
        Log.d(TAG, "点击了" + position);
    }

    /**
     * Rows run through the same login and unlock gate as the grid before any screen opens; a
     * logged-out tap on any row, even the two exam rows, opens login instead.
     */
    @Override
    public void onClick(View v) {
        if (!Constants.isLogin()) {
            new Toastor(getActivity()).showToast("请先登录");
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, 102);
        } else if (!Constants.isUnlock()) {
            new Toastor(getActivity()).showToast("请先解锁题库");
            Intent intent = new Intent(getActivity(), AboutUsActivity.class);
            startActivity(intent);
        } else {
            // Each row maps to a position and a default chapter type for toLearnModelActivity. For
            // example, rl_general gives (30, 1002001): case 30 only adds a name, so chapter_type
            // stays 1002001. rl_hkgz gives (40, 1003001), and case 40 writes the same 1003001
            // again.
            switch (v.getId()) {
                case R.id.rl_general:
                    toLearnModelActivity(30, 1002001);
                    break;
                case R.id.rl_airframe:
                    toLearnModelActivity(31, 1002002);
                    break;
                case R.id.rl_powerplant:
                    toLearnModelActivity(32, 1002003);
                    break;
                case R.id.rl_hkgz:
                    toLearnModelActivity(40, 1003001);
                    break;
                case R.id.rl_qxx:
                    toLearnModelActivity(41, 1003002);
                    break;
                case R.id.rl_dh:
                    toLearnModelActivity(42, 1003003);
                    break;
                case R.id.rl_hkq:
                    toLearnModelActivity(43, 1003004);
                    break;
                case R.id.rl_tx:
                    toLearnModelActivity(44, 1003005);
                    break;
                case R.id.rl_jtgz:
                    toLearnModelActivity(45, 1003006);
                    break;
                case R.id.rl_jjfzccx:
                    toLearnModelActivity(46, 1003007);
                    break;
                case R.id.rl_qpsjyy:
                    toLearnModelActivity(47, 1003008);
                    break;
                case R.id.rl_flight_regulation:
                    toLearnModelActivity(48, 1004001);
                    break;
                case R.id.rl_flight_principle:
                    toLearnModelActivity(49, 1004002);
                    break;
                case R.id.rl_aircraft_power:
                    toLearnModelActivity(50, 1004003);
                    break;
                case R.id.rl_aircraft_system:
                    toLearnModelActivity(51, 1004004);
                    break;
                case R.id.rl_air_pilot:
                    toLearnModelActivity(52, 1004005);
                    break;
                case R.id.rl_aviation_weather:
                    toLearnModelActivity(53, 1004006);
                    break;
                case R.id.rl_human_factor:
                    toLearnModelActivity(54, 1004007);
                    break;
                case R.id.rl_lnstr_electric:
                    toLearnModelActivity(55, 1004008);
                    break;
                // The oral exam and simulation test rows skip toLearnModelActivity and open their
                // own screens with no extras.
                case R.id.rl_oral_exam:
                    Intent intentToOral = new Intent(getActivity(), OralActivity.class);
                    startActivity(intentToOral);
                    break;
                case R.id.rl_qp_exam:
                    Intent intent = new Intent(getActivity(), SimulationTestActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 进入练习模块
     *
     * @param position     入口位置
     * @param exerciseType 默认章节类型
     */
    private void toLearnModelActivity(int position, int exerciseType) {
        // Builds the LearnModelActivity Intent; it is launched whatever position arrives, even one
        // no case matches.
        Intent intent = new Intent(getActivity(), LearnModelActivity.class);
        // Sets exerciseType as chapter_type first; most cases below call putExtra with the same
        // key, and a later put replaces the earlier value, so the case's value wins.
        intent.putExtra("chapter_type", exerciseType);
        // Grid positions 0 to 12 set their own chapter_type and name; position 3, for example,
        // ends with chapter_type 1001006, model_type 100103 and the R.string.m6 name. Only some
        // grid cases add model_type, so the target sees it for those alone.
        switch (position) {
            case 0:
                intent.putExtra("chapter_type", 1001003);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.m3));
                break;
            case 1:
                intent.putExtra("chapter_type", 1001004);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.m4));
                break;
            case 2:
                intent.putExtra("chapter_type", 1001005);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.m5));
                break;
            case 3:
                intent.putExtra("chapter_type", 1001006);
                intent.putExtra("model_type", 100103);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.m6));
                break;
            case 4:
                intent.putExtra("chapter_type", 1001008);
                intent.putExtra("model_type", 100103);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.m8));
                break;
            case 5:
                intent.putExtra("chapter_type", 1001009);
                intent.putExtra("model_type", 100103);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.m9));
                break;
            case 6:
                intent.putExtra("chapter_type", 1001010);
                intent.putExtra("model_type", 100103);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.m10));
                break;
            case 7:
                intent.putExtra("chapter_type", 1001011);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.m11));
                break;
            case 8:
                intent.putExtra("chapter_type", 1001012);
                intent.putExtra("model_type", 100103);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.m12));
                break;
            case 9:
                intent.putExtra("model_type", 100103);
                intent.putExtra("chapter_type", 1001013);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.m13));
                break;
            case 10:
                intent.putExtra("chapter_type", 1001014);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.m14));
                break;
            case 11:
                intent.putExtra("model_type", 100103);
                intent.putExtra("chapter_type", 1001015);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.m15));
                break;
            case 12:
                intent.putExtra("model_type", 100103);
                intent.putExtra("chapter_type", 1001016);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.m16));
                break;


            //faa
            case 30:
                // The FAA cases add only a name, so chapter_type keeps the exerciseType onClick
                // passed: 1002001, 1002002 or 1002003.
                intent.putExtra("exercise_type_name", getResources().getString(R.string.faa_general));
                break;
            case 31:
                intent.putExtra("exercise_type_name", getResources().getString(R.string.faa_airframe));
                break;
            case 32:
                intent.putExtra("exercise_type_name", getResources().getString(R.string.faa_powerplant));
                break;

            //签派

            case 40:
                // The dispatch and licence cases put the same chapter_type that onClick already
                // passes as exerciseType, so the result matches the default either way.
                intent.putExtra("chapter_type", 1003001);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.qp_hkgz));
                break;
            case 41:
                intent.putExtra("chapter_type", 1003002);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.qp_qxx));
                break;
            case 42:
                intent.putExtra("chapter_type", 1003003);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.qp_dh));
                break;
            case 43:
                intent.putExtra("chapter_type", 1003004);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.qp_hkq));
                break;
            case 44:
                intent.putExtra("chapter_type", 1003005);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.qp_tx));
                break;
            case 45:
                intent.putExtra("chapter_type", 1003006);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.qp_jtgz));
                break;
            case 46:
                intent.putExtra("chapter_type", 1003007);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.qp_fzccx));
                break;
            case 47:
                intent.putExtra("chapter_type", 1003008);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.qp_sjyy));
                break;


            case 48:
                intent.putExtra("chapter_type", 1004001);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.license_flight_regulation));
                break;
            case 49:
                intent.putExtra("chapter_type", 1004002);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.license_flight_principle));
                break;
            case 50:
                intent.putExtra("chapter_type", 1004003);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.license_aircraft_power));
                break;
            case 51:
                intent.putExtra("chapter_type", 1004004);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.license_aircraft_system));
                break;
            case 52:
                intent.putExtra("chapter_type", 1004005);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.license_air_pilot));
                break;
            case 53:
                intent.putExtra("chapter_type", 1004006);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.license_aviation_weather));
                break;
            case 54:
                intent.putExtra("chapter_type", 1004007);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.license_human_factor));
                break;
            case 55:
                intent.putExtra("chapter_type", 1004008);
                intent.putExtra("exercise_type_name", getResources().getString(R.string.license_lnstr_electric));
                break;
            // An unknown position leaves chapter_type as exerciseType and adds no
            // exercise_type_name.
            default:
                break;
        }
        // Started through the activity with no request code, so nothing comes back to this
        // fragment when the learning screen closes.
        getActivity().startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register in onActivityCreated; EventBus throws if the same subscriber
        // registers twice, so each new view lifetime needs this unregister first.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Delivered on the main thread because it changes views. It repeats the switch in initView for
     * the new type but stores nothing, so after the view is rebuilt initView reads the stored
     * subject type again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectSubjectMessage(SelectSubjectMessage message) {
        switch (message.getType()) {
            case 1001:
                homeTitle.setText("CAAC");
                homeCaac.setVisibility(View.VISIBLE);
                homeFaa.setVisibility(View.GONE);
                homeQp.setVisibility(View.GONE);
                homeLicense.setVisibility(View.GONE);
                break;
            case 1002:
                homeTitle.setText("FAA");
                homeCaac.setVisibility(View.GONE);
                homeFaa.setVisibility(View.VISIBLE);
                homeQp.setVisibility(View.GONE);
                homeLicense.setVisibility(View.GONE);
                break;
            case 1003:
                homeTitle.setText("签派");
                homeCaac.setVisibility(View.GONE);
                homeFaa.setVisibility(View.GONE);
                homeQp.setVisibility(View.VISIBLE);
                homeLicense.setVisibility(View.GONE);
                break;
            case 1004:
                homeTitle.setText("飞行执照");
                homeCaac.setVisibility(View.GONE);
                homeFaa.setVisibility(View.GONE);
                homeQp.setVisibility(View.GONE);
                homeLicense.setVisibility(View.VISIBLE);
                break;
            // An unknown type leaves title and sections as they were.
            default:
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs both the OK result and request code 102, the code used only for the login launches
        // in this class, so a cancelled login does nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 102) {
            LoginMessage loginMessage = new LoginMessage();
            loginMessage.setLogin(true);
            // Posts a LoginMessage with login set to true to whatever subscribes to it (this class
            // subscribes only to SelectSubjectMessage), then asks the server for the unlock
            // status.
            EventBus.getDefault().post(loginMessage);
            checkStatus();
        }
    }

    /**
     * 验证用户是否解锁题库了
     */
    private void checkStatus() {
        // Runs only if the login check passes; otherwise no request is made and the stored unlock
        // flag stays as it was.
        if (Constants.isLogin()) {
            CustomerService customerService = CalApplication.sRetrofit.create(CustomerService.class);
            Map<String, String> map = new HashMap<>();
            String userName = CalApplication.getDataKeeper().get("username", "");
            String userKey = CalApplication.getDataKeeper().get("user_key", "");
            Object customerId = CalApplication.getDataKeeper().get("customer_id");
            map.put("phone", userName);
            map.put("key", userKey);
            // The sign is the MD5 of the stored username followed directly by the user key, with
            // no separator; for a username "a" and key "b" it is the MD5 of "ab".
            map.put("sign", MD5Utils.getMD5String(userName + userKey));
            map.put("customerid", customerId.toString());
            // The request is subscribed on a new thread, and results are moved to the main thread
            // before subscribe, because onNext shows a Toastor and changes login state.
            customerService.checkstatus(map).subscribeOn(Schedulers.newThread()).
                    observeOn(Schedulers.io())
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
                            // A failed request is only logged; is_unlock is left unchanged and the
                            // user sees no message.
                            com.litesuits.android.log.Log.d("A", e.toString());
                        }

                        @Override
                        public void onNext(Head result) {
                            // A successful reply stores is_unlock as true, which the unlock check
                            // on later taps is expected to read.
                            if (result.isSuccess()) {
                                CalApplication.getDataKeeper().put("is_unlock", true);
                            } else {
                                switch (result.getCode()) {
                                    // Code 4011 shows an account-disabled toast and calls
                                    // Constants.logout(), so the next tap is sent back to login.
                                    case 4011:
                                        new Toastor(getActivity()).showToast("您的账号被禁用，请联系客服");
                                        Constants.logout();
                                        break;
                                    // Code 4013 also stores is_unlock as true, the same as a
                                    // successful reply.
                                    case 4013:
                                        CalApplication.getDataKeeper().put("is_unlock", true);
                                        break;
                                    // Any other failure code changes no stored state.
                                    default:
                                        break;
                                }
                            }
                        }
                    });
        }
    }
}
