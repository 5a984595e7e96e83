/*
 * Shows the signed-in user's medical insurance details: a header with identity, company, status,
 * paid months and a balance, over a list area with two tabs. onCreate wires the title bar's right
 * text to onClick, builds or recovers two MedicalInsuranceListFragment instances in one container
 * and shows the first. It then fires two independent requests with the login user id. Both replies
 * come back through one Handler and are told apart by message what: 2 for the balance,
 * WHAT_USER_INFO for the rest. Each reply fills its own views, so they can arrive in either order.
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
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.fragment.MedicalInsuranceListFragment;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MyMedicalInsuranceActivity
 * @Description: 个人-我的医保
 */
public class MyMedicalInsuranceActivity extends BaseCityActivity implements
        Handler.Callback, View.OnClickListener {

    /**
     * Message what for the user info reply; the balance reply uses the literal 2, so the two
     * values must stay distinct.
     */
    private static final int WHAT_USER_INFO = 0;

    @ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;

    @ViewInject(id = R.id.user_name_tv)
    private TextView userNameTv;
    @ViewInject(id = R.id.user_no_tv)
    private TextView userNoTv;
    @ViewInject(id = R.id.user_company_tv)
    private TextView userCompanyTv;
    @ViewInject(id = R.id.total_amount_tv)
    private TextView totalAmountTv;
    @ViewInject(id = R.id.month_number_tv)
    private TextView monthNumberTv;
    @ViewInject(id = R.id.status_tv)
    private TextView statusTv;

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
     * Created or recovered in initFragments; the constructor argument is 0 for the first tab and 1
     * for the second.
     */
    private MedicalInsuranceListFragment tab1Fragment;
    private MedicalInsuranceListFragment tab2Fragment;
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_medical_insurance);
        // Created before either request so both replies have a target.
        handler = new Handler(this);
        // Clicks on the title bar's right text go to onClick below, which opens the detail screen.
        titleBar.setRightTextClickListener(this);
        // Starts on the first tab: its label is red and, once initFragments has filled the list,
        // its fragment is the only one shown.
        updateTabColors(R.id.tab_1);
        this.initFragments();
        this.showFragment(tab1Fragment);
        // 请求总额
        requestHealthcare();
        // 请求用户信息
        requestUserInfo();
    }
    /**
     * @Method: initFragments
     * @Description: 初始化Fragments
     */
    private void initFragments() {
        // One fragment per tab, both in the same container. The fragments list is what
        // showFragment walks, so both must be added to it.
        // A recreated screen gets its fragments back from the fragment manager; they are taken up
        // again instead of adding a second set.
        Fragment restored = getFragmentManager().findFragmentByTag("tab1");
        // Only the "tab1" tag decides recovery; when it is found, the second fragment is looked up
        // by "tab2".
        tab1Fragment = restored != null ? (MedicalInsuranceListFragment) restored : new MedicalInsuranceListFragment(0);
        tab2Fragment = restored != null ? (MedicalInsuranceListFragment) getFragmentManager().findFragmentByTag("tab2") : new MedicalInsuranceListFragment(1);
        fragments.add(tab1Fragment);
        fragments.add(tab2Fragment);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (restored == null) {
            ft.add(R.id.list_fragment, tab1Fragment, "tab1");
            ft.add(R.id.list_fragment, tab2Fragment, "tab2");
            ft.commit();
        }
    }

    /**
     * @Method: showFragment
     * @Description: 显示Fragment
     */
    public void showFragment(Fragment fragment) {
        // Compares by identity: the argument is shown and every other listed fragment is hidden,
        // in one transaction.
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
     * @Method: onChangeTab
     * @Description: 切换tab页
     */
    public void onChangeTab(View view) {
        // Bound by ViewInject to both tab layouts. Colors always update, but a transaction is
        // committed only when the target fragment is hidden, so tapping the current tab commits
        // nothing.
        switch (view.getId()) {
            case R.id.tab_1:
                updateTabColors(R.id.tab_1);
                if (tab1Fragment.isHidden()) {
                    showFragment(tab1Fragment);
                }
                break;
            case R.id.tab_2:
                updateTabColors(R.id.tab_2);
                if (tab2Fragment.isHidden()) {
                    showFragment(tab2Fragment);
                }
                break;
        }
    }

    /**
     * @Method: updateTabColors
     * @Description: 切换tab页切换其他的红色
     */
    private void updateTabColors(int id) {
        // Red marks the chosen tab and dark gray the other; any other id changes nothing.
        switch (id) {
            case R.id.tab_1:
                tab1Tv.setTextColor(getResources().getColor(R.color.red_text_color));
                tab2Tv.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
                break;
            case R.id.tab_2:
                tab1Tv.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
                tab2Tv.setTextColor(getResources().getColor(R.color.red_text_color));
                break;
        }
    }

    /**
     * Asks for identity and status data for the login user; the reply comes back as message
     * WHAT_USER_INFO.
     */
    private void requestUserInfo() {

        Map<String, String> data = new HashMap<String, String>();
        data.put("userId", app.getLoginUserId());

        List<Map<String, String>> params = CommonUtils.toSingleEntryMaps(data);

        RequestData requestData = CommonUtils.createRequestWithNewId("M0122",
                new Gson().toJson(params));

        Map<String, String> maps = new HashMap<String, String>();
        maps.put("key", "");
        maps.put("data", new Gson().toJson(requestData));

        ServerRequest request = new ServerRequest(this, "", maps, handler, WHAT_USER_INFO,
                AppConstants.MODE_ONE, true, "获取数据...");
        request.send();
    }

    /**
     * Asks for the balance; the single map is wrapped in a list directly instead of through
     * CommonUtils.toSingleEntryMaps. The reply comes back as message what 2.
     */
    private void requestHealthcare() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", app.getLoginUserId());
        List<Map<String, String>> keyValues = new ArrayList<Map<String, String>>();
        keyValues.add(map);
        RequestData requestData = CommonUtils.createRequestWithNewId(
                "M0101", new Gson().toJson(keyValues));
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("key", "");
        maps.put("data", new Gson().toJson(requestData));
        ServerRequest request = new ServerRequest(this, "", maps, handler,
                2,
                AppConstants.MODE_ONE, false, "请稍后...");
        request.send();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Cast without a check; every message on this handler must carry an ApiResult.
        ApiResult result = (ApiResult) msg.obj;
        switch (msg.what) {
            // A result code of "0000" parses the body; any other code shows the server's message
            // in a 2-second toast.
            case WHAT_USER_INFO:
                if ("0000".equals(result.getResultCode())) {
                    String strData = result.getResultData().toString();
                    // An empty body or the literal text "null" leaves the header untouched.
                    if (!TextUtils.isEmpty(strData) && !"null".equals(strData)) {

                        try {
                            // All five keys are read before any view is set, so one missing key
                            // throws and leaves every view unchanged.
                            JSONObject jsonObject = new JSONObject(strData);
                            String name = jsonObject.getString("userName");
                            String no = jsonObject.getString("socialSecurityId");
                            String company = jsonObject.getString("company");
                            String status = jsonObject.getString("careState");
                            String number = jsonObject.getString("payMonthSum");
                            userNameTv.setText(name);
                            // 社保 编码
                            userNoTv.setText(getString(R.string.medical_insurance_hint, no));
                            userCompanyTv.setText(company);
                            statusTv.setText(status);
                            // 缴费月数
                            monthNumberTv.setText(getString(R.string.month_number_hint, number));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    BaseToast.showToastNotRepeat(this, result.getResultMessage(), 2000);
                }
                break;
            // Balance reply; a code other than "0000" is ignored silently, with no toast.
            case 2:
                if ("0000".equals(result.getResultCode())) {
                    String strResultData = result.getResultData().toString();
                    // A missing key yields "" instead of throwing, and that empty text is still
                    // passed to formatNumber.
                    String money = JSONUtils.getString(strResultData, "healthcareOver", "");
                    try {
                        String resultText = getString(R.string.money_hint,
                                ViewUtil.formatNumber(money, 2));
                        SpannableString ss = new SpannableString(resultText);
                        int length = resultText.length();
                        // Every character except the last is doubled in size; for a 7-character
                        // text, indices 0 to 5 are enlarged.
                        ss.setSpan(new RelativeSizeSpan(2f), 0, length - 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        totalAmountTv.setText(ss);
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                }
                break;
        }
        // Returning false passes the message on to the Handler's own handleMessage, which does
        // nothing here.
        return false;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_function_text_1:
                startActivity(new Intent(this, MySocietyInsuranceDetailActivity.class));
                break;
            default:
                break;
        }
    }

}
