/*
 * Share screen: onCreate requests the share wording from the server and builds one ShareAction per
 * target platform. The four link-based actions share a single UMWeb link with a thumbnail image.
 * The reply comes back through handler to handleMessage, which sets the title and text on the
 * UMWeb and on every action. It falls back to string resources when the server reports failure or
 * the JSON cannot be read. btnClick fires the prepared action that matches the tapped row, and
 * onActivityResult forwards activity results to UMShareAPI.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareCitytokenActivity extends BaseCityActivity implements Handler.Callback{
	@ViewInject(id = R.id.wechat_share, listenerName = "onClick", methodName = "btnClick")
	private LinearLayout wechatShare;//微信分享
	@ViewInject(id = R.id.wxcircle_share, listenerName = "onClick", methodName = "btnClick")
	private LinearLayout wxcircleShare;//微信朋友圈分享
	@ViewInject(id = R.id.qzone_share, listenerName = "onClick", methodName = "btnClick")
	private LinearLayout qzoneShare;//QQ空间分享
	@ViewInject(id = R.id.qq_share, listenerName = "onClick", methodName = "btnClick")
	private LinearLayout qqShare;//QQ分享
	@ViewInject(id = R.id.message_share, listenerName = "onClick", methodName = "btnClick")
	private LinearLayout messageShare;//短信分享
	private Context context;

	/**
	 * One link object shared by the QQ, QZONE, WEIXIN and WEIXIN_CIRCLE actions. handleMessage
	 * sets its title and description, so all four share the same wording.
	 */
	private UMWeb webMedia;
	private UMImage shareImage;
	private ShareAction wechatShareAction;
    private ShareAction wxcircleShareAction;
    private ShareAction qzoneShareAction;
    private ShareAction qqShareAction;
    private ShareAction smsShareAction;

    private Handler handler;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharecitytoken);
		context = this;
		handler = new Handler(this);
		// The thumbnail is decoded once from the share_icon resource and attached to webMedia in
		// initShareActions.
		shareImage = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.mipmap.share_icon));
		String timestap = "";
		// The current local time in 24-hour yyyy-MM-dd HH:mm:ss form is sent as updateTime,
		// together with type 2.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    timestap = sdf.format(new Date());
		requestShareInfo("2", timestap);
		// handleMessage reads the actions built here, so they must exist before the reply is
		// handled.
		initShareActions();
	}

    /**
     * Every action gets a listener whose start, result, error and cancel methods are empty, so
     * share outcomes are ignored. Text and media are attached only in handleMessage. A tap before
     * the reply arrives calls share on an action that has only its platform and callback set.
     */
    private void initShareActions() {
        webMedia = new UMWeb("http://www.portal.example");
        webMedia.setThumb(shareImage);

        smsShareAction = new ShareAction(this)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                    }
                })
                .setPlatform(SHARE_MEDIA.SMS);

        wechatShareAction = new ShareAction(this)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                    }
                })
                .setPlatform(SHARE_MEDIA.WEIXIN);

        wxcircleShareAction = new ShareAction(this)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                    }
                })
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);

        qqShareAction = new ShareAction(this)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                    }
                })
                .setPlatform(SHARE_MEDIA.QQ);

        qzoneShareAction = new ShareAction(this)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                    }
                })
                .setPlatform(SHARE_MEDIA.QZONE);
    }



    
    /**
     * Builds request W2003 with type, updateTime and a fixed platform of 1. Each parameter becomes
     * its own single-entry map, Gson serializes the list into a RequestData with a new id, and the
     * result is serialized again into data next to key. The reply reaches handler with what set to
     * 16.
     */
    private void requestShareInfo(String type, String updateTime) {
		 Map<String, String> params4Request = new HashMap<String, String>();
		 params4Request.put("type", type);
		 params4Request.put("updateTime", updateTime);
		 params4Request.put("platform", "1");
		
	
		 List<Map<String, String>> body = CommonUtils.toSingleEntryMaps(params4Request);
		
		 // 构建请求数据
		 RequestData requestData = CommonUtils.createRequestWithNewId(
		 	"W2003", new Gson().toJson(body));
		
		 // 设置请求参数
		 Map<String, String> params = new HashMap<String, String>();
		 params.put("key", "YOUR_API_KEY"); // 开发者id
		 params.put("data", new Gson().toJson(requestData)); 
		 // The service address is passed through AppConstants.url, while the settings screen's
		 // requests pass an empty URL.
		 ServerRequest request = new ServerRequest(this, AppConstants.url("https://pro.portal.example/mserver/rest/ms/"),
		 	params, handler, 16, AppConstants.MODE_ONE, true, "信息查询中...");
		 request.send();
	}

	/**
	 * Each share row maps to its own prepared action. Ids without a case fall through the switch
	 * and do nothing.
	 */
	public void btnClick(View view) {
		switch (view.getId()) {
		case R.id.wechat_share:
		    wechatShareAction.share();

			break;
		case R.id.wxcircle_share:
            wxcircleShareAction.share();

			break;
		case R.id.qzone_share:
            qzoneShareAction.share();

			break;
		case R.id.qq_share:
            qqShareAction.share();

			break;
		case R.id.message_share:
            smsShareAction.share();

			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		String time = "";
		ApiResult result = (ApiResult) msg.obj;
		if (msg.what == 16) {
			// Only result code 0000 goes to the parsing path; every other code takes the resource
			// fallback below.
			if ("0000".equals(result.getResultCode())) {
				time = JSONUtils.getString(result.getResultData(), "time", "");
				String text="";
				String title="";
				try {
					// Expects resultData to be a JSON object with a configInfo array whose entries
					// each hold an array under the key 2. Title and content are overwritten for
					// every inner element, so the last element of the last entry wins. For
					// example, configInfo [{2:[a,b]},{2:[c]}] yields c's title and content.
					JSONObject resultObject =new JSONObject(result.getResultData());
					JSONArray arrayLv = resultObject.getJSONArray("configInfo");
					for(int i=0;i<arrayLv.length();i++ ){
						JSONObject object = arrayLv.getJSONObject(i);
						JSONArray arrayLevel = object.getJSONArray("2");
						for (int j = 0; j < arrayLevel.length(); j++) {
							JSONObject objectJson = arrayLevel.getJSONObject(j);
							title = JSONUtils.getString(objectJson.toString(), "title", "");;
							text = JSONUtils.getString(objectJson.toString(), "content", "");
						}
					}
				} catch (Exception e) {
					e.getMessage();
					title = getResources().getString(R.string.share_title);
					text = getResources().getString(R.string.share_content1);
				}
				webMedia.setTitle(title);
				webMedia.setDescription(text);

				// The four link-based actions get the text and the shared webMedia. SMS gets plain
				// text instead: the title, a comma, the text, then the site address appended with
				// no space.
				qqShareAction.withText(text).withMedia(webMedia);
				qzoneShareAction.withText(text).withMedia(webMedia);
				wechatShareAction.withText(text).withMedia(webMedia);
				wxcircleShareAction.withText(text).withMedia(webMedia);
                smsShareAction.withText(title + "," + text + "http://www.portal.example");
			} else {
				// A failed query shows a toast for 2000 ms and applies the same resource wording
				// that the parse-failure path uses.
				BaseToast.showToastNotRepeat(this, "信息查询失败...",
						2000);
				webMedia.setTitle(getResources().getString(R.string.share_title));
				webMedia.setDescription(getResources().getString(R.string.share_content1));

                qqShareAction.withText(getResources().getString(R.string.share_content1)).withMedia(webMedia);
                qzoneShareAction.withText(getResources().getString(R.string.share_content1)).withMedia(webMedia);
                wechatShareAction.withText(getResources().getString(R.string.share_content1)).withMedia(webMedia);
                wxcircleShareAction.withText(getResources().getString(R.string.share_content1)).withMedia(webMedia);
                smsShareAction.withText(getResources().getString(R.string.share_title) + "," + getResources().getString(R.string.share_content1) + "http://www.portal.example");


            }
		}
		
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first, then the result goes to the share library with the request code,
		// result code and data unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		// 分享结果回调交给 UMShareAPI 处理
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

}
