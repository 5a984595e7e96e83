/*
 * Shows one notification message. Without a logged-in user it sends the user to login and closes.
 * Otherwise it sets the title from the intent and asks the server for the message body and push
 * time. The reply comes back through the Handler into handleMessage, which fills the views and
 * broadcasts that the notice was read.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.CommonUtils;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.LoginRegister.LoginActivity;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息提醒详情界面
 */
public class MessageDetailActivity extends BaseCityActivity implements Handler.Callback {
	private static final int WHAT_LOAD_DETAIL = 0;
	@ViewInject(id=R.id.message_title_tv)
	private TextView titleView;
	@ViewInject(id=R.id.message_time_tv)
	private TextView timeView;
	@ViewInject(id=R.id.message_desc_tv)
	private TextView descView;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty login user id means nobody is signed in. The message id and title are copied
		// onto the login intent with action "from_notification", and this activity finishes so it
		// does not stay beneath the login screen.
		if(app.getLoginUserId().equals("")){
			//去登录
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("msgId",getIntent().getStringExtra("msgId"));
			intent.putExtra("title",getIntent().getStringExtra("title"));
			intent.setAction("from_notification");
			startActivity(intent);
			finish();
		}else{
			setContentView(R.layout.activity_message_detail);
			// The handler must exist before loadDetail runs, because ServerRequest is given it to
			// deliver the reply into handleMessage.
			handler = new Handler(this);
			String msgId = getIntent().getExtras().getString("msgId");
			String title = getIntent().getExtras().getString("title");
			// The title comes from the launching intent; only the body and time are filled from
			// the server.
			titleView.setText(title);
			loadDetail(msgId);
		}
		
	}
	

	/**
	 * 加载消息提醒详情
	 */
	private void loadDetail(String id) {
		// The parameters are turned into a list by CommonUtils.toSingleEntryMaps and serialized
		// with Gson. They are wrapped in a RequestData under service code Y110023, which is then
		// serialized again into the "data" field.
		Map<String, String> param = new HashMap<String, String>();
		param.put("messageid", id);
		param.put("userId", app.getLoginUserId());
		List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(param);
		RequestData reqData = CommonUtils.createRequestWithNewId("Y110023", new Gson().toJson(list)); 
		
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "");
		params.put("data", new Gson().toJson(reqData));
		ServerRequest loader = new ServerRequest(
				this,
				"",
				params,
				handler, WHAT_LOAD_DETAIL, AppConstants.MODE_ONE, true,
				"获取数据...");
		loader.send();
	}

	@Override
	public boolean handleMessage(Message msg) {

		ApiResult result = (ApiResult) msg.obj;
		switch (msg.what) {
		case WHAT_LOAD_DETAIL:
			// Only code "0000" counts as success. Any other code shows the failure text and toasts
			// the server's own message.
			if ("0000".equals(result.getCode())) {
				String data = result.getData().toString();
				// An empty data string or the literal text "null" is treated as no detail.
				if(!TextUtils.isEmpty(data) && !"null".equals(data)){
					try {
						JSONObject jsonObj = new JSONObject(data);
						String content = jsonObj.getString("content");
						descView.setText(content);
						timeView.setText(jsonObj.getString("pushtime"));
						// The read-notice broadcast is sent only after both fields parse. If
						// "pushtime" is missing, getString throws first and no broadcast goes out.
						sendBroadcast(new Intent("com.iflyun.citytoken.readNotice"));
					} catch (JSONException e) {
						e.printStackTrace();
						// If "content" was already shown before "pushtime" failed, that body is
						// kept. The failure text appears only when the body is still empty.
						if (TextUtils.isEmpty(descView.getText())) {
							descView.setText("查看消息详情失败！");
						}
					}
				}else{
					descView.setText("查看消息详情失败！");
				}
				
			} else {
				descView.setText("查看消息详情失败！");
				BaseToast.showToastNotRepeat(MessageDetailActivity.this,
						result.getMessage(), 2000);
			}
			break;
		}
		// Returning false leaves the message unconsumed, so the Handler's own handleMessage also
		// runs.
		return false;
	}
}
