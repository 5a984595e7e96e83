/*
 * Shows one of two medical-insurance lists in a pull-to-refresh list, chosen by the "type"
 * argument: payment records fetched as a window of months, or care records fetched page by page.
 * onCreateView picks the adapter and sends the first request. requestData sends a server call
 * whose reply arrives in handleMessage with the type as msg.what; there the rows are parsed and
 * appended to the entities list that the adapter reads. Pull gestures move the page index or the
 * end month forward and schedule the next request one second later, until a reply shorter than
 * PAGE_SIZE marks the list complete.
 */
package com.pelrinex.citytoken.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityFragment;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.DateUtils;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.entity.MedicalInsuranceEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.adapter.MedicalInsuranceAdapter;
import com.pelrinex.citytoken.ui.adapter.MedicalInsuranceAdapter2;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Silences the lint check on the extra constructor; the type it sets is also stored in the
 * arguments, which onCreateView reads back.
 */
@SuppressLint("ValidFragment")
public class MedicalInsuranceListFragment extends BaseCityFragment implements Handler.Callback, PullToRefreshBase.OnRefreshListener2 {
    /**
     * Each value is also passed to ServerRequest and read back as msg.what in handleMessage, where
     * it picks the parsing branch.
     */
    public static final int TYPE_PAYMENT = 0;
    public static final int TYPE_CARE = 1;

    /**
     * Rows per care page, sent as pageSize; in both modes a reply with fewer rows than this marks
     * the list complete.
     */
    private static final int PAGE_SIZE = 10;

    private TextView emptyView;
    private PullToRefreshListView listView;
    /**
     * Only the adapter matching type is created; handleMessage checks whether careAdapter is
     * non-null to decide which adapter to notify.
     */
    private MedicalInsuranceAdapter2 payAdapter;
    private MedicalInsuranceAdapter careAdapter;

    private int type;
    /**
     * 1-based care page number; a pull increments it before the delayed request reads it.
     */
    private int pageIndex = 1;
    /**
     * isComplete stops care paging and isPayComplete stops payment paging; each is set once a
     * reply is shorter than PAGE_SIZE and is never reset.
     */
    private boolean isComplete = false;
    private boolean isPayComplete = false;
    /**
     * Accumulates the rows of every reply and is given by reference to the adapter, so appending
     * here and calling notifyDataSetChanged is how the list grows.
     */
    private ArrayList<MedicalInsuranceEntity> entities = new ArrayList<MedicalInsuranceEntity>();

    private Handler handler;
    /**
     * lastPayTime is the payTime of the last row of the latest payment reply, and a pull-up copies
     * it into queryPayTime. While queryPayTime is empty, buildEndTime uses the current month.
     */
    private String lastPayTime = "";
    private String queryPayTime = "";
    /**
     * Captured once at construction; the month is 0-based as in android.text.format.Time, so
     * buildEndTime adds 1.
     */
    private int currentYear, currentMonth;


    // The framework recreates the fragment after a rotation or process restore with this
    // constructor; the type comes back from the arguments.
    public MedicalInsuranceListFragment() {
        // Server replies and the delayed reloads are posted to this handler, whose callback is
        // this fragment's handleMessage.
        handler = new Handler(this);
        // Year and month are read in the zone named here rather than the device default.
        Time time = new Time("GMT+8");
        time.setToNow();
        currentYear = time.year;
        currentMonth = time.month;
        Logger.log("MedicalInsuranceListFragment", "mCurrentYear = " + currentYear);
        Logger.log("MedicalInsuranceListFragment", "mCurrentMonth = " + currentMonth);
    }

    /**
     * Puts type into the arguments as well as the field; onCreateView overwrites the field from
     * the arguments, so the arguments are what count.
     */
    public MedicalInsuranceListFragment(int type) {
        this();
        this.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null here, so the fragment has to carry a "type" argument, as
        // the one-argument constructor provides.
        type = getArguments().getInt("type");
        View view = inflater.inflate(R.layout.fragment_refresh_listview, null);
        emptyView = (TextView) view.findViewById(R.id.nodata);
        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);

        // Both branches set the same mode, pulling at the end of the list.
        if (type == TYPE_PAYMENT) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else if (type == TYPE_CARE) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }

        listView.setOnRefreshListener(this);
        if (type == TYPE_PAYMENT) {
            payAdapter = new MedicalInsuranceAdapter2(getActivity(), entities);
            listView.setAdapter(payAdapter);
        } else {
            careAdapter = new MedicalInsuranceAdapter(getActivity(), entities);
            listView.setAdapter(careAdapter);
        }

        // First load: page 1 for care, or the window of months ending at the current month for
        // payment.
        requestData();
        return view;
    }

    /**
     * 结束月份
     */
    private String buildEndTime() {
        // Joins the year and the 1-based month padded to two digits: currentMonth 2 gives the year
        // followed by 03, and currentMonth 10 gives the year followed by 11. Once a pull-up has
        // set queryPayTime, that computed value is ignored and
        // DateUtils.previousMonth(queryPayTime) is returned, so the next window ends one month
        // before the last row of the previous reply.
        String endTime;

        if (currentMonth < 9) {
            endTime = String.valueOf(currentYear) + "0" + String.valueOf(currentMonth + 1);
        } else {
            endTime = String.valueOf(currentYear) + String.valueOf(currentMonth + 1);
        }

        if (queryPayTime.equals("")) {
            return endTime;
        } else {
            return DateUtils.previousMonth(queryPayTime);
        }
    }

    /**
     * Builds the request for the current type and sends it; the result comes back later through
     * handler to handleMessage.
     */
    private void requestData() {
        RequestData requestData;
        if (type == TYPE_PAYMENT) {
            // Payment query: ten months ending at buildEndTime().
            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", app.getLoginUserId());
            map.put("securityType", "3");
            map.put("totalMonth", "10");

            String year = String.valueOf(currentYear);
            String month = String.valueOf(currentMonth);
            // 结束时间
            map.put("endTime", buildEndTime());

            // The parameter map goes through CommonUtils.toSingleEntryMaps and is serialized with
            // Gson into a new request for this service code.
            List<Map<String, String>> paramList = CommonUtils.toSingleEntryMaps(map);
            requestData = CommonUtils.createRequestWithNewId("M0123", new Gson().toJson(paramList));

        } else {
            // Care query: page pageIndex of PAGE_SIZE rows.
            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", app.getLoginUserId());
            map.put("pageIndex", String.valueOf(pageIndex));
            map.put("pageSize", String.valueOf(PAGE_SIZE));
            List<Map<String, String>> paramList = CommonUtils.toSingleEntryMaps(map);
            requestData = CommonUtils.createRequestWithNewId("MZ1003", new Gson().toJson(paramList));
        }

        // The request object is serialized again and wrapped under "data", next to an empty "key".
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("key", "");
        requestMap.put("data", new Gson().toJson(requestData));

        // type goes in as the code that handleMessage switches on; the last argument is the
        // progress text shown while loading.
        new ServerRequest(getActivity(), "", requestMap, handler, type, AppConstants.MODE_ONE, true, "获取数据...").send();

    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj is cast to ApiResult; only result code "0000" leads to parsing.
        ApiResult result = (ApiResult) msg.obj;
        // Every reply ends the refresh, whatever its code or body, so the indicator always stops.
        listView.onRefreshComplete();
        if ("0000".equals(result.getResultCode())) {
            String json = result.getResultData().toString();
            // Empty data or the literal "null" is skipped, but the empty-view check below still
            // runs.
            if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
                try {
                    JSONArray jsonArray = new JSONArray(json);
                    switch (msg.what) {
                        case TYPE_PAYMENT:
                            // A reply shorter than PAGE_SIZE is the last one. For example, 7 rows
                            // set isPayComplete and switch the footer to a finished label with no
                            // spinner, while exactly 10 rows keep the loading indicator for
                            // another pull.
                            if (jsonArray.length() < PAGE_SIZE) {
                                isPayComplete = true;
                                listView.getLoadingLayoutProxy().setLoadingDrawable(null);
                                listView.getLoadingLayoutProxy().setRefreshingLabel("加载完毕...");
                            } else {
                                listView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.indicator_bg_bottom));
                                listView.getLoadingLayoutProxy().setRefreshingLabel("正在加载中...");
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                MedicalInsuranceEntity entity = new MedicalInsuranceEntity();
                                entity.setBalanceNumber(jsonObject.getString("balance"));
                                entity.setUserPayNumber(jsonObject.getString("personalPay"));
                                entity.setCompanyPayNumber(jsonObject.getString("companyPay"));
                                entity.setTotalPayNumber(jsonObject.getString("totalPay"));
                                entity.setPayBaseNumber(jsonObject.getString("basePay"));
                                entity.setTime(jsonObject.getString("payTime"));
                                entity.setPayType(jsonObject.getString("payType"));
                                entity.setPayStatus(jsonObject.getString("payFlag"));
                                // The last row's payTime is kept so that the next pull-up requests
                                // the months before it.
                                if (i == (jsonArray.length() - 1)) {
                                    lastPayTime = jsonObject.getString("payTime");
                                }
                                entities.add(entity);
                            }
                            break;
                        case TYPE_CARE:
                            if (jsonArray.length() < PAGE_SIZE) {
                                isComplete = true;
                                listView.getLoadingLayoutProxy().setLoadingDrawable(null);
                                listView.getLoadingLayoutProxy().setRefreshingLabel("加载完毕...");
                            } else {
                                listView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.indicator_bg_bottom));
                                listView.getLoadingLayoutProxy().setRefreshingLabel("正在加载中...");
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                MedicalInsuranceEntity entity = new MedicalInsuranceEntity();
                                entity.setOrgName(jsonObject.getString("careOrgName"));
                                entity.setAmount(jsonObject.getString("pay"));
                                entity.setCost(jsonObject.getString("cost"));
                                entity.setTime(jsonObject.getString("payTime"));

                                entities.add(entity);
                            }

                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Visibility depends on the accumulated list, so an empty later reply keeps earlier
            // rows on screen.
            if (entities.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                // Only the adapter matching type exists, so a null careAdapter means the payment
                // adapter is in use.
                if (careAdapter != null) {
                    careAdapter.notifyDataSetChanged();
                } else {
                    payAdapter.notifyDataSetChanged();
                }
            }
        } else if (entities.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }

        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Only isComplete is checked here; pageIndex is incremented before the delayed request,
        // which reads it when it runs.
        if (!isComplete) {
            pageIndex++;
            // The one-second delay is posted to handler, so requestData runs on the thread whose
            // looper the handler was created on.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    requestData();
                }

            }, 1000);
        }

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        Logger.log("mISPayComplete=" + isPayComplete + " mIsComplete=" + isComplete);
        if (type == TYPE_PAYMENT) {
            if (!isPayComplete) {
                // Copying lastPayTime makes buildEndTime return the month before it, so the next
                // ten-month window ends just before the last reply's final row.
                queryPayTime = lastPayTime;
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        requestData();
                    }

                }, 1000);
            }

        } else if (type == TYPE_CARE) {
            if (!isComplete) {
                // The page number is raised before the delayed request, so that request asks for
                // the next page.
                pageIndex++;
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        requestData();
                    }

                }, 1000);
            }
        }
    }

}
