/*
 * Shows a user's applications of one type, starting from the rows handed in at construction and
 * restored from the arguments in onCreate, and loads further pages when the list is pulled past
 * its end. A pull advances pageNo, and after a 1000 ms delay on the handler requestApplyList sends
 * the type, user id and paging filters through ServerRequest with the handler as target.
 * handleMessage parses the reply and appends rows to applyList, which the adapter reads as the
 * same list object; it marks noMoreData once a page comes back short. updateEmptyState switches
 * between list and empty view, and it needs onCreateView to have run first because it uses the
 * views and adapter. Tapping a row opens its detail screen.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.entity.ApplyInfo;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.MyApplyDetailActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsChildrenPalaceActivity;
import com.pelrinex.citytoken.ui.adapter.ApplyListAdapter;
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
 * 我的少年宫报名列表
 */
@SuppressLint("ValidFragment")
public class MyApplyFragment extends Fragment implements Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    /**
     * Used both as the page size sent to the server and as the short-page test: asking for 10 and
     * getting 7 sets noMoreData.
     */
    private static final int PAGE_SIZE = 10;
    private PullToRefreshListView listView;
    private ApplyListAdapter adapter;
    private LinearLayout emptyView;
    /**
     * Starts at 1; both pull callbacks advance it before requesting, and a failed page takes it
     * back.
     */
    private int pageNo = 1;//加载更多时头标分页获取
    /**
     * Once set it is never cleared in this class, so every later pull stops requesting.
     */
    private boolean noMoreData = false;
    /**
     * Replaced in onCreate by the list from the arguments and then handed as-is to the adapter, so
     * rows appended in handleMessage show after notifyDataSetChanged.
     */
    private ArrayList<ApplyInfo> applyList = new ArrayList<ApplyInfo>();
    /**
     * Bound to the Looper of the thread that builds the fragment; it is handed to ServerRequest
     * and also runs the delayed page requests, so these run one after another on that thread.
     */
    private Handler handler = new Handler(this);
    /**
     * Sent as the "type" filter and also passed to the adapter.
     */
    private String type;
    /**
     * Supplies the login user id for each request.
     */
    public CityTokenApplication app;
    private RelativeLayout moreLayout;
    private Button moreButton;

    // The framework recreates the fragment after a rotation or process restore with this
    // constructor; the type and items come back from the arguments.
    public MyApplyFragment() {
        app = CityTokenApplication.getInstance();
    }

    /**
     * Stores type and items both in fields and in the arguments, so onCreate reads back the same
     * values whether the fragment was just built or recreated.
     */
    public MyApplyFragment(String type, ArrayList<ApplyInfo> items) {
        this.type = type;
        this.applyList = items;
        app = CityTokenApplication.getInstance();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putSerializable("items", items);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "items" entry gives null here, which updateEmptyState treats as an empty list.
        type = getArguments().getString("type");
        applyList = (ArrayList<ApplyInfo>) getArguments().getSerializable("items");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_myapply, null);
        emptyView = (LinearLayout) v.findViewById(R.id.nodata);
        listView = (PullToRefreshListView) v.findViewById(R.id.list_view);
        // Only the end-of-list pull is enabled, which is the gesture behind onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(this);

        moreLayout = (RelativeLayout) v.findViewById(R.id.morekc_rl);
        moreButton = (Button) v.findViewById(R.id.morekc);
        moreButton.setOnClickListener(this);

        // The adapter must exist before updateEmptyState, which calls notifyDataSetChanged on it
        // when rows are present.
        adapter = new ApplyListAdapter(getActivity(), applyList, type);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // No request is sent here; the first rows shown are the ones passed in, and the server is
        // only asked when the list is pulled.
        updateEmptyState();
        return v;
    }

    //根据数据是否为空切换列表与空视图
    private void updateEmptyState() {

        // The empty branch also gives moreLayout full width and weight 1, so in a weighted
        // LinearLayout it can take the height the hidden list leaves.
        if (applyList == null || applyList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight=1;
            moreLayout.setLayoutParams(layoutParams);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Needed because handleMessage adds rows to the shared list in place.
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * 生成假数据
     */
    private void addSampleData() {
        ApplyInfo item = new ApplyInfo();
        item.setName("王大毛");
        item.setBianhao("SNGN000567");
        item.setJigou("少年宫南校区");
        item.setShijian("2016-07-14");
        item.setBanji("书法班101（初级）");
        item.setFeiyong("￥430");

        ApplyInfo item1 = new ApplyInfo();
        item1.setName("王大毛2");
        item1.setBianhao("SNGN000567");
        item1.setJigou("少年宫南校区");
        item1.setShijian("2016-07-14");
        item1.setBanji("书法班101（初级）");
        item1.setFeiyong("￥430");


        ApplyInfo item2 = new ApplyInfo();
        item2.setName("王大毛3");
        item2.setBianhao("SNGN000567");
        item2.setJigou("少年宫南校区");
        item2.setShijian("2016-07-14");
        item2.setBanji("书法班101（初级）");
        item2.setFeiyong("￥430");


        applyList.add(item);
        applyList.add(item1);
        applyList.add(item2);

    }


    /**
     * Builds four filters from the current state; after one pull this sends the type, the user id,
     * pageSize "10" and pageNo "2".
     */
    private void requestApplyList() {
        Map<String, String> filterMap = new HashMap<String, String>();
        filterMap.put("type", type);
        filterMap.put("userId", app.getLoginUserId());
        filterMap.put("pageSize", String.valueOf(PAGE_SIZE));
        filterMap.put("pageNo", String.valueOf(pageNo));

        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(filterMap);
        // The filter list is serialized to JSON and wrapped by CommonUtils in a request under the
        // code "M0610", which is then serialized again as the "data" parameter.
        RequestData requestData = CommonUtils.createRequestWithNewId("M0610", new Gson().toJson(list));
        // 进行请求
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "");
        params.put("data", new Gson().toJson(requestData));
        // The value 16 is the what code that the single case in handleMessage matches, so a change
        // here must be made there too.
        new ServerRequest(getActivity(), "", params, handler, 16, AppConstants.MODE_ONE, true, "获取数据...").send();
    }


    /**
     * 消息处理
     */
    @Override
    public boolean handleMessage(Message msg) {

        // msg.obj is cast without a check, so any message sent to this handler must carry an
        // ApiResult.
        ApiResult ret = (ApiResult) msg.obj;
        // Every reply ends the footer spinner, a malformed list included.
        listView.onRefreshComplete();

        // Only result code "0000" is parsed; any other code toasts the server message.
        if ("0000".equals(ret.getResultCode())) {

            Object object = ret.getResultData();
            // An empty body or the text "null" skips parsing, but updateEmptyState still runs
            // below.
            String s = object.toString();
            if (!TextUtils.isEmpty(s) && !"null".equals(s)) {
                JSONArray jsonArray;

                try {
                    switch (msg.what) {

                        case 16:
                            // The reply is an object whose "list" entry holds the rows; if "list"
                            // is absent the outer catch takes over and nothing is appended.
                            JSONObject jsonObject = new JSONObject(s);
                            jsonArray = new JSONArray(jsonObject.getString("list"));
                            // Rows are appended, never cleared, so each page adds to what is
                            // shown. Every field is required. An entry missing any key is
                            // skipped; the other entries are still shown.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                ApplyInfo itemEntity = new ApplyInfo();
                                try {
                                    itemEntity.setEnrollId(item.getString("enrollId"));//报名ID
                                    itemEntity.setBianhao(item.getString("enrolNo"));//报名编号
                                    itemEntity.setName(item.getString("name"));
                                    itemEntity.setShijian(item.getString("enrolTime"));//报名时间
                                    itemEntity.setBanji(item.getString("className"));//班级名称
                                    itemEntity.setJigou(item.getString("organName"));//机构名称
                                      itemEntity.setState(item.getString("state"));//状态

                                    itemEntity.setIdcard(item.getString("idcard"));//身份证ID号
                                    itemEntity.setSchool(item.getString("school"));//学校名称
                                    itemEntity.setGrade(item.getString("grade"));//年级
                                    itemEntity.setParentName(item.getString("parentName"));//监护人

                                    itemEntity.setMobilePhone(item.getString("mobilePhone"));//电话号码
                                    itemEntity.setOrganId(item.getString("organId"));
                                    itemEntity.setClassId(item.getString("classId"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    continue;
                                }
                                applyList.add(itemEntity);
                            }

                            // A page of 10 keeps the footer spinner and label; a last page of
                            // exactly 10 leaves noMoreData false, so one more pull fetches an
                            // empty page whose length 0 then ends paging.
                            adapter.notifyDataSetChanged();
                            if (jsonArray.length() < PAGE_SIZE) {
                                noMoreData = true;
                                listView.getLoadingLayoutProxy().setLoadingDrawable(null);
                                listView.getLoadingLayoutProxy().setRefreshingLabel("");
                            } else {
                                listView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.com_handmark_pull_to_refresh_progress_01));
                                listView.getLoadingLayoutProxy().setRefreshingLabel("正在加载中...");
                            }
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs after every successful reply, whether or not rows were parsed, so the list
            // appears once the first rows arrive.
            updateEmptyState();

        }else{
            BaseToast.showToastNotRepeat(getActivity(), ret.getResultMessage(), 2000);
            // The failed page is asked for again on the next pull.
            if (pageNo > 1) {
                pageNo--;
            }
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Unlike pull-up there is no else branch, so once noMoreData is set this callback neither
        // requests nor completes the refresh.
        if (!noMoreData) {
            pageNo++;
            // The delayed request runs on the handler's thread and reads pageNo after it has
            // already been advanced.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestApplyList();
                }
            }, 1000);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // As in pull-down, no request after a short page (here the refresh is only completed), and
        // the first pull fetches page 2 after a 1000 ms delay.
        if (!noMoreData) {
            pageNo++;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestApplyList();
                }
            }, 1000);
        } else {
            // Posted rather than called directly, so the refresh is completed after this callback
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
        // getItemAtPosition accounts for header rows; a null item, as a header or footer row
        // gives, opens nothing.
        ApplyInfo entity = (ApplyInfo) parent.getItemAtPosition(position);
        if (entity != null) {
            Intent i = new Intent(getActivity(), MyApplyDetailActivity.class);

            Bundle data = new Bundle();
            // The whole ApplyInfo is passed as a Serializable under "intentItem" for the detail
            // screen to read.
            data.putSerializable("intentItem", entity);
            i.putExtras(data);
            startActivity(i);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {

            case R.id.morekc:

               // The more button opens AbsChildrenPalaceActivity regardless of the list contents.
               startActivity(new Intent(getActivity(), AbsChildrenPalaceActivity.class));
               break;

            default:
                break;
        }
    }
}
