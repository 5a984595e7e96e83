/*
 * Handles callbacks from the Tencent push service. Each callback except the text-message one only
 * logs. The text-message callback turns a message's custom JSON into a local notification: it
 * checks an opt-out flag in the "citytoken" preferences, reads the "params" object, stores it in
 * the shared application instance for the next screen, and picks where a tap leads based on
 * whether the app is in the foreground. The notification is posted under a random id below 100,
 * which also keys its PendingIntent, and afterward a broadcast with a fixed action is sent.
 */
package com.pelrinex.citytoken.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.ui.activity.SplashActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsServiceWindowActivity;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomPushRececiver extends XGPushBaseReceiver {
	// 默认 Notification Channel的ID
	public static final String PRIMARY_CHANNEL = "default";

	// 默认 Notification的ID
	public static final int NOTIFY_ID = 4393;

	// 通知到达客户端时会在通知栏展示出来。
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
		Logger.log("TPush","onNotifactionShowedResult------");
	}

	// 注册设备结果
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		Logger.log("TPush","onRegisterResult------");
	}

	// 通知被点击的结果
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		Logger.log("TPush","onNotifactionClickedResult------");
	}

	// 设置、删除标签执行结果
	@Override
	public void onDeleteTagResult(Context context, int code, String tagName) {
		Logger.log("TPush","onDeleteTagResult------");
	}

	@Override
	public void onSetTagResult(Context context, int code, String tagName) {
		Logger.log("TPush","onSetTagResult------");
	}

	// 反注册设备结果
	@Override
	public void onUnregisterResult(Context context, int code) {
		Logger.log("TPush","onUnregisterResult------");
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		Logger.log("TPush","onTextMessage------");
		if (context==null||message==null){
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("citytoken", 0);//SharedPreferences(name:String, mode:Int) 第一个参数为sharedpreference的name 第二个参数为读写本机模式
		// A stored "1" suppresses the notification entirely. A missing key defaults to "0", so
		// messages are shown unless the flag was set.
		String isPush=sp.getString("isPushMessage", "0");
		if (isPush.equals("1")){
			return;
		}
		Intent intent = null;
		String title="";
		String messageId="";
		String params="";
		String webUrl="";
		CityTokenApplication app=CityTokenApplication.getInstance();
		try {
			// The custom content must parse as a JSON object. If it doesn't, the application
			// fields keep their previous values and title, messageId, webUrl and params stay empty
			// strings, but the notification is still built and shown.
			JSONObject object= new JSONObject(message.getCustomContent());
			Logger.log("TPush","message==>"+object.toString());
			params=JSONUtils.getString(object,"params","");
			if (!StringUtils.isBlank(params)){
				// The three fields are read from the params text itself. A blank params skips all
				// of them, so they stay empty strings.
				title=JSONUtils.getString(params,"title","");
				messageId= JSONUtils.getString(params,"messageid","");
				webUrl=JSONUtils.getString(params,"webUrl","");
			}
			Logger.log("TPush","params==>"+params+";title==>"+title+";messageid==>"+messageId+";webUrl==>"+webUrl);

			// These application fields carry the payload to the screen that opens next. Each new
			// message overwrites them, so only the latest message's params survive.
			app.vcname = "serviceWindow_new";
			app.workData = params;
			app.workDataType = "absParam";
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.log("TPush","   onTextMessage   JSONException   ");
		}
		// In the foreground the service window opens directly and vcname is cleared; in the
		// background the tap goes through SplashActivity and keeps the channel value set above.
		if (isRunningForeground(context)){//判断是否处于前台
			intent=new Intent(context,AbsServiceWindowActivity.class);
			app.vcname = "";
		}else{
			intent=new Intent(context,SplashActivity.class);
			intent.setAction("from_notification");
		}
		// The target activity gets the URL, the params title and the raw params string as extras,
		// whichever branch chose it.
		Bundle bundle=new Bundle();
		bundle.putString("webUrl",webUrl);
		bundle.putString("title",title);
		bundle.putString("page_params",params);
		intent.putExtras(bundle);

		//创建一个随机（小于100）的pendingIntent索引
		int ranInt=new Random(System.currentTimeMillis()).nextInt(100);



		// With FLAG_UPDATE_CURRENT, a PendingIntent that already exists for the same request code
		// and an equivalent intent keeps its identity but takes this intent's extras. An older
		// notification can therefore open with newer data.
		PendingIntent pendingIntent=PendingIntent.getActivity(context, ranInt,intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder;
		// From Android O on, a notification must name a channel. The channel is created on every
		// message, and re-creating one with an existing id does not reset settings the user
		// changed.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL,
					"Primary Channel", NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.setLightColor(Color.GREEN);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			nm.createNotificationChannel(notificationChannel);

			builder = new NotificationCompat.Builder(context, PRIMARY_CHANNEL);
		}else {
			builder = new NotificationCompat.Builder(context);
		}

		// The visible title and text come from the push message's own fields, not from the title
		// found in params.
		builder.setContentTitle(message.getTitle())
				.setAutoCancel(true)
				.setContentText(message.getContent())
				.setContentIntent(pendingIntent)
				.setTicker(message.getTitle())
				.setNumber(0)
				.setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_ALL)
				.setSmallIcon(R.mipmap.ic_launcher)
				;

		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		nm.notify(ranInt,notification);
				// Sent only after the notification is posted. It is not reached when the opt-out
				// flag or a null argument returned early.
				context.sendBroadcast(new Intent("com.iflyun.citytoken.controlReddotShow"));

	}

	public boolean isRunningForeground (Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// True when the top task belongs to this package and this package's process runs with
		// foreground importance; from API 21 on the task list holds only this app's own tasks,
		// and it is empty when the app has none.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		if (runningTaskInfos == null || runningTaskInfos.isEmpty() || runningTaskInfos.get(0).topActivity == null
				|| !context.getPackageName().equals(runningTaskInfos.get(0).topActivity.getPackageName())) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		if (processInfos == null) {
			return false;
		}
		// A process counts only if its name equals the package name and its importance is
		// foreground. Other processes of the app never make this return true.
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& context.getPackageName().equals(info.processName)) {
				return true;
			}
		}
		return  false;
	}
}
