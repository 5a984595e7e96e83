/*
 * Shows grouped service entries that are either fetched with request M0614 or read from the cached
 * preference gjjJsonString; HomepageFragment.isGjjUpdate decides which. Both paths end in
 * parseGjjList, which turns each group's children into GjjInfo items, pads them to an even count
 * and builds a new GjjTypeAdapter over all groups. A fetched payload is parsed first and then
 * saved, so the cache holds the same JSON form that parseGjjList reads. The right title button
 * jumps through JumpRouter with "gjj" and closes this screen.
 */
package com.pelrinex.citytoken.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.GjjInfo;
import com.pelrinex.citytoken.entity.GjjTotalInfo;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.adapter.GjjTypeAdapter;
import com.pelrinex.citytoken.ui.fragment.HomepageFragment;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GjjHomeActivity extends BaseCityActivity implements Handler.Callback {
	@ViewInject(id = R.id.work_category_list_view)
	private ListView listView;
	@ViewInject(id = R.id.nodata)
	private TextView emptyView;
	@ViewInject(id = R.id.right_function_text_1)
	private TextView rightButton;
	private GjjTypeAdapter adapter;
	private ArrayList<GjjTotalInfo> totalInfos = new ArrayList<GjjTotalInfo>();
	private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gjj_home);

		handler = new Handler(this);
		// Without a refresh flag no request is sent; a cached string that does not parse leaves
		// the list without an adapter.
		if (HomepageFragment.isGjjUpdate) {
			requestGjjList();
		} else {
			parseGjjList(app.getPreferenceString("gjjJsonString",
					""));
		}
		
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = "gjj";
				JumpRouter.doJump(GjjHomeActivity.this, url, null);
				finish();
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		ApiResult result = (ApiResult) msg.obj;
		// Error codes show a toast for every what value, but only what 16 is parsed and cached; an
		// empty or "null" payload changes nothing.
		if ("0000".equals(result.getCode())) {
			Object object = result.getData();
			String dataStr = object.toString();
			if (TextUtils.isEmpty(dataStr) || "null".equals(dataStr)) {
			} else {
				switch (msg.what) {
				case 16: {
					parseGjjList(dataStr);
					app.putPreferenceString("gjjJsonString",
							dataStr);
				}
					break;
				}
			}
		} else {
			BaseToast.showToastNotRepeat(GjjHomeActivity.this, result.getMessage(), 2000);
		}
		return false;
	}

	private void parseGjjList(String dataStr) {
		try {
			JSONArray jsonArray = new JSONArray(dataStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				GjjTotalInfo totalInfo = new GjjTotalInfo();
				totalInfo.setTitle(jsonObject.getString("typeName"));

				// children is read with getString and parsed again, so it may arrive either as a
				// nested array or as a string that holds one.
				JSONArray array = new JSONArray(jsonObject.getString("children"));
				ArrayList<GjjInfo> gjjInfos = new ArrayList<GjjInfo>();
				int index = 0;
				for (int j = 0; j < array.length(); j++) {
					JSONObject child = array.getJSONObject(j);
					GjjInfo gjjInfo = new GjjInfo();
					gjjInfo.setAffairId(child.getString("affairId"));
					gjjInfo.setCustomUrl(child.getString("customUrl"));
					gjjInfo.setGuideUrl(child.getString("guideUrl"));
					gjjInfo.setIconUrl(child.getString("iconUrl"));
					gjjInfo.setShortName(child.getString("shortName"));
					gjjInfo.setServiceName(child.getString("serviceName"));
					gjjInfo.setServiceState(child.getString("serviceState"));
					gjjInfos.add(gjjInfo);
					index++;
				}
				// An odd count gets one placeholder whose guideUrl is "empty". For example, 5
				// children give index 5 and mod 1, so a sixth item is added; 4 children get none.
				int mod = index % 2;
				if (mod != 0) {
					GjjInfo gjjInfo = new GjjInfo();
					gjjInfo.setGuideUrl("empty");
					gjjInfos.add(gjjInfo);
				}
				totalInfo.setGjjList(gjjInfos);
				// Appends to totalInfos without clearing it, and a new adapter is built over the
				// whole list after each parse.
				totalInfos.add(totalInfo);
			}
			adapter = new GjjTypeAdapter(this, totalInfos);
			listView.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void requestGjjList() {
		Map<String, String> param = new HashMap<String, String>();
		// An empty map gives an empty parameter list, so M0614 is sent with no parameters.
		List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(param);

		// 创建请求内容
		RequestData requestData = CommonUtils.createRequestWithNewId(
				"M0614", new com.google.gson.Gson().toJson(list));

		Map<String, String> data = new HashMap<String, String>();
		data.put("key", "");
		data.put("data", new com.google.gson.Gson().toJson(requestData));

		// 16 is the what value that handleMessage matches to parse and cache the reply.
		ServerRequest serverRequest = new ServerRequest(this, "", data,
				handler, 16,
				AppConstants.MODE_ONE, true, "获取数据...");
		serverRequest.send();
	}
}
