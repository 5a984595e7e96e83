/*
 * Lists the logged-in user's enrolment applications in three tabs by state: "0" pending payment,
 * "1" paid and "2" expired. onCreate wires the views and sends a single request. handleMessage
 * parses the reply, sorts each entry into a tab by its state, and rebuilds the pager adapter, or
 * shows the empty view when no tabs were built. The inner adapter reads the shared typeInfos list
 * for its page count, titles and fragments, so that list has to be filled before an adapter is
 * set.
 */
package com.pelrinex.citytoken.ui.activity.Shaoniangong;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.entity.ApplyInfo;
import com.pelrinex.citytoken.entity.ApplyTypeInfo;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.fragment.MyApplyFragment;
import com.pelrinex.citytoken.ui.widget.SlidingTabLayout;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the Handler callback for the request reply and the click listener for the title
 * bar's right image.
 */
public class MyApplyActivity extends FragmentActivity implements Handler.Callback, View.OnClickListener {
    private TitleBar titleBar;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private TextView emptyView;
    /**
     * Holds one entry per tab. It is read by ApplyPagerAdapter, and when it is empty after a reply
     * the empty view is shown instead of the pager.
     */
    private ArrayList<ApplyTypeInfo> typeInfos =new ArrayList<ApplyTypeInfo>();;
    private ApplyPagerAdapter pagerAdapter;
    /**
     * Supplies the login user id for the request.
     */
    public CityTokenApplication application = CityTokenApplication.getInstance();
    protected Handler handler;
    /**
     * Set true after every reply, whatever its outcome; the title bar click only resets it to
     * false.
     */
    private boolean loaded = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myapply);
        // Passed to ServerRequest so the reply reaches handleMessage on the main thread.
        handler = new Handler(this);
        titleBar =  (TitleBar) findViewById(R.id.title_bar);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tab);
        viewPager = (ViewPager) findViewById(R.id.work_knowledge_viewpager);
        emptyView = (TextView)findViewById(R.id.nodata);
        titleBar.setRightImage1ClickListener(this);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.red_text_color));
        tabLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // Tabs are built only in handleMessage once the reply arrives; until then the pager has no
        // adapter.
        requestApplies();
    }

    /**
     * Appends the three fixed tabs, without any application lists, to typeInfos and binds a new
     * adapter. typeInfos is not cleared first.
     */
    private void setupTabs() {
        ApplyTypeInfo typeInfo1 = new ApplyTypeInfo();
        typeInfo1.setTypeName("待付款");
        typeInfo1.setTypeState("0");
        ApplyTypeInfo typeInfo2 = new ApplyTypeInfo();
        typeInfo2.setTypeName("已付款");
        typeInfo2.setTypeState("1");
        ApplyTypeInfo typeInfo3 = new ApplyTypeInfo();
        typeInfo3.setTypeName("已失效");
        typeInfo3.setTypeState("2");
        typeInfos.add(typeInfo1);
        typeInfos.add(typeInfo2);
        typeInfos.add(typeInfo3);
        pagerAdapter = new ApplyPagerAdapter(getSupportFragmentManager(),this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public boolean handleMessage(Message message) {
        // The reply object is an ApiResult; the only what value handled is 16.
        ApiResult result = (ApiResult) message.obj;
        switch (message.what){
            case 16:
                // Only a "0000" result whose data is non-empty, not "null" and not "[]" rebuilds
                // the tabs. Any other reply leaves typeInfos as it was.
                if ("0000".equals(result.getResultCode())) {
                    String dataStr = result.getResultData().toString();
                    if (!TextUtils.isEmpty(dataStr) && !"null".equals(dataStr)&& !"[]".equals(dataStr)){
                        // The list is cleared before parsing. If parsing then fails, typeInfos
                        // stays empty and the empty view is shown.
                        typeInfos.clear();
                        ApplyTypeInfo typeInfo1 = new ApplyTypeInfo();
                        typeInfo1.setTypeName("待付款");
                        typeInfo1.setTypeState("0");
                        ApplyTypeInfo typeInfo2 = new ApplyTypeInfo();
                        typeInfo2.setTypeName("已付款");
                        typeInfo2.setTypeState("1");
                        ApplyTypeInfo typeInfo3 = new ApplyTypeInfo();
                        typeInfo3.setTypeName("已失效");
                        typeInfo3.setTypeState("2");
                        ArrayList<ApplyInfo> applys1 = new ArrayList<ApplyInfo>();
                        ArrayList<ApplyInfo> applys2 = new ArrayList<ApplyInfo>();
                        ArrayList<ApplyInfo> applys3 = new ArrayList<ApplyInfo>();
                        try {
                            JSONObject jsonObject = new JSONObject(dataStr);
                            // getString throws when "list" is missing, and the outer catch then
                            // leaves typeInfos empty.
                            String list = jsonObject.getString("list");
                            // An empty, "null" or "[]" list adds no tabs, so typeInfos stays empty
                            // and the empty view is shown.
                            if (!TextUtils.isEmpty(list) && !"null".equals(list)&& !"[]".equals(list)){
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
                                for (int i = 0;i<jsonArray.length();i++){
                                    JSONObject applyObject = jsonArray.getJSONObject(i);
                                    ApplyInfo applyInfo = new ApplyInfo();
                                    // Every field is required. An entry missing any key is
                                    // skipped; the other entries are still shown.
                                    try {
                                        applyInfo.setEnrollId(applyObject.getString("enrollId"));
                                        applyInfo.setBianhao(applyObject.getString("enrolNo"));
                                        applyInfo.setName(applyObject.getString("name"));
                                        applyInfo.setShijian(applyObject.getString("enrolTime"));
                                        applyInfo.setBanji(applyObject.getString("className"));
                                        applyInfo.setJigou(applyObject.getString("organName"));
                                        applyInfo.setState(applyObject.getString("state"));
                                        applyInfo.setIdcard(applyObject.getString("idcard"));
                                        applyInfo.setSchool(applyObject.getString("school"));
                                        applyInfo.setGrade(applyObject.getString("grade"));
                                        applyInfo.setParentName(applyObject.getString("parentName"));
                                        applyInfo.setMobilePhone(applyObject.getString("mobilePhone"));
                                        applyInfo.setOrganId(applyObject.getString("organId"));
                                        applyInfo.setClassId(applyObject.getString("classId"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        continue;
                                    }
                                    // Entries whose state is not "0", "1" or "2" are dropped from
                                    // all tabs. For example, an entry with state "3" appears
                                    // nowhere.
                                    if ("0".equals(applyInfo.getState())){
                                        applys1.add(applyInfo);
                                    }else if ("1".equals(applyInfo.getState())){
                                        applys2.add(applyInfo);
                                    }else if ("2".equals(applyInfo.getState())){
                                        applys3.add(applyInfo);
                                    }
                                }
                                // Once the list parses, all three tabs are added even when some of
                                // their lists are empty, so a successful reply always gives
                                // exactly three tabs.
                                typeInfo1.setApplys(applys1);
                                typeInfo2.setApplys(applys2);
                                typeInfo3.setApplys(applys3);
                                typeInfos.add(typeInfo1);
                                typeInfos.add(typeInfo2);
                                typeInfos.add(typeInfo3);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // When typeInfos is empty, only the empty view is shown; any earlier adapter stays
                // attached to the pager.
                if (typeInfos.size() == 0){
                    emptyView.setVisibility(View.VISIBLE);
                }else {
                    emptyView.setVisibility(View.GONE);
                    // A fresh adapter is created each time so the pager reads the rebuilt
                    // typeInfos for its count and pages.
                    pagerAdapter = new ApplyPagerAdapter(getSupportFragmentManager(),this);
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setViewPager(viewPager);
                    // Every page change callback here has an empty body.
                    tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                }
                loaded = true;
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_function_image_1:
                // The flag is only cleared; no new request is sent.
                if (loaded){
                    loaded = false;
                }
                break;
        }
    }

    /**
     * Positions index typeInfos directly, so the adapter stays consistent only while the list it
     * counts is the one its pages read.
     */
    public  class ApplyPagerAdapter extends FragmentPagerAdapter {

        private Context context;

        public ApplyPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its tab's state and the list of applications parsed for it.
            return new MyApplyFragment(typeInfos.get(position).getTypeState(), typeInfos.get(position).getApplys());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = typeInfos.get(position).getTypeName();
            // Titles longer than six characters are cut to their first six and followed by "...".
            // For example, an eight-character name becomes six characters plus "...". The three
            // current names are short enough to pass unchanged.
            if (title.length() > 6) {
                title = title.substring(0, 6) + "...";
            }
            return title;
        }

        @Override
        public int getCount() {
            return typeInfos.size();
        }
    }

    /**
     * Requests page 1 with a page size of 10 and an empty type for the logged-in user, under
     * request code "M0610". The map is converted with CommonUtils.toSingleEntryMaps and Gson
     * before it is sent.
     */
    private void requestApplies() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "");
        map.put("userId", application.getLoginUserId());
        map.put("pageSize", "10");
        map.put("pageNo", "1");
        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(map);

        RequestData requestData = CommonUtils.createRequestWithNewId("M0610", new Gson().toJson(list));
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "");
        params.put("data", new Gson().toJson(requestData));
        // The reply is posted to handler with what 16, the only case handleMessage handles.
        ServerRequest request = new ServerRequest(MyApplyActivity.this ,"", params, handler,
                16, AppConstants.MODE_ONE, true,
                "获取数据...");
        request.send();
    }
}
