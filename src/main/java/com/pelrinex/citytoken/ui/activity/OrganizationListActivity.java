/*
 * Lists the organizations of one category, page by page. onCreate reads the category id and name
 * from the intent, picks a default icon by name and requests page 1 with request Y0104. Each
 * pull-up from the list end advances pageIndex and requests the next page one second later.
 * handleMessage appends the parsed rows to orgList, which the adapter shares, marks the end when a
 * page comes back short, and rolls pageIndex back on failure so the same page is requested again.
 * Tapping a row opens OrganizationDetailActivity with its id and the category icon.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.OrganizationEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.adapter.OrganizationAdapter;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationListActivity extends BaseCityActivity implements Handler.Callback, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    private final static int MSG_LOAD_LIST = 0;
    /**
     * Page length: a reply with fewer rows than this marks the last page.
     */
    private final static int PAGE_SIZE = 10;
    protected Handler handler;

    @ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;
    @ViewInject(id = R.id.nodata)
    private TextView emptyView;
    @ViewInject(id = R.id.organization_list)
    private PullToRefreshListView listView;

    private OrganizationAdapter adapter;
    /**
     * 1-based number of the most recently requested page. It is incremented before a request and
     * decremented when that request fails.
     */
    private int pageIndex = 1;
    /**
     * The adapter displays this same list, so rows are added here and then announced with
     * notifyDataSetChanged.
     */
    private ArrayList<OrganizationEntity> orgList = new ArrayList<>();
    private String categoryId;
    private int defaultIcon;

    /**
     * Once true, a pull-up only ends the refresh animation and sends no request.
     */
    private boolean noMoreData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_list);

        categoryId = getIntent().getExtras().getString("categoryId");
        String categoryName = getIntent().getExtras().getString("categoryName");
        titleBar.setTitle(categoryName);
        handler = new Handler(this);
        // Only pulling from the end is enabled, so onPullUpToRefresh is the one path for loading
        // more; onPullDownToRefresh stays empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);

        defaultIcon = R.mipmap.organization_default_icon;
        // Exact matches on five category names pick a themed icon; any other name keeps the
        // generic one.
        if ("办事机构".equals(categoryName)) {
            defaultIcon = R.mipmap.organization_work_icon;
        } else if ("医疗机构".equals(categoryName)) {
            defaultIcon = R.mipmap.organization_medical_icon;
        } else if ("金融机构".equals(categoryName)) {
            defaultIcon = R.mipmap.organization_finance_icon;
        } else if ("教育机构".equals(categoryName)) {
            defaultIcon = R.mipmap.organization_edu_icon;
        } else if ("文娱机构".equals(categoryName)) {
            defaultIcon = R.mipmap.organization_fun_icon;
        }

        adapter = new OrganizationAdapter(this, orgList, defaultIcon);
        listView.setAdapter(adapter);
        requestOrgList(categoryId);
    }

    //获取机构列表
    private void requestOrgList(String catagoryId) {
        Map<String, String> bizMap = new HashMap<String, String>();
        bizMap.put("userCatageValue", catagoryId);
        // Page number and size are sent as strings alongside the category value.
        bizMap.put("pageIndex", String.valueOf(pageIndex));
        bizMap.put("pageSize", String.valueOf(PAGE_SIZE));
        List<Map<String, String>> bodyData = CommonUtils.toSingleEntryMaps(bizMap);
        RequestData requestData = CommonUtils.createRequestWithNewId("Y0104", new com.google.gson.Gson().toJson(bodyData));
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "");
        params.put("data", new com.google.gson.Gson().toJson(requestData));
        new ServerRequest(this, "", params, handler, MSG_LOAD_LIST, AppConstants.MODE_ONE, true, "获取数据...").send();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrganizationEntity entity = (OrganizationEntity) parent.getItemAtPosition(position);
        if (entity != null) {
            Intent intent = new Intent(this, OrganizationDetailActivity.class);
            intent.putExtra("orgId", entity.getOrgId());
            // Passes the category icon on, so the detail screen shows the same fallback when the
            // organization has no logo.
            intent.putExtra("head_image", defaultIcon);
            startActivity(intent);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        //上拉加载更多
        if (noMoreData) {
            // At the end of the data no request is sent; ending the refresh is posted to the
            // handler, so it runs after this callback returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            });
        } else {
            // The page number advances now and the request follows 1000 ms later. For example, a
            // pull-up on page 2 asks for page 3 one second later.
            pageIndex++;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestOrgList(categoryId);
                }
            }, 1000);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        ApiResult apiResult = (ApiResult) msg.obj;
        if (msg.what == MSG_LOAD_LIST) {
            if ("0000".equals(apiResult.getResultCode())) {
                String allInfo = apiResult.getResultData().toString();
                if (!TextUtils.isEmpty(allInfo) && !"null".equals(allInfo)) {
                    try {
                        JSONObject responseObject = new JSONObject(allInfo);
                        // Page 1 replaces the list; later pages append to it.
                        if (pageIndex == 1) {
                            orgList.clear();
                        }
                        JSONArray dataArray = responseObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            try {
                                JSONObject organObject = dataArray.getJSONObject(i);
                                OrganizationEntity entity = new OrganizationEntity();
                                // getString throws for a missing key, and the inner catch skips
                                // only that row. The entity is added only after all four fields
                                // are read, so a partial row never reaches the list.
                                entity.setOrgId(organObject.getString("userId"));
                                entity.setPhoneNumber(organObject.getString("phoneNumber"));
                                entity.setLogoUrl(organObject.getString("headUrl"));
                                entity.setOrgName(organObject.getString("userName"));
                                orgList.add(entity);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        listView.onRefreshComplete();
                        // For example, 10 rows means more may exist; 7 rows sets noMoreData and
                        // clears the loading icon and label, so later pull-ups show nothing.
                        if (dataArray.length() < PAGE_SIZE) {
                            noMoreData = true;
                            listView.getLoadingLayoutProxy().setLoadingDrawable(null);
                            listView.getLoadingLayoutProxy().setRefreshingLabel("");
                        } else {
                            listView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(2131165292));
                            listView.getLoadingLayoutProxy().setRefreshingLabel("正在加载中...");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty or "null" result counts as a page not loaded: the index goes back,
                    // e.g. from 3 to 2, so the next pull-up asks for page 3 again; it never drops
                    // below 1.
                    listView.onRefreshComplete();
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                }
                // The empty view shows while nothing has loaded; the adapter is notified only when
                // there are rows.
                if (orgList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            } else {
                //错误提示语
                listView.onRefreshComplete();
                // A failed code rolls the page number back the same way, then shows the server's
                // message for 2000 ms.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                BaseToast.showToastNotRepeat(this, apiResult.getResultMessage(), 2000);
            }
        }
        return false;
    }
}
