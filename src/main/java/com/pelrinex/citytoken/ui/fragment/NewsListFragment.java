/*
 * Lists the news items of one category page by page and opens a tapped item in NewsDetailActivity.
 * onCreateView resets paging and sends the first request; pulling at the end of the list advances
 * pageNo and sends the next request after 1000 ms through the same handler. handleMessage clears
 * newsList on page 1, appends parsed rows, decides from the page length whether more pages exist,
 * and toggles the empty view. newsList is the list the adapter reads, so each change is followed
 * by notifyDataSetChanged.
 */
package com.pelrinex.citytoken.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityFragment;
import com.pelrinex.citytoken.entity.NewsEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.NewsDetailActivity;
import com.pelrinex.citytoken.ui.adapter.NewsAdapter;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.android.framework.toast.BaseToast;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息公告栏目新闻列表
 */
@SuppressLint("ValidFragment")
public class NewsListFragment extends BaseCityFragment implements Handler.Callback, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    /**
     * Passed to the adapter as its display type.
     */
    private static final int TYPE_DEFAULT = 0;
    private PullToRefreshListView listView;
    private NewsAdapter adapter;
    private ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
    private TextView emptyView;

    private int pageNo = 1;//加载更多时头标分页获取
    private static final int PAGE_SIZE = 10;
    /**
     * Set only when a non-empty list gets a short page, and reset in onCreateView.
     */
    private boolean noMoreData = false;
    private Handler handler = new Handler(this);
    /**
     * Given only through the constructor and sent as the "id" filter.
     */
    private String categoryId;

    public NewsListFragment(String categoryId) {
        this.categoryId=categoryId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_refresh_listview, null);
        emptyView = (TextView) v.findViewById(R.id.nodata);
        listView = (PullToRefreshListView) v.findViewById(R.id.list_view);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(this);
        adapter = new NewsAdapter(getActivity(), newsList, TYPE_DEFAULT);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Reset on every view creation so a rebuilt view starts from page 1; handleMessage clears
        // newsList for page 1, so old rows are not shown twice.
        pageNo = 1;
        noMoreData = false;
        requestNews();
        return v;
    }

    //按栏目分页请求新闻列表
    private void requestNews() {
        Map<String, String> filterMap = new HashMap<String, String>();
        filterMap.put("id", categoryId);
        // Sent as the fixed value "0" with every request.
        filterMap.put("isOutDate", "0");
        // For the third page this sends pageIndex "3" with pageSize "10".
        filterMap.put("pageIndex", String.valueOf(pageNo));
        filterMap.put("pageSize", String.valueOf(PAGE_SIZE));
        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(filterMap);
        RequestData requestData = CommonUtils.createRequestWithNewId("C0002", new Gson().toJson(list));
        // 进行请求
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "");
        params.put("data", new Gson().toJson(requestData));
        // The what code 0 is the one case handleMessage parses.
        new ServerRequest(getActivity(), "", params, handler, 0, AppConstants.MODE_ONE, true, "获取数据...").send();
    }


    /**
     * 消息处理
     */
    @Override
    public boolean handleMessage(Message msg) {
        ApiResult ret = (ApiResult) msg.obj;
        if ("0000".equals(ret.getResultCode())) {
            Object object = ret.getResultData();
            String s = object.toString();
            if (!TextUtils.isEmpty(s) && !"null".equals(s)) {
                JSONArray jsonArray;
                try {
                    switch (msg.what) {
                        case 0:
                            // Clearing happens before the array is parsed, so if page 1's body
                            // fails to parse the list is left empty.
                            if (pageNo == 1) {
                                newsList.clear();
                            }
                            jsonArray = new JSONArray(s);

                            // A missing field throws out of the loop to the catch below: rows
                            // before it are kept, the rest are dropped, and the paging flags for
                            // that page are not updated.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                NewsEntity itemEntity = new NewsEntity();
                                itemEntity.setId(item.getString("id"));//ID
                                itemEntity.setLinkUrl(item.getString("linkUrl"));//Url
                                itemEntity.setTitle(item.getString("title"));//标题
                                itemEntity.setDesc(item.getString("description"));//描述
                                itemEntity.setImageUrl(item.getString("imgUrl"));//图片路径
                                itemEntity.setIsComment(item.getString("isComment"));//是否允许评论
                                newsList.add(itemEntity);
                            }

                            // Paging flags are only set when the list has rows; an empty first
                            // page shows the empty view and leaves noMoreData false.
                            if (newsList.size() == 0){
                                emptyView.setVisibility(View.VISIBLE);
                            }else {
                                emptyView.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                                listView.onRefreshComplete();
                                // A page of 4 rows sets noMoreData and clears the footer spinner
                                // and label; a full page of 10 restores them.
                                if (jsonArray.length() < PAGE_SIZE) {
                                    noMoreData = true;
                                    listView.getLoadingLayoutProxy().setLoadingDrawable(null);
                                    listView.getLoadingLayoutProxy().setRefreshingLabel("");
                                } else {
                                    listView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.com_handmark_pull_to_refresh_progress_01));
                                    listView.getLoadingLayoutProxy().setRefreshingLabel("正在加载中...");
                                }
                            }

                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs again after the switch so an empty body or a failed parse still updates the
            // empty view and adapter.
            if (newsList.size() == 0){
                emptyView.setVisibility(View.VISIBLE);
            }else {
                emptyView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (ret != null && ret.getResultMessage() != null) {
                BaseToast.showToastNotRepeat(getActivity(), ret.getResultMessage(), 2000);
            }
            // The failed page is asked for again on the next pull.
            if (pageNo > 1) {
                pageNo--;
            }
        }
        // Completed after every reply, so the footer spinner stops whatever the result.
        listView.onRefreshComplete();
        return false;
    }

    /**
     * Left empty; the list is set to pull only from the end.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (!noMoreData) {
            // pageNo advances before the delayed request, so the first pull asks for page 2 after
            // 1000 ms; once noMoreData is set, pulls only complete the refresh.
            pageNo++;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestNews();
                }
            }, 1000);
        } else {
            // Posted rather than called directly, so the refresh completes after this callback
            // returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Copies six fields of the item into extras by name and sets a fixed action string on the
        // intent.
        NewsEntity entity = (NewsEntity) parent.getItemAtPosition(position);
        Intent i = new Intent(getActivity(), NewsDetailActivity.class);
        i.setAction("kuaixundetail");
        i.putExtra("id", entity.getId());
        i.putExtra("linkUrl", entity.getLinkUrl());
        i.putExtra("title", entity.getTitle());
        i.putExtra("desc", entity.getDesc());
        i.putExtra("image",entity.getImageUrl());
        i.putExtra("isComment",entity.getIsComment());
        startActivity(i);
    }
}
