/*
 * Shows the paged list of services in one category, whose id and display name arrive as launch
 * extras. loadWorks asks the server for one page and the reply comes back through the Handler to
 * handleMessage, which parses the JSON into WorkEntity rows in workList and refreshes the adapter
 * that wraps it. A pull-up gesture raises pageIndex and calls loadWorks again, until a short or
 * empty page sets noMoreData. Tapping a row opens WorkHallGuideActivity with that row's fields.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.WorkEntity;
import com.pelrinex.citytoken.ui.adapter.WorkListAdapter;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类业务列表界面
 */
public class AllWorkActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    // 请求服务码
    private static final int REQUEST_WORK_LIST = 1;

    /**
     * Sent as pageSize and also compared with the number of rows returned, so a page with fewer
     * than 10 rows marks the end of the list.
     */
    private static final int PAGE_SIZE = 10;

    // 标题(分类业务)
    @ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;

    /**
     * Becomes visible only after a successful reply leaves workList with no rows.
     */
    @ViewInject(id = R.id.nodata)
    private TextView emptyView;

    @ViewInject(id = R.id.all_work_list_view)
    private PullToRefreshListView listView;

    /**
     * Built over workList itself, so rows added in handleMessage appear once notifyDataSetChanged
     * is called.
     */
    private WorkListAdapter adapter;

    // 所有业务列表
    private ArrayList<WorkEntity> workList = new ArrayList<WorkEntity>();

    // 当前页码
    private int pageIndex = 1;

    // 偏移量
    private int offset = 0;

    /**
     * Read once in onCreate and reused for every page request.
     */
    private String categoryId;

    /**
     * Set when a page comes back short or empty; after that onPullUpToRefresh stops requesting
     * pages.
     */
    private boolean noMoreData = false;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_work);
        // Passing this as the Callback routes server replies to handleMessage on the thread that
        // created the Handler.
        handler = new Handler(this);

        titleBar.setRightImage1ClickListener(this);

        // 初始化界面
        listView = (PullToRefreshListView) findViewById(R.id.all_work_list_view);
        // Only the pull-from-end gesture is enabled, so the user pages by pulling up, which drives
        // onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(this);

        adapter = new WorkListAdapter(this, workList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is resolved through the parent rather than by indexing workList, so any
                // header rows that the pull-to-refresh list counts in position don't shift the
                // lookup.
                WorkEntity work = (WorkEntity) parent.getItemAtPosition(position);
                if (work != null) {
                    Intent intent = new Intent(AllWorkActivity.this, WorkHallGuideActivity.class);
                    intent.putExtra("title", work.getName());
                    intent.putExtra("work_id", work.getId());
                    intent.putExtra("link_url", work.getLinkUrl());
                    intent.putExtra("apply_link_url", work.getApplyLinkUrl());
                    intent.putExtra("serviceState", work.getStatus());
                    startActivity(intent);
                }
            }
        });

        // The launch intent must carry extras, because getExtras() is dereferenced directly for
        // both the category id and the title.
        categoryId = getIntent().getExtras().getString("serviceCatageId");
        titleBar.setTitle(getIntent().getExtras().getString("serviceCatageName"));
        // 请求业务列表数据
        loadWorks(categoryId);
    }

    /**
     * 请求业务列表数据
     */
    private void loadWorks(String category) {
        // The three parameters are split into single-entry maps and serialized to JSON, then
        // wrapped in a RequestData with service code M110312 and a fresh id, and that RequestData
        // is serialized again into the data field. For example, page 3 sends pageIndex "3" and
        // pageSize "10".
        Map<String, String> params = new HashMap<String, String>();
        params.put("serviceCatageId", category);
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(AllWorkActivity.PAGE_SIZE));
        List<Map<String, String>> manyEntries = CommonUtils.toSingleEntryMaps(params);
        RequestData requestData = CommonUtils.createRequestWithNewId("M110312", new com.google.gson.Gson().toJson(manyEntries));
        // 封装请求参数
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("key", "");
        requestParams.put("data", new com.google.gson.Gson().toJson(requestData));
        // The reply is delivered asynchronously to handleMessage with what set to
        // REQUEST_WORK_LIST.
        ServerRequest request = new ServerRequest(this, "", requestParams, handler, REQUEST_WORK_LIST,
                AppConstants.MODE_ONE, true, "获取数据...");
        request.send();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_function_image_1:
                // 点击搜索
                Intent searchIntent = new Intent(this, SearchActivity.class);
                startActivity(searchIntent);
                break;
            default:
        }
    }

    /**
     * msg.obj is cast to ApiResult before what is checked, so every message sent to this handler
     * must carry one.
     */
    @Override
    public boolean handleMessage(Message msg) {
        ApiResult result = (ApiResult) msg.obj;
        if (msg.what == REQUEST_WORK_LIST) {
            // 分类业务列表
            if ("0000".equals(result.getResultCode())) {
                // A missing payload and one that serializes to the text null are both treated as
                // the end of the list.
                String data = result.getResultData().toString();
                if (!TextUtils.isEmpty(data) && !"null".equals(data)) {
                    try {
                        // Only the first page replaces the list. Later pages append, so rows
                        // accumulate across pull-ups.
                        if (pageIndex == 1) { // 获取第一页时清空集合
                            workList.clear();
                        }
                        JSONObject obj = new JSONObject(data);
                        // Each element must have all five keys. A missing key throws
                        // JSONException, which stops the loop, but rows already added stay in the
                        // list.
                        JSONArray datas = obj.getJSONArray("data");
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject workObj = datas.getJSONObject(i);
                            WorkEntity work = new WorkEntity();
                            work.setId(workObj.getString("serviceId"));
                            work.setName(workObj.getString("serviceName"));
                            work.setStatus(workObj.getString("serviceState"));
                            work.setLinkUrl(workObj.getString("linkUrl"));
                            work.setApplyLinkUrl(workObj.getString("customUrl")); // 在线申请URL
                            workList.add(work);
                        }
                        // 通知刷新结束
                        listView.onRefreshComplete();
                        // A full page means more rows may exist, so the loading indicator is kept.
                        // For example, 10 rows keep paging on, while 7 rows set noMoreData and
                        // clear the indicator.
                        if (datas.length() >= PAGE_SIZE) {
                            listView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.default_loading));
                            listView.getLoadingLayoutProxy().setRefreshingLabel("正在加载中...");
                        } else {
                            noMoreData = true;
                            listView.getLoadingLayoutProxy().setLoadingDrawable(null);
                            listView.getLoadingLayoutProxy().setRefreshingLabel("");
                        }
                    } catch (JSONException e) {
                        // A parse failure only ends the refresh animation and leaves noMoreData
                        // unchanged.
                        e.printStackTrace();
                        listView.onRefreshComplete();
                    }
                } else {
                    listView.onRefreshComplete();
                    noMoreData = true;
                    listView.getLoadingLayoutProxy().setLoadingDrawable(null);
                    listView.getLoadingLayoutProxy().setRefreshingLabel("");
                }
                if (workList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // On a failed reply the page counter is rolled back, so the next pull-up asks for
                // the same page again. For example, a failed page 3 resets pageIndex to 2, and the
                // next pull-up raises it to 3 again.
                BaseToast.showToastNotRepeat(this, result.getResultMessage(), 2000);
                listView.onRefreshComplete();
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        }
        return false;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Going back to page 1 makes the reply clear workList before refilling it.
        pageIndex = 1;
        // The request is posted one second later on the handler's thread rather than sent at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadWorks(categoryId);
            }
        }, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // pageIndex is raised before the request is sent, and handleMessage undoes the raise if
        // the server reports an error.
        if (!noMoreData) {
            pageIndex++;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadWorks(categoryId);
                }
            }, 1000);
        }
    }

}
