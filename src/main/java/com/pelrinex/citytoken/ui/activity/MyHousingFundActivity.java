/*
 * Shows the signed-in user's housing fund summary above a list area with three tabs. onCreate
 * highlights the first tab, builds or recovers three HousingFundFragment instances in one
 * container and shows the first. It then sends one server request keyed by the login user id. The
 * reply comes back through the Handler built on this activity, and handleMessage fills the header
 * text views from its JSON. Tab clicks bound by ViewInject call onChangeTab, which recolors the
 * tab labels and shows one fragment while hiding the other two through the shared fragments list.
 */
package com.pelrinex.citytoken.ui.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ViewUtil;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.HousingFundEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.fragment.HousingFundFragment;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MyHousingFundActivity
 * @Description: 个人-我的公积金
 */
public class MyHousingFundActivity extends BaseCityActivity implements
        Handler.Callback {

    private static final int TAB_ALL_INDEX = 0;
    private static final int TAB_1_INDEX = 1;
    private static final int PAGE_SIZE = 10;


    /**
     * Header action; its click opens GjjHomeActivity and finishes this screen, so pressing back
     * there does not return here.
     */
    @ViewInject(id = R.id.right_function_text_1)
    private TextView gjjHomeButton;

    /**
     * 用户信息
     */
    @ViewInject(id = R.id.user_name_tv)
    private TextView userNameTv; //名字
    @ViewInject(id = R.id.user_company_tv)
    private TextView userCompanyTv;//所在公司
    @ViewInject(id = R.id.total_amount_tv)
    private TextView totalAmountTv;//总额
    @ViewInject(id = R.id.last_mount_tv)
    private TextView lastMountTv;
    @ViewInject(id = R.id.mount_amount_tv)
    private TextView mountAmountTv;//缴交金额
    @ViewInject(id = R.id.fund_status_tv)
    private TextView fundStatusTv;//公积金状态

    @ViewInject(id = R.id.tab_all, listenerName = "onClick", methodName = "onChangeTab")
    private LinearLayout tabAll;
    @ViewInject(id = R.id.tab_all_bg)
    private View tabAllBg;
    @ViewInject(id = R.id.tab_all_tv)
    private TextView tabAllTv;
    @ViewInject(id = R.id.tab_1, listenerName = "onClick", methodName = "onChangeTab")
    private LinearLayout tab1;
    @ViewInject(id = R.id.tab_1_bg)
    private View tab1Bg;
    @ViewInject(id = R.id.tab_1_tv)
    private TextView tab1Tv;
    @ViewInject(id = R.id.tab_2, listenerName = "onClick", methodName = "onChangeTab")
    private LinearLayout tab2;
    @ViewInject(id = R.id.tab_2_bg)
    private View tab2Bg;
    @ViewInject(id = R.id.tab_2_tv)
    private TextView tab2Tv;

    /**
     * Tab fragments, created or recovered in initFragments and switched by showFragment through
     * the fragments list.
     */
    private HousingFundFragment allFragment;
    private HousingFundFragment tab1Fragment;
    private HousingFundFragment tab2Fragment;
    /**
     * Holds the three tab fragments in tab order; showFragment walks it, so it must be filled
     * before any show call.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private Handler handler;

    private ArrayList<HousingFundEntity> allEntities = new ArrayList<HousingFundEntity>();
    private ArrayList<HousingFundEntity> tab1Entities = new ArrayList<HousingFundEntity>();
    private ArrayList<HousingFundEntity> tab2Entities = new ArrayList<HousingFundEntity>();

    private String defaultText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_housing_fund);
        // The handler must exist before requestHousingFund runs, since ServerRequest is given it
        // to deliver the reply to handleMessage.
        handler = new Handler(this);
        gjjHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyHousingFundActivity.this, GjjHomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Initial state: the all tab label is red, and its fragment is the only one left visible
        // by the next two calls.
        updateTabColors(R.id.tab_all);
        // Must run before showFragment, which only hides and shows what is already in the
        // fragments list.
        initFragments();
        showFragment(allFragment);
        requestHousingFund();
    }
    private void initFragments() {
        // A recreated screen gets its fragments back from the fragment manager; they are taken up
        // again instead of adding a second set.
        Fragment restored = getFragmentManager().findFragmentByTag("all");
        // Only the "all" tag decides recovery; when it is found, the other two are looked up under
        // their own tags.
        allFragment = restored != null ? (HousingFundFragment) restored : new HousingFundFragment("0");
        tab1Fragment = restored != null ? (HousingFundFragment) getFragmentManager().findFragmentByTag("tab1") : new HousingFundFragment("1");
        tab2Fragment = restored != null ? (HousingFundFragment) getFragmentManager().findFragmentByTag("tab2") : new HousingFundFragment("2");
        // On recreation the list is rebuilt from the recovered instances, so it holds the
        // fragments the manager already has.
        fragments.add(allFragment);
        fragments.add(tab1Fragment);
        fragments.add(tab2Fragment);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (restored == null) {
            ft.add(R.id.list_fragment, allFragment, "all");
            ft.add(R.id.list_fragment, tab1Fragment, "tab1");
            ft.add(R.id.list_fragment, tab2Fragment, "tab2");
            // Transactions commit in order, so the show and hide transaction from onCreate applies
            // after these three are added.
            ft.commit();
        }
    }
    /**
     * Compares by identity: the matching entry is shown and every other entry is hidden, all in
     * one transaction. A fragment that is not in the list leaves all three hidden.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for (Fragment frag : fragments) {
            if (frag == fragment) {
                ft.show(fragment);
            } else {
                ft.hide(frag);
            }
        }
        ft.commit();
    }
    /**
     * Called through the ViewInject onClick binding of the three tab layouts; any other id falls
     * through the switch with no change.
     */
    public void onChangeTab(View view) {
        switch (view.getId()) {
            case R.id.tab_all:
                updateTabColors(R.id.tab_all);
                showFragment(allFragment);
                break;
            case R.id.tab_1:
                updateTabColors(R.id.tab_1);
                showFragment(tab1Fragment);
                break;
            case R.id.tab_2:
                updateTabColors(R.id.tab_2);
                showFragment(tab2Fragment);
                break;
        }
    }
    /**
     * The chosen label turns red and the other two dark gray; an id outside the three tabs changes
     * no color.
     */
    private void updateTabColors(int id){
        switch (id){
            case R.id.tab_all:
                tabAllTv.setTextColor(getResources().getColor(R.color.red_text_color));
                tab1Tv.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
                tab2Tv.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
                break;
            case R.id.tab_1:
                tabAllTv.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
                tab1Tv.setTextColor(getResources().getColor(R.color.red_text_color));
                tab2Tv.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
                break;
            case R.id.tab_2:
                tabAllTv.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
                tab1Tv.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
                tab2Tv.setTextColor(getResources().getColor(R.color.red_text_color));
                break;
        }
    }
    /**
     * Sends a request whose only field is the login user id; the reply arrives as message what 0.
     */
    private void requestHousingFund() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("userId", app.getLoginUserId());

        // CommonUtils turns the map into a list of maps, which Gson serializes as the request
        // parameter array.
        List<Map<String, String>> params = CommonUtils.toSingleEntryMaps(data);

        RequestData requestData = CommonUtils.createRequestWithNewId("M0306",
                new Gson().toJson(params));

        // The outer form has an empty key and the whole RequestData as a JSON string under data.
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("key", "");
        maps.put("data", new Gson().toJson(requestData));

        ServerRequest request = new ServerRequest(this, "", maps, handler, 0,
                AppConstants.MODE_ONE, false, "");
        request.send();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj is cast without a check, so every message on this handler must carry an
        // ApiResult.
        ApiResult result = (ApiResult) msg.obj;
        // A result code of "0000" takes the parse branch; any other code shows the server's result
        // message as a 2-second toast.
        if ("0000".equals(result.getResultCode())) {
            String strData = result.getResultData().toString();
            // An empty body or the literal text "null" leaves the header as laid out.
            if(!TextUtils.isEmpty(strData)&&!"null".equals(strData)){
                try {
                    switch (msg.what){
                        case 0:
                            // getString throws for a missing key, and all six keys are read before
                            // any view is set, so one absent field leaves the whole header
                            // unchanged via the catch below.
                            JSONObject jsonObject = new JSONObject(strData);
                            // The name comes from the app's login data, not from the reply.
                            String name = app.getUserName();
                            String company = jsonObject.getString("company");
                            String accumuOver = jsonObject.getString("accumuOver");
                            String monthName = jsonObject.getString("monthName");
                            String monthAccumu = jsonObject.getString("monthAccumu");
                            String state = jsonObject.getString("state");
                            String monthNum = jsonObject.getString("monthNum");

                            userNameTv.setText(name);
                            userCompanyTv.setText(company);
                            // An empty total shows "---" instead of a formatted amount.
                            if (accumuOver.equals("")) {
                                totalAmountTv.setText("---");
                            } else {
                                String resultText = getString(R.string.money_hint,
                                        ViewUtil.formatNumber(accumuOver, 2));
                                SpannableString ss = new SpannableString(resultText);
                                int length = resultText.length();
                                // Enlarges every character except the last to twice the size; for
                                // a 9-character text, indices 0 to 7 are doubled and the 9th keeps
                                // the normal size.
                                ss.setSpan(new RelativeSizeSpan(2f), 0, length - 1,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                totalAmountTv.setText(ss);
                            }
                            // The label is fixed text; the monthly amount below is set as plain
                            // text without the size span.
                            lastMountTv.setText("月缴额");
                            if(monthAccumu.equals("")){
                                mountAmountTv.setText("---");
                            } else {
                                String monthAmountText = getString(R.string.money_hint,
                                        ViewUtil.formatNumber(monthAccumu, 2));
                                mountAmountTv.setText(monthAmountText);
                            }
                            // An empty state shows "---"; otherwise the server text is shown as
                            // is.
                            if(state.equals("")){
                                fundStatusTv.setText("---");
                            }else {
                                fundStatusTv.setText(state);
                            }
                            break;
                    }

                } catch (JSONException e) {
                    // Parse failures are only logged; the views keep whatever they showed.
                    e.printStackTrace();
                }
            }

        } else {
            BaseToast.showToastNotRepeat(this, result.getResultMessage(), 2000);
        }
        // Returning false lets the Handler pass the message on to its own handleMessage, which
        // does nothing here.
        return false;
    }

}
