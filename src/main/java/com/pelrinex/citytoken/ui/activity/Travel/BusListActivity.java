/*
 * Shows the bus lines serving one station, which arrives as a BusInfo in the launching intent.
 * loadBuses sends a server request that delivers its result to tickHandler with what 16, and
 * handleMessage parses that JSON array into busInfos and refreshes the list or shows the empty
 * view. Two main-thread timers run side by side: autoRefreshTask reloads every 30 seconds, and a
 * once-a-second MSG_TICK loop counts the on-screen label down from 30. The refresh paths start a
 * load only once the previous result has come back, which dataLoaded tracks. Tapping a line opens
 * BusSiteDetailActivity.
 */
package com.pelrinex.citytoken.ui.activity.Travel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.BusInfo;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.adapter.BusLineAdapter;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ViewUtil;
import com.iflytek.android.framework.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own Handler callback, click listener and list item listener, so all three
 * run on the main thread and share its fields without locking.
 */
public class BusListActivity extends BaseCityActivity implements
        Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener {
    @ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;
    @ViewInject(id = R.id.bus_list_lv)
    private ListView busListView;
    @ViewInject(id = R.id.nodata)
    private TextView emptyView;
    /**
     * The adapter is built on this same list object, and handleMessage clears and refills it in
     * place, so the list must never be replaced with a new instance.
     */
    private ArrayList<BusInfo> busInfos = new ArrayList<BusInfo>();
    private BusLineAdapter busAdapter;
    @ViewInject(id = R.id.rl_qiehuan, listenerName = "onClick", methodName = "onClick")
    private LinearLayout switchLayout;
    @ViewInject(id = R.id.rl_title)
    private RelativeLayout titleLayout;
    /**
     * Carries both kinds of message: server results under what 16 and countdown ticks under
     * MSG_TICK.
     */
    protected Handler tickHandler;
    @ViewInject(id = R.id.tv_currentSite)
    private TextView currentSiteView;
    @ViewInject(id = R.id.tv_refresh_value)
    private TextView refreshCountdownView;
    /**
     * Stays null when the intent has no "busInfo" extra; loadBuses then returns at once and no
     * request is ever sent.
     */
    private BusInfo selectedBus = null;
    /**
     * Holds "1" or "2". The switch button flips it, and a bus passed in the intent overwrites it
     * in onCreate.
     */
    private String direction = "1";
    private static final int MSG_TICK = 0;
    /**
     * "1" marks a load started by the refresh button and "0" one started by the timer; only "1"
     * reschedules the timer when the response arrives.
     */
    private String refreshFlag = "";
    /**
     * False while a refresh-started request is pending. Case 16 sets it back to true, even when
     * the result code is a failure.
     */
    private boolean dataLoaded = false;
    private int countdownSeconds = 0;
    private Handler refreshHandler = new Handler();
    /**
     * run reposts itself each time, so the task keeps firing every 30 seconds until onDestroy
     * removes it.
     */
    private Runnable autoRefreshTask = new Runnable() {
        // 间隔30s 循环刷新数据
        public void run() {
            refreshBuses();
            refreshHandler.postDelayed(this, 30000);
        }

        // 刷新数据
        void refreshBuses() {
            // When the previous response has not arrived, this cycle does nothing, but run still
            // schedules the next one.
            if (dataLoaded) {
                dataLoaded = false;
                refreshFlag = "0";
                loadBuses(selectedBus, direction);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_list);
        // A Handler built with this callback on the main thread sends its messages to
        // handleMessage below.
        tickHandler = new Handler(this);
        refreshHandler.postDelayed(autoRefreshTask, 30000);
        countdownSeconds = 30;
        // Starts the tick loop; the first tick runs at once and turns 30 into 29.
        tickHandler.sendEmptyMessage(MSG_TICK);
        titleBar.setRightImage1ClickListener(this);
        if (getIntent().getSerializableExtra("busInfo") != null) {
            selectedBus = (BusInfo) getIntent().getSerializableExtra("busInfo");
            currentSiteView.setText(ViewUtil.ellipsize(selectedBus.getName(), 6));
            titleBar.setTitle("公交查询");
            // Taking the direction from the passed bus makes the first query ask for that bus's
            // direction.
            direction = selectedBus.getDirection();
        }
        loadBuses(selectedBus, direction);
        busAdapter = new BusLineAdapter(BusListActivity.this, busInfos);
        busListView.setAdapter(busAdapter);
        busListView.setOnItemClickListener(this);
    }

    @SuppressWarnings("unused")
    private void addSampleBuses() {
        // 测试数据
        BusInfo b1 = new BusInfo();
        b1.setName("马塘新镇-金湾");
        b1.setLineName("103");
        b1.setBeginStation("马塘新镇");
        b1.setEndStation("金湾");
        b1.setJulibenzhan("2");
        b1.setDaodazhanname("市民服务中心");

        BusInfo b2 = new BusInfo();
        b2.setName("镜湖世纪城-世纪花园");
        b2.setLineName("108");
        b2.setBeginStation("镜湖世纪城");
        b2.setEndStation("世纪花园");
        b2.setJulibenzhan("3");
        b2.setDaodazhanname("市民服务中心");

        BusInfo b3 = new BusInfo();
        b3.setName("城北公交枢纽-鸠江饭店");
        b3.setLineName("110");
        b3.setBeginStation("城北公交枢纽");
        b3.setEndStation("鸠江饭店");
        b3.setJulibenzhan("4");
        b3.setDaodazhanname("市民服务中心");

        BusInfo b4 = new BusInfo();
        b4.setName("马塘新镇-金湾");
        b4.setLineName("7");
        b4.setBeginStation("马塘新镇");
        b4.setEndStation("金湾");
        b4.setJulibenzhan("2");
        b4.setDaodazhanname("市民服务中心");

        BusInfo b5 = new BusInfo();
        b5.setName("供水总公司");
        b5.setLineName("7");
        b5.setBeginStation("城北公交枢纽1111");
        b5.setEndStation("鸠江饭店");
        b5.setJulibenzhan("1");
        b5.setDaodazhanname("市民服务中心");

        BusInfo b6 = new BusInfo();
        b6.setName("弋矶山");
        b6.setLineName("7");
        b6.setBeginStation("城北公交枢纽sadasd");
        b6.setEndStation("鸠江饭店");
        b6.setJulibenzhan("");
        b6.setDaodazhanname("市民服务中心");

        busInfos.add(b1);
        busInfos.add(b2);
        busInfos.add(b3);
        busInfos.add(b4);
        busInfos.add(b5);
        busInfos.add(b6);

    }

    @Override
    public boolean handleMessage(Message msg) {
        // The cast runs for every message; tick messages carry no object, so apiResult is null
        // there and only case 16 uses it.
        ApiResult apiResult = (ApiResult) msg.obj;
        switch (msg.what) {
            // 获得公交列表
            case 16:
                // Only result code "0000" replaces the list. Any other code leaves the old entries
                // in place, so the previous lines stay visible.
                if ("0000".equals(apiResult.getResultCode())) {
                    String resultDataStr = apiResult.getResultData().toString();
                    busInfos.clear();
                    JSONArray array;
                    try {
                        array = new JSONArray(resultDataStr);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            BusInfo bInfo = new BusInfo();
                            // getString throws if a key is missing. That ends the loop, and
                            // busInfos keeps only the entries parsed before the bad one, since it
                            // was already cleared.
                            bInfo.setDirection(object.getString("direct"));
                            bInfo.setLineNo(object.getString("lineNo"));
                            bInfo.setLineName(object.getString("lineName"));
                            bInfo.setBeginStation(object.getString("beginStation"));
                            bInfo.setEndStation(object.getString("endStation"));
                            bInfo.setJulibenzhan(object.getString("distance"));
                            bInfo.setDaodazhanname(object.getString("arriveStation"));
                            busInfos.add(bInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // An empty result hides both the list and its header row and shows the no-data
                // text.
                if (busInfos.size() == 0) {
                    busListView.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    busListView.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    busAdapter.notifyDataSetChanged();
                }
                // Resets the label so the countdown starts again from 30 after every response.
                countdownSeconds = 30;
                // After a manual refresh, the pending timer run is dropped and rescheduled 30
                // seconds from now. A timer-started load needs no reschedule because run already
                // reposted itself.
                if ("1".equals(refreshFlag)) {
                    refreshHandler.removeCallbacks(autoRefreshTask);
                    refreshHandler.postDelayed(autoRefreshTask, 30000);
                }
                // Set even after a failed or unparsable response, so that later refreshes are not
                // blocked forever.
                dataLoaded = true;
                break;
            // 刷新和自动刷新计时
            case MSG_TICK:
                // Wraps the count. For example, the tick after 1 shows 0, and the tick after that
                // shows 30 again instead of going negative.
                if (countdownSeconds == 0) {
                    countdownSeconds = 30;
                    refreshCountdownView.setText(countdownSeconds + "秒后自动刷新");
                    tickHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
                } else {
                    countdownSeconds--;
                    refreshCountdownView.setText(String.valueOf(countdownSeconds) + "秒后自动刷新");
                    tickHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, and for this plain
        // Handler that does nothing.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击刷新
            case R.id.right_function_image_1:
                // A tap while a refresh request is still pending is ignored.
                if (dataLoaded) {
                    dataLoaded = false;
                    refreshFlag = "1";
                    loadBuses(selectedBus, direction);
                }
                break;
            // 点击切换
            case R.id.rl_qiehuan:
                // Any value other than "1" becomes "1". This path does not check dataLoaded or
                // change refreshFlag, so it can start a request while another is pending.
                if ("1".equals(direction)) {
                    direction = "2";
                } else {
                    direction = "1";
                }
                loadBuses(selectedBus, direction);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        BusInfo binfo = (BusInfo) parent.getItemAtPosition(position);
        // Writes the station name into the list's own BusInfo object before passing it to the
        // detail screen.
        binfo.setName(selectedBus.getName());
        Intent intent = new Intent(this, BusSiteDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("busInfo", binfo);
        intent.putExtras(bundle);
        intent.setAction("buslist");
        startActivity(intent);
    }

    // 获取公交路线列表
    private void loadBuses(BusInfo bus, String direction) {
        // Without a station there is nothing to query.
        if (bus == null)
            return;
        Map<String, String> map = new HashMap<String, String>();
        List<Map<String, String>> paramList;
        // The query has two fields: the direction ("1" or "2") and the station name.
        map.put("direct", direction);
        map.put("station", bus.getName());
        paramList = CommonUtils.toSingleEntryMaps(map);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0623", new Gson().toJson(paramList));
        Map<String, String> formParams = new HashMap<String, String>();
        formParams.put("key", "");
        formParams.put("data", new Gson().toJson(requestData));
        // Passes tickHandler and what 16 so that the result reaches case 16 of handleMessage.
        ServerRequest request = new ServerRequest(this, "", formParams, tickHandler, 16, AppConstants.MODE_ONE, true, "获取数据...");
        request.send();
    }

    @Override
    protected void onDestroy() {
        // Both timers must be stopped here. Otherwise the refresh task and the tick loop would
        // keep reposting themselves and touching views after the activity is destroyed; passing
        // null removes every pending message on tickHandler.
        refreshHandler.removeCallbacks(autoRefreshTask);
        tickHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
