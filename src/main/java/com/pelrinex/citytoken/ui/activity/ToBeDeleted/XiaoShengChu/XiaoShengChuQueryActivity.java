/*
 * Shows a paged list of student records fetched from the server, with an optional banner image
 * above it. onCreate attaches the pull-to-refresh list to an adapter that shares the students
 * list, then requests the banner and the first page. Both responses come back through
 * handleMessage, sorted by message code 0 or 16. Each pull-up at the list end advances pageNo and,
 * after one second, reissues the same query; its rows are appended until a short page sets
 * noMoreData. Tapping a row opens the detail activity with that row's student id, and tapping the
 * banner opens its link in CommonHtmlActivity.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted.XiaoShengChu;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import android.graphics.Bitmap;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.base.BaseActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.StudentQueryEntity;
import com.pelrinex.citytoken.ui.adapter.StudentQueryAdapter;
import com.pelrinex.citytoken.ui.activity.common.CommonHtmlActivity;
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
 * 小升初学生信息查询列表
 */
public class XiaoShengChuQueryActivity extends BaseActivity implements Handler.Callback,
        View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Message code for the student list response; handleMessage routes on it, and the banner
     * response uses code 16.
     */
    private static final int MSG_LOAD_STUDENTS = 0;

    /**
     * Rows requested per page as pageSize; a response with fewer rows than this is taken as the
     * last page.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Wraps this activity as the callback; ServerRequest delivers results here and
     * onPullUpToRefresh schedules later loads on it.
     */
    protected Handler handler;

    @ViewInject(id = R.id.listview_query)
    private PullToRefreshListView listView;

    @ViewInject(id = R.id.nodata2)
    private RelativeLayout noDataLayout;

    private StudentQueryAdapter adapter;
    @ViewInject(id = R.id.go_home)
    private Button goHomeButton;

    @ViewInject(id = R.id.banner_iv, listenerName = "onClick", methodName = "onClick")
    ImageView bannerImage;

    /**
     * The same list instance is given to the adapter, so rows added in handleMessage appear once
     * notifyDataSetChanged runs.
     */
    private ArrayList<StudentQueryEntity> students = new ArrayList<StudentQueryEntity>();

    /**
     * Set when a page comes back short and never reset, so after that pull-ups only end the
     * refresh.
     */
    private boolean noMoreData = false;

    /**
     * 1-based page number sent with each query; read at request time, so it must be advanced
     * before the request is built.
     */
    private int pageNo = 1;

    /**
     * Title and link of the first banner record, passed to CommonHtmlActivity on a banner tap;
     * empty until the banner response arrives.
     */
    private String bannerTitle = "";

    private String bannerUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiao_sheng_chu_query);
        this.handler = new Handler(this);

        // Only pulling from the end triggers a refresh, which drives paging through
        // onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        adapter = new StudentQueryAdapter(this, students);
        listView.setAdapter(adapter);
        loadBanner();

        // A non-empty idcard extra selects query type "1" filtered by that id; otherwise type "0"
        // with an empty idcard. LoadMoreTask repeats this choice so every page uses the same
        // filter.
        if (getIntent().getStringExtra("idcard") != null
                && !getIntent().getStringExtra("idcard").equals(""))
            loadStudents("1", getIntent().getStringExtra("idcard"));
        else
            loadStudents("0", "");

        goHomeButton.setOnClickListener(new GoHomeClickListener(this));
    }

    /**
     * 处理handler信息
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Both handled codes expect msg.obj to hold an ApiResult.
        ApiResult result = (ApiResult) msg.obj;
        switch (msg.what) {
            case MSG_LOAD_STUDENTS:
                // The refresh indicator is ended whatever the outcome.
                listView.onRefreshComplete();
                // Only "0000" counts as success; any other code shows the no-data layout and
                // toasts the server message.
                if ("0000".equals(result.getCode())) {
                    String studentJson = result.getData().toString();
                    // Data that is empty or the literal "null" leaves the list as it was.
                    if (!TextUtils.isEmpty(studentJson) && !"null".equals(studentJson)) {
                        // Page 1 replaces the list and later pages append to it. Example: page 1
                        // returns 10 rows and page 2 returns 4, so the list holds 14 rows and
                        // noMoreData is set.
                        if (pageNo == 1 && students != null) {
                            students.clear();
                        }
                        com.google.gson.JsonArray array = new com.google.gson.JsonParser().parse(studentJson)
                                .getAsJsonArray();
                        for (int i = 0; i < array.size(); i++) {
                            // Each element is read as an object, and its studentId, idcard, name,
                            // state, time, schoolName and remark strings go into one entity.
                            com.google.gson.JsonObject el = (com.google.gson.JsonObject) array.get(i);
                            StudentQueryEntity studentQueryEntity = new StudentQueryEntity();
                            studentQueryEntity.setStuEntityId(el.getAsJsonObject()
                                    .get("studentId").getAsString());
                            studentQueryEntity.setStuId(el.getAsJsonObject().get("idcard").getAsString());
                            studentQueryEntity
                                    .setStuName(el.getAsJsonObject().get("name").getAsString());
                            studentQueryEntity.setStuStatus(el.getAsJsonObject()
                                    .get("state").getAsString());
                            studentQueryEntity.setStuTime(el.getAsJsonObject().get("time").getAsString());
                            studentQueryEntity.setStuSchool(el.getAsJsonObject()
                                    .get("schoolName").getAsString());
                            studentQueryEntity.setRemark(el.getAsJsonObject()
                                    .get("remark").getAsString());
                            students.add(studentQueryEntity);
                        }
                        // A short page hides the loading drawable and label, so later pulls show
                        // no loading text. A full page restores both for the next pull.
                        if (array.size() < PAGE_SIZE) {
                            noMoreData = true;
                            listView.getLoadingLayoutProxy()
                                    .setLoadingDrawable(null);
                            listView.getLoadingLayoutProxy()
                                    .setRefreshingLabel("");
                        } else {
                            listView.getLoadingLayoutProxy()
                                    .setLoadingDrawable(
                                            getResources().getDrawable(
                                                    2130837523));
                            listView.getLoadingLayoutProxy()
                                    .setRefreshingLabel("正在加载中...");
                        }
                    }
                    // The no-data layout is hidden only when the list has rows; a successful but
                    // empty first page leaves it as it was.
                    if (students != null && students.size() != 0) {
                        this.noDataLayout.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    this.noDataLayout.setVisibility(View.VISIBLE);
                    BaseToast.showToastNotRepeat(this, result.getMessage(), 2000);
                }
                break;
            // Banner response, matching the code that loadBanner passes to ServerRequest.
            case 16:
                if (result.getCode().equals("0000")) {
                    JSONArray array;
                    try {
                        // Only the first banner record is used; its image loads asynchronously
                        // into bannerImage through BannerLoadListener. An empty array hides the
                        // banner, and a JSON error is only logged.
                        array = new JSONArray(result.getData());
                        if (array.length() != 0) {
                            JSONObject object = array.getJSONObject(0);
                            bannerTitle = object.getString("title");
                            bannerUrl = object.getString("imgLinkUrl");
                            mImageLoader.loadImage(object.getString("imgUrl"), mOption, new BannerLoadListener(this));
                        } else
                            bannerImage.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    bannerImage.setVisibility(View.GONE);
                }
                break;
        }
        // Returning false lets the Handler run its own handleMessage as well.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.banner_iv:
                // The banner link and title travel as the "html" and "title" extras.
                Intent intent = new Intent(this, CommonHtmlActivity.class);
                intent.putExtra("html", bannerUrl);
                intent.putExtra("title", bannerTitle);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The item comes from the adapter view; a null item opens nothing.
        StudentQueryEntity entity = (StudentQueryEntity) parent
                .getItemAtPosition(position);
        if (entity != null) {
            Intent intent = new Intent(this,
                    XiaoShengChuQueryDetailActivity.class);
            intent.putExtra("studentId", entity.getStuEntityId());
            startActivity(intent);
        }
    }

    /**
     * 滚动到最顶部时非自动加载回调方法
     */
    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ListView> refreshView) {
    }

    /**
     * 滚动到最底部时自动加载回调方法
     */
    @Override
    public void onPullUpToRefresh(
            PullToRefreshBase<ListView> refreshView) {
        // pageNo is advanced before the delayed LoadMoreTask runs, so the request carries the next
        // page.
        if (noMoreData == false) {
            pageNo++;
            handler.postDelayed(new LoadMoreTask(this), 1000L);
        } else {
            // With no pages left, the refresh is still completed, posted to run after this
            // callback returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            });
        }
    }

    /**
     * 加载学生列表
     */
    final void loadStudents(String type, String idcard) {
        // Fields are flattened into single-entry maps, serialized to JSON and wrapped with service
        // code "XSC009". The wrapper is serialized again as "data" next to an empty "key", and the
        // result is delivered to handler under MSG_LOAD_STUDENTS.
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("userId", app.getLoginUserId());
        dataMap.put("pageNo", String.valueOf(pageNo));
        dataMap.put("pageSize", String.valueOf(PAGE_SIZE));
        dataMap.put("type", type);
        dataMap.put("idcard", idcard);
        List<Map<String, String>> arrayData = CommonUtils.toSingleEntryMaps(dataMap);
        RequestData requestData = CommonUtils.createRequestWithNewId(
                "XSC009", new com.google.gson.Gson()
                        .toJson(arrayData));
        Map<String, String> map = new HashMap<String, String>();
        map.put("key", "");
        map.put("data", new com.google.gson.Gson().toJson(requestData));
        new ServerRequest(this, "", map, this.handler,
                MSG_LOAD_STUDENTS, AppConstants.MODE_ONE, true, "获取数据...")
                .request();
    }

    private void loadBanner() {
        Map<String, String> dataMap = new HashMap<String, String>();
        // Fixed pageId and cityCode, sent under service "P0105"; the response comes back under
        // code 16.
        dataMap.put("pageId", "11");
        dataMap.put("cityCode", "3402");
        List<Map<String, String>> arrayData = CommonUtils.toSingleEntryMaps(dataMap);
        RequestData requestData = CommonUtils.createRequestWithNewId(
                "P0105", new com.google.gson.Gson().toJson(arrayData));
        Map<String, String> map = new HashMap<String, String>();
        map.put("key", "");
        map.put("data", new com.google.gson.Gson().toJson(requestData));
        new ServerRequest(this, "", map, this.handler,
                16, AppConstants.MODE_ONE, true, "加载中").request();
    }

    private class GoHomeClickListener implements View.OnClickListener {
        GoHomeClickListener(XiaoShengChuQueryActivity activity) {
        }

        @Override
        public void onClick(View v) {
            startActivity(new Intent(XiaoShengChuQueryActivity.this, XiaoShengChuHomeActivity.class));
            // finish takes this list off the back stack, so pressing back from the home screen
            // does not return to it.
            finish();
        }
    }

    private class BannerLoadListener extends SimpleImageLoadingListener {
        BannerLoadListener(XiaoShengChuQueryActivity activity) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The loaded bitmap replaces the banner's content.
            bannerImage.setImageBitmap(loadedImage);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // A failed image load hides the banner.
            bannerImage.setVisibility(View.GONE);
        }
    }

    private class LoadMoreTask implements Runnable {
        LoadMoreTask(XiaoShengChuQueryActivity activity) {
        }

        @Override
        public void run() {
            // The idcard extra is checked again so later pages keep the first page's filter.
            String idcard = getIntent().getStringExtra("idcard");
            if (idcard != null && !idcard.equals(""))
                loadStudents("1", idcard);
            else
                loadStudents("0", "");
        }
    }
}
