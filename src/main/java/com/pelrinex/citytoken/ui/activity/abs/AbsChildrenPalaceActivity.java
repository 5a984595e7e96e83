/*
 * Web container over BaseAbsVer2 that shows a page, tracks its load state and lets the page start
 * an Alipay payment. Its own BrowserCoreListener switches between the web view, the offline/error
 * layout and the progress layout, and takes the title from the page when none was given. A
 * "childrenpalacePay" value request carries an encoded order string, which startPay runs on a
 * worker thread; the result comes back through handler to handleMessage, which passes it to the
 * page's validityResult function. errorCode is shared by the listener callbacks: it is reset when
 * a page starts, set on an error and read when the page finishes.
 */
package com.pelrinex.citytoken.ui.activity.abs;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.Base64Codec;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.base.BaseAbsVer2;
import com.pelrinex.citytoken.entity.PayResult;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCoreListener;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AbsChildrenPalaceActivity extends BaseAbsVer2 implements Handler.Callback,
		View.OnClickListener {

	protected TitleBar titleBar2;

	@ViewInject(id = R.id.abs_webview)
	protected LinearLayout webViewContainer;
	@ViewInject(id = R.id.ll_jiazai)
	protected LinearLayout loadingLayout;
	@ViewInject(id = R.id.progressDialog)
	protected LinearLayout progressLayout;
	@ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
	protected TextView backText;
	@ViewInject(id = R.id.right_function_image_1, listenerName = "onClick", methodName = "onClick")
	protected TextView rightFunctionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_ver1_abs);
		titleBar2 = (TitleBar) this.findViewById(R.id.title_bar);
		titleBar2.setLeftImage1Visibility(View.GONE);
		initTitle();
		if (!StringUtils.isBlank(title)) {
			titleBar2.setTitle(title);
		}
		webView.setBrowserCoreListenerListener(new BrowserCoreListener() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Clears the error from an earlier load, so only an error from this page can show
                // the error layout in onPageFinished.
                errorCode = 0;
                // Offline shows the loading/error layout in place of the page; online shows the
                // page together with the progress layout.
                if (!isNetworkConnected()) {
                    webViewContainer.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                } else {
                    webViewContainer.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // With no preset title, the bar follows the page title on each progress step.
                if (StringUtils.isBlank(title)) {
                    String htmltitle = view.getTitle();
                    titleBar2.setTitle(htmltitle);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The left image shows only when the web view has history to go back to.
                if (view.canGoBack()) {
                    titleBar2.setLeftImage1Visibility(View.VISIBLE);
                } else {
                    titleBar2.setLeftImage1Visibility(View.GONE);
                }
                if (!isNetworkConnected()) {
                    webViewContainer.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                } else {
                    // A failed host lookup recorded by onReceivedError is treated like being
                    // offline; any other error code still shows the page.
                    if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) { // 域名无法解析;
                        webViewContainer.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                    } else {
                        webViewContainer.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                    }
                }
                // Re-applies the title bar buttons after every finished load.
                initTitle();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // false lets the web view load every URL itself.
                return false;
            }

            @Override
            public boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                return false;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (StringUtils.isBlank(AbsChildrenPalaceActivity.this.title)) {
                    titleBar2.setTitle(title);
                }
            }

            @Override
            public boolean onReceivedError(WebView view, int errorCode,  String description, String failingUrl) {
                // Stored on the activity, not the parameter, so onPageFinished can read it later.
                AbsChildrenPalaceActivity.this.errorCode = errorCode;
                return false;
            }
        });

		webViewContainer.addView(webView);
	}

	@Override
	public boolean handleMessage(Message msg) {
		super.handleMessage(msg);
        // Every payment result is first forwarded to the page. payResult.toString() must parse as
        // a JSON object, which is inserted raw as the argument of validityResult(...); if it does
        // not parse, the JSONException is printed and the page gets no call.
        if (msg.what == MSG_PAY_RESULT) {
			PayResult payResult = new PayResult((String) msg.obj);
			// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
			payResult.getResult();

			String resultStatus = payResult.getResultStatus();

            try {
                JSONObject jsonObject = new JSONObject(payResult.toString());
                webView.loadJavaScript("validityResult(" + jsonObject + ")");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 判断resultStatus 为9000则代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
			} else if (TextUtils.equals(resultStatus, "8000")) {
				// 判断resultStatus 为“8000”则代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
			} else if (TextUtils.equals(resultStatus, "6004")) {
				// 判断resultStatus 为“6004”则代表支付结果因为是正在支付结果确认
			}else {
				// 其他值就可以认为支付失败，包括用户主动取消支付，或者系统返回的错误
                Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
            }
        }
		return false;
	}

    /**
     * Tag on the payment result message sent from startPay's worker thread.
     */
    private static final int MSG_PAY_RESULT = 1;

    /**
     * Runs the blocking PayTask.pay on a new thread and posts the raw result string to handler as
     * MSG_PAY_RESULT for handleMessage.
     */
    private void startPay(final String payInfo) {
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(AbsChildrenPalaceActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_tv:
                // The back text goes through goBackOrExit rather than finishing directly.
                goBackOrExit();
				break;
			default:
				break;
		}
	}

	/**
	 * 获取页面传过来的参数
	 */
	@Override
	protected boolean handleValueRequest(List<String> cmd, Map<String, String> params,
												   String callback) {
		super.handleValueRequest(cmd, params, callback);
		// Null or empty params return true after the base call; every other case returns false.
		if (params == null || params.size() == 0) {
			return true;
		}
		String valueType = params.get("valueType");
		Logger.log("fw", "Child_valueTypeValue==>" + valueType);
		if ("childrenpalacePay".equals(valueType)) {
			// The data value is decoded by Base64Codec, and its bytes become the order string in
			// the platform's default charset.
			String encodedPayInfo = params.get("data");
			Logger.log("fw", "tmp===>" + encodedPayInfo);
			byte[] payInfoBytes = Base64Codec.decode(encodedPayInfo);
            String payInfo = new String(payInfoBytes);
            Logger.log("fw", "params===>" + payInfo);
            startPay(payInfo);
		} else if ("".equals(valueType)) {

		} else if ("".equals(valueType)) {

		}
		return false;
	}

	/**
	 * 获取js传过来的JumpType控制页面跳转,在子类中执行自己的跳转
	 */
	@Override
	protected boolean handleJumpRequest(Map<String, String> params) {
		// Null or empty params return true; otherwise jumpType is logged, no value triggers a jump
		// here, and false is returned.
		super.handleJumpRequest(params);
		if (params == null || params.size() == 0) {
			return true;
		}
		String jumpType = params.get("jumpType");
		Logger.log("fw", "Child_jumpTypeValue==>" + jumpType);
		if ("".equals(jumpType)) {

		} else if ("".equals(jumpType)) {

		} else if ("".equals(jumpType)) {

		}
		return false;
	}

	protected void initTitle() {
		configureTitleBarButtons(titleBar2, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the shared webView after the base teardown; the null checks let this run even
		// if either view was never set.
		if (webView != null && webViewContainer != null) {
			webViewContainer.removeView(webView);
		}
	}
}
