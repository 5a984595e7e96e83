/*
 * Shows a logged-in user's payment records for one month in a list, with a month picker above it
 * and an explanatory footer below. On create it sends an M0316 request for the last pay time. The
 * reply sets the shown year and month, caps the picker at that month and sends an M0125 detail
 * request for it. Each detail reply refills the list and shows or hides the no-data view, and
 * picking a month sends a new detail request. All replies reach handleMessage through this
 * activity's Handler, told apart by msg.what.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.DateUtils;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.SocietyInsuranceEntity;
import com.pelrinex.citytoken.ui.adapter.SocietyInsuranceAdapter;
import com.pelrinex.citytoken.ui.widget.HideFieldsDatePickerDialog;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySocietyInsuranceDetailActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener {

	/**
	 * monthTv and yearTv show the month and year being listed, e.g. "6月" and "2018年".
	 */
	@ViewInject(id = R.id.month_tv)
	private TextView monthTv;
	@ViewInject(id = R.id.year_tv)
	private TextView yearTv;
	/**
	 * Tapping this layout opens the month picker in onClick; it is hidden when the server returns
	 * an empty last pay time.
	 */
	@ViewInject(id = R.id.date_layout, listenerName = "onClick", methodName = "onClick")
	private RelativeLayout dateLayout;
	@ViewInject(id = R.id.society_insurance_list)
	private ListView listView;
	@ViewInject(id = R.id.nodata)
	private TextView noDataTv;		//空数据view
	
	/**
	 * Footer text in which the figure 28.5 or 30.6 is swapped to match the chosen year and month.
	 */
	private TextView desc1Tv;
	private SocietyInsuranceAdapter adapter;
	/**
	 * Shared with the adapter: detail replies clear and refill this same list, and the adapter
	 * shows the change after notifyDataSetChanged.
	 */
	private ArrayList<SocietyInsuranceEntity> entities = new ArrayList<SocietyInsuranceEntity>();
	private Handler handler;
	private HideFieldsDatePickerDialog datePickerDialog;
	/**
	 * Month currently shown, 1-based; both stay 0 until the last pay time reply sets them.
	 */
	private int year =0;
	private int month =0;
	/**
	 * Last paid month from the server, kept apart from year and month so the picker's upper bound
	 * stays fixed while the user picks other months.
	 */
	private int lastPayYear =0;
	private int lastPayMonth=0;
	/**
	 * Request codes passed to ServerRequest and returned as msg.what, so handleMessage can tell
	 * the two replies apart.
	 */
	private static final int REQUEST_LAST_PAY_TIME = 2;
	private static final int REQUEST_DETAIL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_society_insurance_detail);
		// The activity is the callback, so server replies are handled in handleMessage on this
		// thread.
		handler = new Handler(this);
		adapter = new SocietyInsuranceAdapter(MySocietyInsuranceDetailActivity.this, entities);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer holds desc1Tv, whose text later replies and the picker edit.
        View foot_view = inflater.inflate(R.layout.shebao_foot_view, null);
        desc1Tv = (TextView) foot_view.findViewById(R.id.desc1_tv);
        listView.addFooterView(foot_view);

        listView.setAdapter(adapter);
		// Only the last pay time is requested here; the first detail request is sent from its
		// reply.
		loadLastPayTime();
	}

	
	/**
	 * 日期切换
	 * @param isPre 是否切换到上个月
	 */

	private void shiftMonth(boolean isPre) {

		// Steps one month back or forward and wraps the year: back from 1 gives 12 of the year
		// before, forward from 12 gives 1 of the next year.
		if (isPre) {
			// 上个月
			if (month == 1) {
				month = 12;
				year--;
			} else {
				month--;
			}
		} else {
			if (month == 12) {
				month = 1;
				year++;
			} else {
				month++;
			}
		}

	}

	// 返回 yyyyMM 格式，月份为 month + 1
	private String formatEndTime(int year, int month) {
		// Pads with a zero while month + 1 is below 10: (2018, 5) gives "201806", (2018, 9) gives
		// "201810".
		String endTime = "";
		if (month < 9) {
			endTime = year + "0" + (month + 1);
		} else {
			endTime = year + "" + (month + 1);
		}
		Logger.log("getEndTime", "endTime = " + endTime);
		return endTime;
	}
	// 返回 yyyyMM 格式
	private String formatStartTime(int year, int month) {
		String startTime = "";
		// Adding one and taking it back yields the same month, except that 0 becomes 12 of the
		// year before: (2018, 3) gives "201803", (2018, 0) gives "201712".
		int month4Start = month + 1;
		if (month4Start == 1) {
			month4Start = 12;
			year--;
		} else {
			month4Start--;
		}
		if (month4Start < 10) {
			startTime = year + "0" + month4Start;
		} else {
			startTime = year + "" + month4Start;
		}
		Logger.log("getStartTime", "startTime = " + startTime);
		return startTime;
	}

	
	/*
	 * 加载指定年月的社保明细
	 */
	private void loadDetail(int year, int month) {
		// Builds the query, splits it into single-entry maps, wraps it in an M0125 request with a
		// new id and sends its JSON in the "data" field; the reply returns as REQUEST_DETAIL.
		Map<String, String> map_query_all = new HashMap<>();
		map_query_all.put("userId", app.getLoginUserId());
		map_query_all.put("startTime", this.formatStartTime(year, month));
		map_query_all.put("endTime", this.formatStartTime(year, month));
		List<Map<String, String>> datas=CommonUtils.toSingleEntryMaps(map_query_all);
		RequestData requestData=CommonUtils.createRequestWithNewId("M0125",new Gson().toJson(datas));
		
		Map<String, String> map = new HashMap<>();
		map.put("key", "");
		map.put("data", new Gson().toJson(requestData));

		new ServerRequest(this, "", map, this.handler, REQUEST_DETAIL,
				AppConstants.MODE_ONE, true, "获取数据...").send();

	}
	/*
	 * 程序启动时加载上次缴费时间
	 */
	private void loadLastPayTime(){

		Map<String, String> map_query_all = new HashMap<>();
		map_query_all.put("userId", app.getLoginUserId());
		// Asks for securityType "3"; the reply returns as REQUEST_LAST_PAY_TIME.
		map_query_all.put("securityType", "3");
		List<Map<String, String>> datas=CommonUtils.toSingleEntryMaps(map_query_all);
		RequestData requestData=CommonUtils.createRequestWithNewId("M0316",new Gson().toJson(datas));

		Map<String, String> map = new HashMap<>();
		map.put("key", "");
		map.put("data", new Gson().toJson(requestData));

		new ServerRequest(this, "", map, this.handler, REQUEST_LAST_PAY_TIME,
				AppConstants.MODE_ONE, true, "获取数据...").send();
	}

	@Override
	public void onClick(View v) {
		

		switch (v.getId()) {

		case R.id.date_layout:
			// month - 1 turns the stored 1-based month into the picker's 0-based month.
			datePickerDialog = new HideFieldsDatePickerDialog(this,
					3, null, year, month-1,12, true);
			datePickerDialog.setHiddenFields(false, false, true);
			DatePicker mDatePicker = datePickerDialog.getDatePicker();
			
			// Picks run from the start of 2013 to the first day of the last paid month, e.g.
			// lastPayYear 2018 and lastPayMonth 6 give "2018-06-01".
			mDatePicker.setMinDate(DateUtils.parseDateMillis("2013-01-01"));
			if(this.lastPayMonth<10){
				mDatePicker.setMaxDate(DateUtils.parseDateMillis(this.lastPayYear+"-0"+String.valueOf(this.lastPayMonth)+"-01"));
			}else{
				mDatePicker.setMaxDate(DateUtils.parseDateMillis(this.lastPayYear+"-"+String.valueOf(this.lastPayMonth)+"-01"));
			}
			
			datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
						 DatePicker datePicker = datePickerDialog.getDatePicker();
						 int pickedYear = datePicker.getYear();
						 int pickedMonth = datePicker.getMonth();
						 // getMonth is 0-based, so one is added before the month is requested and
						 // shown.
						 pickedMonth++;

						 MySocietyInsuranceDetailActivity.this.loadDetail(pickedYear, pickedMonth);
						 
						 
						monthTv.setText(pickedMonth+"月");
						yearTv.setText(pickedYear+"年");
						datePickerDialog.dismiss();
						// The pick is stored only after the request is sent, so the next dialog
						// opens on this month.
						year = pickedYear;
						month= pickedMonth;
						// Years after 2017 get 30.6; for 2017 and earlier, months 1 to 6 get 28.5
						// and later months 30.6, e.g. 2017-03 gives 28.5. replace changes nothing
						// if the other figure is absent.
						if(year>2017){
							desc1Tv.setText(desc1Tv.getText().toString().replace("28.5", "30.6"));
						}else{
					    	if(month<7){
					    		desc1Tv.setText(desc1Tv.getText().toString().replace("30.6", "28.5"));
					    	}else{
					    		desc1Tv.setText(desc1Tv.getText().toString().replace("28.5", "30.6"));
					    	}
						}
				}
			});
			datePickerDialog.show();
			
			break;
		
		default:
			break;
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// msg.obj holds the ApiResult of the request named by msg.what; any code but "0000" only
		// shows the server's message as a toast.
		ApiResult result = (ApiResult) msg.obj;

		if ("0000".equals(result.getResultCode())) {
			String jsonStr = result.getResultData().toString();
			// An empty or "null" payload for the last pay time returns before the switch. A detail
			// reply goes on, so the list is cleared and the no-data view is shown.
			if (msg.what != REQUEST_DETAIL && (TextUtils.isEmpty(jsonStr) || "null".equals(jsonStr))) {
				return false;
			}
			
			switch (msg.what) {
			case REQUEST_DETAIL:
				// Clearing before parsing means an empty or unparsable payload leaves the list
				// empty, so the no-data view shows.
				entities.clear();
				try {
					JSONArray jsonArray = new JSONArray(jsonStr);
					// Every element must carry all seven keys; a missing key throws JSONException,
					// which ends the loop and keeps only the elements before it.
					for(int i=0; i<jsonArray.length(); i++){
						JSONObject jsonObject = jsonArray.getJSONObject(i);
					    SocietyInsuranceEntity liushuiEntity = new SocietyInsuranceEntity();
					    liushuiEntity.setType(jsonObject.getString("securityType"));
					    liushuiEntity.setBalance(jsonObject.getString("balance"));
					    String strAmount=jsonObject.getString("accountPay");
					    liushuiEntity.setAmount(strAmount);
					    liushuiEntity.setTime(jsonObject.getString("accountTime"));
					    
					    liushuiEntity.setPaymentBase(jsonObject.getString("paymentBase"));
					    liushuiEntity.setPersonalPay(jsonObject.getString("personalPay"));
					    liushuiEntity.setUnitPay(jsonObject.getString("unitPay"));
					    entities.add(liushuiEntity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (entities.size()==0){
					//无数据
					noDataTv.setVisibility(View.VISIBLE);
				}else{
					//有数据
					noDataTv.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;

			case REQUEST_LAST_PAY_TIME:
				
				if ("0000".equals(result.getResultCode())) {
					
					String data = result.getResultData().toString();
					if (TextUtils.isEmpty(data) || "null".equals(data)) {
						return false;
					}
					try {
						JSONObject jsonObject = new JSONObject(data);
						// lastPayTime is read as yyyyMM; a missing key throws and nothing on
						// screen changes.
						String lastPayTime=jsonObject.getString("lastPayTime");
						if (TextUtils.isEmpty(lastPayTime))
						{
							//无数据
							noDataTv.setVisibility(View.VISIBLE);
							dateLayout.setVisibility(View.GONE);
						}else{
							// "201806" gives year 2018 and month 6; both are also kept as the
							// picker's upper bound.
							year = Integer.valueOf(lastPayTime.substring(0, 4));
							lastPayYear=year;
							month = Integer.valueOf(lastPayTime.substring(4, 6));
							lastPayMonth=month;
							monthTv.setText(month+"月");
							yearTv.setText(year+"年");
							if(year>2017){
								desc1Tv.setText(desc1Tv.getText().toString().replace("28.5", "30.6"));
							}else{
								if(month<7){
									desc1Tv.setText(desc1Tv.getText().toString().replace("30.6", "28.5"));
								}else{
									desc1Tv.setText(desc1Tv.getText().toString().replace("28.5", "30.6"));
								}
							}
							// The detail request follows only after the labels and footer are set
							// for the same month.
							loadDetail(year,month);
						}
						 
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else {
					BaseToast.showToastNotRepeat(this, result.getResultMessage(), 2000);
				}
				break;
			default:
				break;
			}
		} else {
			BaseToast.showToastNotRepeat(this, result.getResultMessage(), 2000);
		}
		return false;
	}
}
