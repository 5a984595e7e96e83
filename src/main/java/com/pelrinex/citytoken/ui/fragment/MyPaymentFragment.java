/*
 * Lists one user's payment records for a single utility type, chosen by the constants and sent
 * both as the "type" filter and as the message what code. onCreateView sends the first page
 * request at once, and each pull at the end of the list advances pageNo and requests the next page
 * after 1000 ms. handleMessage reads a plain JSON array, sets noMoreData from its length, labels
 * each row by msg.what and appends it to paymentList, the list the adapter shows. Requests go
 * through ServerRequest with this fragment's handler, and app comes from BaseCityFragment.
 */
package com.pelrinex.citytoken.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityFragment;
import com.pelrinex.citytoken.entity.MyPaymentEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.adapter.PaymentAdapter;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 水电气缴费记录（水费、电费、燃气费）
 */
@SuppressLint("ValidFragment")
public class MyPaymentFragment extends BaseCityFragment implements Handler.Callback, PullToRefreshBase.OnRefreshListener2 {
    /**
     * These values are also the what code passed to ServerRequest, which handleMessage switches on
     * to pick the row label.
     */
    public static final int TYPE_WATER = 0;
    public static final int TYPE_ELECTRIC = 1;
    public static final int TYPE_GAS = 2;
    /**
     * Restored from the arguments in onCreate.
     */
    private int type;
    private PullToRefreshListView listView;
    private PaymentAdapter adapter;
    private int pageNo = 1;//加载更多时头标分页获取
    private static final int PAGE_SIZE = 10;
    /**
     * Re-evaluated on every successful reply: a full page of 10 clears it again, a shorter one
     * sets it.
     */
    private boolean noMoreData = false;
    /**
     * Created in the no-argument constructor, which the one-argument constructor calls first, so
     * both paths have a handler.
     */
    private Handler handler;
    private ArrayList<MyPaymentEntity> paymentList = new ArrayList<MyPaymentEntity>();
    private TextView emptyView;

    // The framework recreates the fragment after a rotation or process restore with this
    // constructor; the type comes back from the arguments.
    public MyPaymentFragment() {
        handler = new Handler(this);
    }

    public MyPaymentFragment(int type) {
        this();
        this.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 for a missing key, so a fragment with no "type" argument falls
        // back to TYPE_WATER.
        type = getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_refresh_listview, null);
        emptyView = (TextView) v.findViewById(R.id.nodata);
        listView = (PullToRefreshListView) v.findViewById(R.id.list_view);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // The adapter gets paymentList itself, so rows appended in handleMessage show after
        // notifyDataSetChanged.
        adapter = new PaymentAdapter(getActivity(), paymentList);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        // Requests the current page as soon as the view is built, which is page 1 on first
        // creation.
        requestPayments();
        return v;
    }

    private void requestPayments() {
        Map<String, String> filterMap = new HashMap<String, String>();
        filterMap.put("userId", app.getLoginUserId());
        filterMap.put("type", String.valueOf(type));
        // The page is sent as "pageIndex"; for type 2 on the first page the filters are type "2",
        // pageIndex "1" and pageSize "10", plus the user id.
        filterMap.put("pageIndex", String.valueOf(pageNo));
        filterMap.put("pageSize", String.valueOf(PAGE_SIZE));
        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(filterMap);

        RequestData requestData = CommonUtils.createRequestWithNewId("M0309", new Gson().toJson(list));
        //进行请求
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "");
        params.put("data", new Gson().toJson(requestData));
        new ServerRequest(getActivity(), "", params, handler, type, AppConstants.MODE_ONE, true, "获取数据...").send();
    }

    @Override
    public boolean handleMessage(Message msg) {
        ApiResult ret = (ApiResult) msg.obj;
        // Every reply ends the refresh, whatever its code or body, so the spinner always stops.
        listView.onRefreshComplete();
        if ("0000".equals(ret.getResultCode())) {
            Object object = ret.getResultData();
            // An empty body or the text "null" skips parsing; the empty-view check below still
            // runs.
            String s = object.toString();
            if (!TextUtils.isEmpty(s) && !"null".equals(s)) {
                JSONArray jsonArray;
                try {
                    // Unlike the application list, the reply body here is a top-level array of
                    // rows.
                    jsonArray = new JSONArray(s);
                    if (jsonArray.length() < PAGE_SIZE) {
                        noMoreData = true;
                        listView.getLoadingLayoutProxy().setLoadingDrawable(null);
                        listView.getLoadingLayoutProxy().setRefreshingLabel("");
                    } else {
                        noMoreData = false;
                        listView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.com_handmark_pull_to_refresh_progress_01));
                        listView.getLoadingLayoutProxy().setRefreshingLabel("正在加载中...");
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        MyPaymentEntity entity = new MyPaymentEntity();
                        entity.setType(String.valueOf(type));
                        // Each of the three types reads the same "payNo" field as remark; a what
                        // outside 0 to 2 leaves label and remark unset but still reads amount and
                        // time.
                        switch (msg.what) {
                            case TYPE_WATER:
                                entity.setTypeName("水费");
                                entity.setRemark(item.getString("payNo"));
                                break;
                            case TYPE_ELECTRIC:
                                entity.setTypeName("电费");
                                entity.setRemark(item.getString("payNo"));
                                break;
                            case TYPE_GAS:
                                entity.setTypeName("燃气费");
                                entity.setRemark(item.getString("payNo"));
                                break;
                        }
                        // A missing field throws out of the loop: rows before it stay in the list,
                        // the rest of that page is dropped, and the paging flags are already set.
                        entity.setAmount(item.getString("paySum"));
                        entity.setTime(item.getString("payTime"));
                        paymentList.add(entity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Only the empty view is shown or hidden; the list itself stays visible either way.
            if (paymentList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        } else {
            // A non-success code shows the empty view only while no rows are listed; the failed
            // page is asked for again on the next pull.
            if (paymentList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (pageNo > 1) {
                pageNo--;
            }
        }
        // Returning false lets the Handler's own handleMessage run, which does nothing for a plain
        // Handler.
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
        // pageNo advances before the delayed request, so the first pull asks for page 2 after 1000
        // ms; after a short page, pulls only complete the refresh.
        if (!noMoreData) {
            pageNo++;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPayments();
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
}
