/*
 * Fetches the entries for the category flag passed by the launching screen and shows their name,
 * address and phone number in a list. requestBianminList sends service code M0608, and the reply
 * comes back through the Handler to handleMessage, which rebuilds infos and sets up the adapter
 * and the row click listener. Tapping a row that has a phone number asks for confirmation and then
 * dials it.
 */
package com.pelrinex.citytoken.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ViewUtil;
import com.pelrinex.citytoken.entity.BianminInfo;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.adapter.BianminInfoAdapter;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BianminQueryDetailActivity extends BaseCityActivity implements Handler.Callback, AdapterView.OnItemClickListener
{
	/**
	 * Sent unchanged as the flag request parameter. It is null if the intent carried no flag.
	 */
	private String flag;
	
	private Handler handler;
	
	private BianminInfoAdapter adapter;
	
	@ViewInject(id = R.id.title_tv)
	private TextView titleText;
	
	@ViewInject(id = R.id.lv_bianmin)
	private ListView listView;
	
	private String title;
	
	/**
	 * Shared by handleMessage, which refills it, and onItemClick, which reads the tapped row's
	 * phone number by position.
	 */
	private ArrayList<BianminInfo> infos = new ArrayList<BianminInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bianmin_detail);
		flag = getIntent().getStringExtra("flag");
		title = getIntent().getStringExtra("title");
		titleText.setText(title);
		// The handler has to exist before requestBianminList runs, because the request is given it
		// to post the reply.
		handler = new Handler(this);
		requestBianminList();
	}
	
	@Override
	public boolean handleMessage(Message msg)
	{
		ApiResult result = (ApiResult) msg.obj;
		// 16 is the request code passed to ServerRequest in requestBianminList.
		if (msg.what == 16)
		{
			if ("0000".equals(result.getResultCode()))
			{
				String data = result.getResultData().toString();
				try
				{
					// The payload must be a top-level JSON array. The list is cleared only after
					// that parse succeeds, so a malformed payload leaves the previous entries in
					// place.
					JSONArray jsonArray = new JSONArray(data);
					infos.clear();
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						BianminInfo info = new BianminInfo();
						// A missing address, companyName or tel key throws, which ends the loop,
						// but the entries parsed before it are kept.
						info.setBianminAddress(jsonObject.getString("address"));
						info.setBianminName(jsonObject.getString("companyName"));
						info.setBianminPhonenum(jsonObject.getString("tel"));
						infos.add(info);
						
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// A new adapter and the click listener are installed only after a successful
				// reply, so the list takes no taps before then.
				adapter = new BianminInfoAdapter(this, infos);
				listView.setOnItemClickListener(this);
				listView.setAdapter(adapter);
			}
			else
			{
				BaseToast.showToastNotRepeat(this, result.getResultMessage(), 2000);
			}
		}
		
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
	{
		// A row with a blank phone number gets no dialog. Otherwise the number is shown and
		// dialing happens only on confirm.
		if (!infos.get(position).getBianminPhonenum().equals(""))
			new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE).setTitleText("是否确定呼叫").setContentText("电话："
					+ infos.get(position).getBianminPhonenum()).setCancelText("取消").setConfirmText("确定")
					.showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
					{
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog)
						{
							sweetAlertDialog.dismiss();
						}
					}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
					{
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog)
						{
							sweetAlertDialog.dismiss();
							// position is final so that this callback can look up the same row
							// after the dialog closes.
							ViewUtil.dial(BianminQueryDetailActivity.this, infos.get(position).getBianminPhonenum());
						}
					}).show();
	}
	
	private void requestBianminList()
	{
		// 封装请求参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("flag", flag);
		
		// The parameters are wrapped the same way as in the other list screens: single-entry maps
		// serialized to JSON inside a RequestData with a fresh id, and that RequestData is
		// serialized again into data.
		List<Map<String, String>> manyEntries = CommonUtils.toSingleEntryMaps(params);
		RequestData requestData = CommonUtils.createRequestWithNewId("M0608",
				new Gson().toJson(manyEntries));
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("key", "YOUR_USER_KEY");
		requestParams.put("data", new Gson().toJson(requestData));
		ServerRequest request = new ServerRequest(this, AppConstants.url("https://server.example/mserver/rest/ms/"), requestParams, handler,
				16, AppConstants.MODE_ONE, true, "查询中...");
		request.send();
	}
	
}
