/*
 * Shows the stations of one bus line in a horizontal list and keeps them refreshed from the
 * server. loadSites sends a request whose reply comes back to handleMessage as message 16. That
 * reply rebuilds the shared sites list, marks the chosen station, fills the header texts and
 * scrolls the list. Two loops run beside it: refreshTask reposts itself every 30 seconds and asks
 * again, and a MSG_COUNTDOWN message reposts itself every second to update the countdown label.
 * requestIdle gates every automatic and manual refresh until the previous reply has been handled,
 * and onDestroy stops both loops.
 */
package com.pelrinex.citytoken.ui.activity.Travel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ViewUtil;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.BusInfo;
import com.pelrinex.citytoken.entity.BusSite;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.adapter.BusSiteAdapter;
import com.pelrinex.citytoken.ui.widget.BusRecyclerView;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.WrapContentLinearLayoutManager;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Handler callback, click listener and list scroll listener, so all replies, timer
 * ticks, clicks and scroll positions land in this class.
 */
public class BusSiteDetailActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener,
                                                                       BusRecyclerView.OnItemScrollChangeListener {
    private TitleBar    titleBar;
    private BusInfo     busInfo;
    private BusRecyclerView busRecyclerView;
    private BusSiteAdapter   siteAdapter;
    /**
     * Backs the adapter directly, so handleMessage clears and refills this same list and then only
     * calls notifyDataSetChanged.
     */
    private List<BusSite>    sites              = new ArrayList<BusSite>();
    protected Handler        handler;
    private static final int MSG_COUNTDOWN     = 0;
    /**
     * Seconds shown in the refresh label; the countdown message lowers it by one per tick and
     * wraps from 0 back to 30.
     */
    private int              countdown         = 0;
    /**
     * Last position reported by onItemScrolled; while it is above 0, each reply restores it
     * instead of jumping to the selected station.
     */
    private int              scrollPosition    = 0;
    private String           selectedStationName = "";
    /**
     * Line direction sent with each request; the switch button toggles it between "1" and "2".
     */
    private String           direction         = "";
    /**
     * "1" marks a manual refresh, whose reply restarts the 30-second timer; "0" marks a timer
     * refresh, which leaves the timer alone.
     */
    private String           refreshMode       = "";
    /**
     * Intent action; "buslist" makes the first reply select the station named in busInfo. It is
     * cleared after the first reply.
     */
    private String           action            = "";

    // -----本地布局------
    @ViewInject(id = R.id.tv_begin_busName)
    private TextView         beginStationText;
    @ViewInject(id = R.id.tv_end_busName)
    private TextView         endStationText;
    @ViewInject(id = R.id.tv_begin_busTime)
    private TextView         beginTimeText;
    @ViewInject(id = R.id.tv_end_busTime)
    private TextView         endTimeText;
    @ViewInject(id = R.id.tv_xingshidao_value)
    private TextView arriveStationText;
    @ViewInject(id = R.id.tv_julibenzhan)
    private TextView         distanceText;
    /* 刷新倒计时提示*/
    @ViewInject(id = R.id.tv_refresh_value)
    private TextView         refreshText;
    
    @ViewInject(id = R.id.nodata)
    private TextView         noDataText;
    @ViewInject(id = R.id.rl_desc1)
    private RelativeLayout   firstDescLayout;
    @ViewInject(id = R.id.ll_desc2)
    private LinearLayout     secondDescLayout;
    @ViewInject(id = R.id.ll_qiehuan, listenerName = "onClick", methodName = "onClick")
    private LinearLayout switchLayout;
    
    private WrapContentLinearLayoutManager layoutManager;

    /** 上次请求处理完成后才允许再次刷新*/
    private boolean requestIdle = false;
    
    /**
     * 30秒定时刷新用
     */
    private Handler timerHandler = new Handler();

    /**
     * Starts the 30-second refresh timer and the countdown before the views are wired. The first
     * MSG_COUNTDOWN is sent at once, so the label shows 29 straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_site_detail);
        handler = new Handler(this);
        timerHandler.postDelayed(refreshTask, 30 * 1000);
        countdown = 30;
        handler.sendEmptyMessage(MSG_COUNTDOWN);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setRightImage1ClickListener(this);
        busRecyclerView = (BusRecyclerView) findViewById(R.id.bus_recyclerview_horizontal);
        busInfo = (BusInfo) getIntent().getSerializableExtra("busInfo");
        action = StringUtils.isBlank(getIntent().getAction())?"":getIntent().getAction();
        if (null != busInfo) {
        	// When opened from a bus list, the title comes from the line name and that station is
        	// preselected; otherwise the bus info's own name is the title and no station is
        	// chosen.
        	if("buslist".equals(action)){
        		titleBar.setTitle(trimLineName(busInfo.getLineName()));
        		selectedStationName = busInfo.getName();
        	}else{
        		titleBar.setTitle(trimLineName(busInfo.getName()));
        	}
            direction = busInfo.getDirection();
        }
        loadSites(busInfo, this.direction, selectedStationName);
        // Outside the bus-list entry, both description blocks stay hidden until a reply with
        // arrival data shows them.
        if(!"buslist".equals(action)){
	        firstDescLayout.setVisibility(View.GONE);
	        secondDescLayout.setVisibility(View.GONE);
        }
        siteAdapter = new BusSiteAdapter(this, sites, "");
        // Tapping a station makes it the selection and reloads. resetCountdown is cleared so that
        // reply leaves the countdown label running.
        siteAdapter.setListener(new BusSiteAdapter.OnSiteSelectedListener() {
            @Override
            public void onSiteSelected(BusSiteAdapter.BusSiteViewHolder holder, int position) {
                BusSite site = sites.get(position);
                selectedStationName = site.getName();
                resetCountdown = false;
                loadSites(busInfo, BusSiteDetailActivity.this.direction, selectedStationName);
            }
        });
        busRecyclerView.setAdapter(siteAdapter);
        layoutManager = new WrapContentLinearLayoutManager(this);
        // 水平方向
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        busRecyclerView.setLayoutManager(layoutManager);

        // 设置滚动监听器
        busRecyclerView.setOnItemScrollChangeListener(this);
    }
    
    /**
     * The switch button reverses direction; the title bar image triggers a manual refresh.
     */
    @Override
    public void onClick(View v) {
    	switch(v.getId()){
    	case R.id.ll_qiehuan:
    		// 当切换方向时, 列表推到最前
            scrollPosition = 0;
            // Any value other than "1", including an empty direction, becomes "1".
            if ("1".equals(direction)) {
                direction = "2";
            } else {
                direction = "1";
            }
    		loadSites(busInfo, this.direction, selectedStationName);
            StringUtils.isBlank(selectedStationName);
    		break;
    	case R.id.right_function_image_1:
    		// Ignored while a request is still pending, so repeated taps do not stack requests.
    		if(requestIdle){
    			requestIdle = false;
                refreshMode = "1";
                loadSites(busInfo, direction, selectedStationName);
    		}
    		break;
    	}
    }

    /**
     * Message 16 carries the ApiResult of the request built in loadSites; MSG_COUNTDOWN carries
     * nothing and only drives the label.
     */
    @Override
    public boolean handleMessage(Message msg) {
        ApiResult result = (ApiResult) msg.obj;
        switch (msg.what) {
        case 16:
            int position = 0;
            // Only a "0000" result code rebuilds the list. Otherwise the old sites stay, but the
            // state flags below are still reset.
            if ("0000".equals(result.getResultCode())) {
                String resultStr = result.getResultData().toString();
                sites.clear();
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    JSONObject line = new JSONObject(JSONUtils.getString(jsonObject, "line", ""));

                    beginStationText.setText(JSONUtils.getString(line, "beginStation", ""));
                    endStationText.setText(JSONUtils.getString(line, "endStation", ""));
                    beginTimeText.setText(JSONUtils.getString(line, "startTime",""));
                    endTimeText.setText(JSONUtils.getString(line, "stopTime", ""));
                    
                    String arriveStation = JSONUtils.getString(line, "arriveStation", "");
                    String distance = JSONUtils.getString(line, "distance", "");
                    // Both arrival fields are needed to show the arriving-bus block. If either is
                    // blank, only a "no bus yet" text is shown.
                    if( !StringUtils.isBlank(distance) && !StringUtils.isBlank(arriveStation)){
                    	firstDescLayout.setVisibility(View.VISIBLE);
	                    secondDescLayout.setVisibility(View.VISIBLE);
	                    arriveStationText.setText(arriveStation);
						int dis = Integer.parseInt(distance);
						// More than 2 stops away shows a count with the number styled. For
						// distance "12" the text is "距离本站12站" and characters 4 to 6 cover "12". At
						// 2 or fewer, "arriving soon" is shown instead.
						if (dis > 2) {
							ViewUtil.setStyledRange(this.distanceText, "距离本站"+dis+"站",4, (4 + distance.length()), this.getResources()
									.getColor(R.color.rea1), 62);
						} else {
							distanceText.setText("距离本站：即将到站");
						}
                    }else{
                    	firstDescLayout.setVisibility(View.VISIBLE);
                    	distanceText.setText("距离本站：尚无来车");
                    	secondDescLayout.setVisibility(View.GONE);
                    }
                    JSONArray buses = new JSONArray(JSONUtils.getString(jsonObject, "buses", ""));
                    
                    for (int i = 0; i < buses.length(); i++) {
                        JSONObject bus = buses.getJSONObject(i);
                        BusSite site = new BusSite();
                        site.setId(JSONUtils.getString(bus, "stationId", ""));
                        site.setName(JSONUtils.getString(bus, "stationName", ""));
                        // On the bus-list entry, the station equal to busInfo's name is selected
                        // and remembered. Otherwise the remembered name selects, and with no name
                        // nothing is marked.
                        if("buslist".equals(action)){
                        	if(!busInfo.getName().equals(site.getName())){
                        		site.setSelected(false);
                            }else{
                            	site.setSelected(true);
                            	selectedStationName = site.getName();
                            	position = i;
                            }
                        }else{
                        	// 选中哪个站点
                        	if (!StringUtils.isBlank(selectedStationName)) {
                        		if (!selectedStationName.equals(site.getName())) {
                        			site.setSelected(false);
                        		} else {
                        			site.setSelected(true);
                        			position = i;
                        		}
                        	}
                        }

                        site.setDirect(JSONUtils.getString(bus, "direct", ""));

                        site.setLineNo(JSONUtils.getString(bus, "lineNo", ""));

                        String offset = JSONUtils.getString(bus, "offset", "");
                        // A bus with offset "0" is listed as at this station; any other offset is
                        // listed as on its way, with the offset kept as its grade.
                        if ("0".equals(offset)) {
                            BusInfo busInfo = new BusInfo();
                            busInfo.setLineNo(JSONUtils.getString(bus, "busNo", ""));
                            busInfo.setGrade(offset);
                            site.getArriveStation().add(busInfo);
                        } else {
                            BusInfo busInfo = new BusInfo();
                            busInfo.setLineNo(JSONUtils.getString(bus, "busNo", ""));
                            busInfo.setGrade(offset);
                            site.getPassStation().add(busInfo);
                        }

                        sites.add(site);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

           // Cleared only by a station tap, so that reply leaves the countdown running.
           if(this.resetCountdown){
        	   countdown = 30;
           }
           // After a manual refresh, pending timer runs are dropped and a fresh 30-second delay
           // starts, so the next automatic refresh waits a full period.
           if("1".equals(refreshMode)){
        	   timerHandler.removeCallbacks(refreshTask);
               timerHandler.postDelayed(this.refreshTask, 30*1000);
           }
            // A saved user scroll wins. Otherwise the selected station is brought into view, and
            // position 0 just scrolls to the start.
            if (scrollPosition > 0) {
            	Logger.debug("", "currentPosition="+scrollPosition);
                busRecyclerView.scrollToPosition(scrollPosition);
            } else if (!StringUtils.isBlank(selectedStationName)) {
            	Logger.debug("", "posion="+position);
            	if(0 != position)
            		scrollToItem(position);
            	else
            		busRecyclerView.scrollToPosition(position);
            }
            if (0 == sites.size()) {
                busRecyclerView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            } else {
                busRecyclerView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                siteAdapter.notifyDataSetChanged();
            }
            // Clearing the action makes later replies select by selectedStationName, which the
            // first reply has already set.
            action = "";
            // Set on every reply, success or not, which reopens manual and timer refreshes.
            requestIdle = true;
            resetCountdown = true;
            break;
        case MSG_COUNTDOWN:
            // Wraps from 0 back to 30 and keeps rescheduling itself every second until onDestroy
            // removes it.
            if (countdown == 0) {
                countdown = 30;
                refreshText.setText(countdown + "秒后自动刷新");
                handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
            } else {
                countdown--;
                String time = String.valueOf(countdown);
                refreshText.setText(time + "秒后自动刷新");
                handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
            }

            break;
        default:
            break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    @Override
    public void onDestroy() {
        // 释放回调
        timerHandler.removeCallbacks(refreshTask);
        handler.removeMessages(MSG_COUNTDOWN);
        super.onDestroy();
    }

    @Override
    public void onItemScrolled(View view, int currentPosition) {
        this.scrollPosition = currentPosition;
    }
    
    /**
     * Does nothing without bus info, and then requestIdle never becomes true, so no refresh can
     * start.
     */
    private void loadSites(BusInfo busInfo, String direction, String stationName){
    	 if (busInfo == null) {
             return;
         }

         Map<String, String> param = new HashMap<String, String>();
         param.put("direct", direction);
         param.put("station", stationName);
         param.put("line", busInfo.getLineNo());
         // Direction, station and line go into one map that is turned into a list by
         // CommonUtils.toSingleEntryMaps and serialized with Gson. That JSON becomes the body of a
         // RequestData, which is serialized again under "data".
         List<Map<String, String>> paramList = CommonUtils.toSingleEntryMaps(param);
         RequestData req = CommonUtils.createRequestWithNewId("", new com.google.gson.Gson().toJson(paramList));

         Map<String, String> paramMap = new HashMap<String, String>();
         paramMap.put("key", "");
         paramMap.put("data", new com.google.gson.Gson().toJson(req));

         // The reply is delivered to handler with message code 16, which handleMessage parses.
         ServerRequest request = new ServerRequest(this, "", paramMap, handler,
                                                   16, AppConstants.MODE_ONE,
                                                   true, "");
         request.send();
    }
    
    /**
     * 滚动到指定的Item位置
     * @param position
     */
    private void scrollToItem(int position) {
        // Both positions are -1 before the list has laid out any item.
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        
        Logger.debug("", "firstItem="+firstVisiblePosition+"lastItem="+lastVisiblePosition+""+position);
        
        // A target at or before the first visible item is scrolled to two earlier. For position 5
        // with first visible 7, the list scrolls to 3 so two stations before it show.
        if (position <= firstVisiblePosition) {
        	//指定位置的item在可视区域之前
        	busRecyclerView.scrollToPosition(position-2);
        } else if (position > lastVisiblePosition) {
           //指定位置的item在可视区域之后
        	if(firstVisiblePosition == -1 || lastVisiblePosition == -1){
        		// With no layout yet, the same two-before offset is used; with a layout, scrolling
        		// to position+1 brings the target and one more station into view.
        		busRecyclerView.scrollToPosition(position-2);
        	}else
        		busRecyclerView.scrollToPosition(position+1);
        }
    }
    
    /**
     * 去除线路名中括号及其后的部分。
     * @param lineName
     * @return
     */
    private String trimLineName(String lineName){
    	if(StringUtils.isBlank(lineName))
    		return "";
    	
    	// Index of the first opening parenthesis; the substring before it is what the title keeps.
    	int start = lineName.indexOf("(");  
    	if(start <= 0)
    		start = lineName.indexOf("");
    	if(lineName.contains("")){
    		int end = lineName.lastIndexOf("(");
    		if(end <= 0 )
    			end = lineName.indexOf("");
    		if(end <= 0)
    			return lineName;
    		if(start == end)
    			return lineName;
    		
    		return lineName.substring(0, end);
    	}else if(start > 0){
    		return lineName.substring(0, start);
    	}else{
    		return lineName;
    	}
    }
    
    /**
     * 点击站点发起的请求返回后不重置倒计时
     */
    private boolean resetCountdown = true;
    
    /**
     * Reposts itself after every run, whether or not it sent a request, so refreshes keep coming
     * every 30 seconds.
     */
    private Runnable refreshTask = new Runnable(){

		@Override
		public void run() {
			refreshIfIdle();
			//一直新增任务
            timerHandler.postDelayed(this, 30*1000);
		}
		
		void refreshIfIdle() {
			// Skips the round while a request is pending. refreshMode "0" keeps the reply from
			// rescheduling this task.
			if(requestIdle){
				requestIdle = false;
				refreshMode = "0";
				loadSites(busInfo, direction, selectedStationName);
			}
		}};

    // 测试用站点数据
    private void fillMockData(){
    	// Builds 16 sample sites: six with one bus at the station and three on the way, then ten
    	// with a single bus on the way each.
    	BusSite site0 = new BusSite();
    	site0.setName("");
    	site0.getArriveStation().add(new BusInfo("","0"));
    	site0.getPassStation().add(new BusInfo("","1"));
    	site0.getPassStation().add(new BusInfo("","1"));
    	site0.getPassStation().add(new BusInfo("","1"));
    	
    	BusSite site1 = new BusSite();
    	site1.setName("新华联梦想城-1");
    	site1.getArriveStation().add(new BusInfo("","0"));
    	site1.getPassStation().add(new BusInfo("","2"));
    	site1.getPassStation().add(new BusInfo("","2"));
    	site1.getPassStation().add(new BusInfo("","2"));
    	
    	BusSite site2 = new BusSite();
    	site2.setName("");
    	site2.getArriveStation().add(new BusInfo("","0"));
    	site2.getPassStation().add(new BusInfo("","3"));
    	site2.getPassStation().add(new BusInfo("","3"));
    	site2.getPassStation().add(new BusInfo("","3"));
    	
    	
    	BusSite site3 = new BusSite();
    	site3.setName("");
    	site3.getArriveStation().add(new BusInfo("","0"));
    	site3.getPassStation().add(new BusInfo("","1"));
    	site3.getPassStation().add(new BusInfo("","2"));
    	site3.getPassStation().add(new BusInfo("","3"));
    	
    	
    	BusSite site4 = new BusSite();
    	site4.setName("政务中心-市民服务中心市民服务中心市民服-4");
    	site4.getArriveStation().add(new BusInfo("","0"));
    	site4.getPassStation().add(new BusInfo("","1"));
    	site4.getPassStation().add(new BusInfo("","2"));
    	site4.getPassStation().add(new BusInfo("","3"));
    	
    	BusSite site5 = new BusSite();
    	site5.setName("金浩仁和天地-5");
    	site5.getArriveStation().add(new BusInfo("","0"));
    	site5.getPassStation().add(new BusInfo("","1"));
    	site5.getPassStation().add(new BusInfo("","2"));
    	site5.getPassStation().add(new BusInfo("","3"));
    	
    	sites.add(site0);
    	sites.add(site1);
    	sites.add(site2);
    	sites.add(site3);
    	sites.add(site4);
    	sites.add(site5);
    	int i=6;
    	while(i<16){
    		BusSite site = new BusSite();
        	site.setName("金浩仁和天地-"+i);
        	site.getPassStation().add(new BusInfo("","1"));
        	sites.add(site);
        	i++;
    	}
    	
    }

}
