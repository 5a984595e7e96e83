/*
 * Builds the service hall screen: fixed entry tiles that open feature screens, plus a category
 * list filled from the server. onCreate hands the shared categories list to the adapter and calls
 * loadCategories. The response comes back to handleMessage through the Handler created in
 * onCreate, which parses the JSON into WorkCategoryEntity objects with their WorkEntity lists and
 * notifies the adapter. Two tiles are gated on real-name state and send unverified users to a
 * routing target instead. A separate popupHandler shows a guide image popup when it receives
 * MSG_SHOW_GUIDE.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.WorkCategoryEntity;
import com.pelrinex.citytoken.entity.WorkEntity;
import com.pelrinex.citytoken.ui.adapter.WorkCategoryAdapter;
import com.pelrinex.citytoken.ui.activity.Laonianka.LaoniankaActivity;
import com.pelrinex.citytoken.ui.activity.OneCardSolution.OneCarHomeActivity;
import com.pelrinex.citytoken.ui.activity.YibaoJiaofei.JiaofeiHomeActivity;
import com.pelrinex.citytoken.ui.widget.AdPopWindow;
import com.pelrinex.citytoken.ui.widget.ListViewInScrollView;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.SearchHistoryStore;
import com.pelrinex.citytoken.util.ServerRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkHallActivity extends BaseCityActivity implements
        Handler.Callback, View.OnClickListener {

    /**
     * MSG_LOAD_CATEGORIES tags the category response on handler. MSG_SHOW_GUIDE is handled only by
     * popupHandler.
     */
    private static final int MSG_LOAD_CATEGORIES = 1;
    private static final int MSG_SHOW_GUIDE = 2;

    @ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;

    @ViewInject(id = R.id.pullto_refresh_scrollview)
    private PullToRefreshScrollView scrollView;
    /**
     * The tiles are bound with onClick as their listener, so every tile lands in the single switch
     * in onClick.
     */
    @ViewInject(id = R.id.layout_gjj_entry, methodName = "onClick", listenerName = "onClick")
    private LinearLayout gjjEntry;
    @ViewInject(id = R.id.layout_banshizhinan, methodName = "onClick", listenerName = "onClick")
    private LinearLayout banshiEntry;
    @ViewInject(id = R.id.layout_jzz_entry, methodName = "onClick", listenerName = "onClick")
    private LinearLayout jzzEntry;
    @ViewInject(id = R.id.layout_jkykt, methodName = "onClick", listenerName = "onClick")
    private LinearLayout jkyktEntry;

    /** 医保缴费入口 */
    @ViewInject(id = R.id.layout_jmybjf, methodName = "onClick", listenerName = "onClick")
    private LinearLayout jmybjfEntry;

    @ViewInject(id = R.id.layout_lnk, methodName = "onClick", listenerName = "onClick")
    private LinearLayout lnkEntry;

    @ViewInject(id = R.id.nodata)
    private TextView emptyView;
    @ViewInject(id = R.id.work_category_list_view)
    private ListViewInScrollView categoryListView;
    private WorkCategoryAdapter categoryAdapter;

    private SearchHistoryStore prefs;
    private Handler handler;

    /**
     * The adapter is given this same list instance. Clearing and refilling it here, then calling
     * notifyDataSetChanged, updates the list view.
     */
    private ArrayList<WorkCategoryEntity> categories = new ArrayList<WorkCategoryEntity>();
    private AdPopWindow guidePopup;

    /** 引导弹窗处理 */
    private Handler popupHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 展示引导图
            if (msg.what == MSG_SHOW_GUIDE) {
                // The popup is created once and reused. The isShowing check stops repeated
                // messages from showing it twice.
                if (guidePopup == null) {
                    guidePopup = new AdPopWindow(WorkHallActivity.this, R.mipmap.work_ydpic);
                }
                if (!guidePopup.isShowing()) {
                    View parent = LayoutInflater.from(WorkHallActivity.this).inflate(
                            R.layout.activity_work_hall, null);
                    guidePopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_hall);
        prefs = new SearchHistoryStore(WorkHallActivity.this,
                "citytoken");
        handler = new Handler(WorkHallActivity.this);
        titleBar.setRightImage1ClickListener(this);
        // The mode is set to PULL_FROM_END and then to DISABLED. The last call wins, so
        // pull-to-refresh is off and the view only scrolls.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        scrollView.setScrollingWhileRefreshingEnabled(true);
        scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        categoryAdapter = new WorkCategoryAdapter(WorkHallActivity.this,
                categories);
        categoryListView.setAdapter(categoryAdapter);
        // The list starts empty and fills once the M110311 response arrives.
        loadCategories();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_gjj_entry:
                startActivity(new Intent(WorkHallActivity.this,
                        GjjHomeActivity.class));
                break;
            case R.id.layout_banshizhinan:
                startActivity(new Intent(WorkHallActivity.this,
                        WorkDictionaryActivity.class));
                break;
            // The residence tile opens the guide screen with a fixed work id, apply link,
            // serviceState 2 and link URL. Because the apply link is not empty, the guide's apply
            // button later leads to SpecialWorkApplyActivity.
            case R.id.layout_jzz_entry:
                Intent hallWorkIntent = new Intent(WorkHallActivity.this,
                WorkHallGuideActivity.class);
                hallWorkIntent.putExtra("work_id",
                        "bb4b19354f2708fd014f2bd3094d2d4b");
                hallWorkIntent.putExtra("apply_link_url",
                        "http://news.app.example/work/html/work_residence.html");
                hallWorkIntent.putExtra("serviceState",
                        "2");
                hallWorkIntent
                        .putExtra("link_url",
                                "http://news.app.example/ctweb/citytoken/bb4b19354f2708fd014f2bd3094d2d4b.html");
                startActivity(hallWorkIntent);
                break;
            case R.id.layout_jkykt:

                // Only real-name state 1 opens the card screen. Any other value, including null,
                // goes through JumpRouter with abssmrz.
                if ("1".equals(app.getRealNameState())) {

                    startActivity(new Intent(WorkHallActivity.this,
                            OneCarHomeActivity.class));

                } else {

                    JumpRouter.doJump(WorkHallActivity.this, "abssmrz", null);
                }
                break;

            // 医保缴费入口
            case R.id.layout_jmybjf:
                startActivity(new Intent(WorkHallActivity.this,
                        JiaofeiHomeActivity.class));
                break;
            case R.id.layout_lnk:
                // Uses the same real-name gate as the card tile.
                if ("1".equals(app.getRealNameState())) {

                    Intent Laonianka = new Intent(WorkHallActivity.this,
                            LaoniankaActivity.class);
                    startActivity(Laonianka);

                } else {

                    JumpRouter.doJump(WorkHallActivity.this, "abssmrz", null);
                }
                break;
            case R.id.right_function_image_1:
                startActivity(new Intent(WorkHallActivity.this,
                        SearchActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 数据加载
     */
    private void loadCategories() {
        // The body list is empty, so the request carries no filter, only the request id.
        ArrayList<Map<String, String>> body = new ArrayList<Map<String, String>>();
        RequestData data = CommonUtils.createRequestWithNewId("M110311",
                new Gson().toJson(body));
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "");
        params.put("data", new Gson().toJson(data));
        // The response arrives in handleMessage with what set to MSG_LOAD_CATEGORIES.
        new ServerRequest(WorkHallActivity.this, "", params, handler,
                MSG_LOAD_CATEGORIES, AppConstants.MODE_ONE, true, "获取数据...")
                .send();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A failure code shows the server message as a toast. A success whose data is empty or the
        // literal string null leaves the list and the empty view as they were.
        ApiResult result = (ApiResult) msg.obj;
        if ("0000".equals(result.getResultCode())) {
            String dataStr = result.getResultData().toString();
            if (!TextUtils.isEmpty(dataStr) && !"null".equals(dataStr)) {

                try {
                    if (msg.what == MSG_LOAD_CATEGORIES) {

                        // Cleared before parsing, so a reload replaces the list rather than
                        // appending to it.
                        categories.clear();

                        JSONArray jArray = new JSONArray(dataStr);
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObj = jArray.getJSONObject(i);
                            WorkCategoryEntity category = new WorkCategoryEntity();
                            category.setName(jsonObj
                                    .getString("serviceCatageName"));
                            category.setNumber(jsonObj
                                    .getString("serviceTotal"));
                            category.setId(jsonObj
                                    .getString("serviceCatageId"));
                            // Each category must have the keys read here. A missing key throws
                            // JSONException, which ends parsing at that entry.
                            JSONArray jArrayInner = jsonObj
                                    .getJSONArray("serviceList");
                            ArrayList<WorkEntity> works = new ArrayList<WorkEntity>();

                            for (int j = 0; j < jArrayInner.length(); j++) {
                                JSONObject jsonObjInner = jArrayInner
                                        .getJSONObject(j);
                                WorkEntity work = new WorkEntity();
                                work.setId(jsonObjInner.getString("serviceId"));
                                work.setName(jsonObjInner
                                        .getString("serviceName"));
                                work.setStatus(jsonObjInner
                                        .getString("serviceState"));
                                work.setLinkUrl(jsonObjInner
                                        .getString("linkUrl"));
                                // customUrl becomes the apply link, which later decides the guide
                                // screen's apply target.
                                work.setApplyLinkUrl(jsonObjInner
                                        .getString("customUrl"));
                                works.add(work);
                            }
                            // Categories with an empty serviceList are dropped. For example, three
                            // categories where one has no services give two rows.
                            if (works.size() > 0) {
                                category.setWorkList(works);
                                categories.add(category);
                            }
                        }

                        // The empty view appears only when no category passed that filter.
                        if (categories.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            // 刷新UI
                            categoryAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are printed and the adapter is not notified, so the list view
                    // keeps showing what it last drew.
                    e.printStackTrace();
                }

            }
        } else {
            BaseToast.showToastNotRepeat(WorkHallActivity.this,
                    result.getResultMessage(), 2000);
        }

        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }
}
