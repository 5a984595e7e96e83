/*
 * Runs a city Wi-Fi verification screen. Tapping the confirm button first checks that the device's
 * current SSID is the city network. If it is, a background thread requests a verification URL and
 * posts the outcome back to the UI thread, where the JSON "success" value chooses between a finish
 * screen and an error screen. The help text opens an HTML help page. onCreate must run before any
 * click, because it creates the handler and loading dialog that the other methods use.
 */
package com.pelrinex.citytoken.ui.activity.CityWifi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.DateTimeUtils;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.ui.activity.common.CommonErrorActivity;
import com.pelrinex.citytoken.ui.activity.common.CommonFinishActivity;
import com.pelrinex.citytoken.ui.activity.common.CommonHtmlActivity;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.JSONUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class CityWifiHomeActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener {

    /**
     * Created in onCreate on the main thread, so messages the worker thread sends through it are
     * handled on the UI thread.
     */
    private Handler                     handler;
    private LoadingDialog               loadingDialog;                                        // 加载进度等待框

    @ViewInject(id = R.id.desc5_tv, listenerName = "onClick", methodName = "onClick")
    private TextView                    helpView;

    @ViewInject(id = R.id.btn_cancel, listenerName = "onClick", methodName = "onClick")
    private Button                      cancelButton;

    @ViewInject(id = R.id.other_desc_tv)
    private TextView                    otherDescView;

    /**
     * Shared between threads: the worker thread writes it and handleMessage reads it. It is set to
     * null on any exception before the message is sent.
     */
    private String                      responseBody = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_wifi_home);
        handler = new Handler(this);
        loadingDialog = new LoadingDialog(CityWifiHomeActivity.this, "请稍等...", false, "");
    }

    /**
     * 开始认证
     */
    private void startVerification() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // Network I/O runs off the main thread because Android rejects network calls made on the
        // UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                InputStream is = null;
                try {
                    String verifyUrl = buildVerifyUrl("test");
                    URL url = new URL(verifyUrl);
                    URLConnection con = url.openConnection();
                    // Only the connect step is limited, to 30 seconds; reading has no limit set
                    // here.
                    con.setConnectTimeout(30 * 1000);
                    is = con.getInputStream();
                    ByteArrayOutputStream outstream = new ByteArrayOutputStream();
                    int i;
                    // Copies one byte at a time until read returns -1 at the end of the stream.
                    while ((i = is.read()) != -1) {
                        outstream.write(i);
                    }
                    // Decodes the buffered bytes with the platform default charset.
                    responseBody = outstream.toString();
                    Logger.log("fw", "tn===>" + responseBody);
                    outstream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    responseBody = null;
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                // The message is sent after the try/finally, so it goes out on both success and
                // failure, and the loading dialog is dismissed either way.
                Message msg = new Message();
                // 16 is the code that handleMessage matches on.
                msg.what = 16;
                msg.obj = responseBody;
                handler.sendMessage(msg);

            }
        }).start();

    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 16) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Reads the field rather than msg.obj; both hold the same string when the message is
            // sent.
            String success = JSONUtils.getString(responseBody, "success", "");
            if ("true".equals(success)) {
                Intent intent = new Intent(this, CommonFinishActivity.class);
                intent.putExtra("titleStr", "城市令WiFi");
                intent.putExtra("result_title", "验证成功");
                intent.putExtra("result_des", "您已经成功连接城市令WiFi！现在可以免费上网啦！");
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, CommonErrorActivity.class);
                intent.putExtra("titleStr", "城市令WiFi");
                intent.putExtra("result_title", "验证失败！请重试");
                intent.putExtra("result_des", "在城市令WiFi覆盖区域内才能连接无线网哦~");
                startActivity(intent);
            }
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    /**
     * 拼接认证url
     */
    private String buildVerifyUrl(String tn) {
        String result = "";
        String time = DateTimeUtils.currentDateMinute();
        String query = "n=" + app.getLoginUserId() + "&u=" + tn + "&t=" + time;
        // l is the length of the query before l itself is appended. For example, "n=7&u=test&t=X"
        // is 3+7+4 = 14 characters, so "&l=14" is added.
        String l = query.length() + "";
        query = query + "&l=" + l;
        // The query is appended without encoding, so its n, u, t and l pairs become separate
        // parameters alongside href and id.
        result = "http://www.sundray.com.cn/wx.html?href=" + query + "&id=YOUR_PORTAL_ID";
        Logger.log("fw", "result==>" + result);
        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            //判断当前是否为城市令的wifi
            String ssid = getCurrentSsid();
            // Android reports a UTF-8 SSID wrapped in double quotes, so the expected name includes
            // them. Any other network leads to the error screen without a request.
            if (!"\"城市令WiFi\"".equals(ssid)) {
                Intent intent = new Intent(this, CommonErrorActivity.class);
                intent.putExtra("titleStr", "城市令WiFi");
                intent.putExtra("result_title", "验证失败！请重试");
                intent.putExtra("result_des", "在城市令WiFi覆盖区域内才能连接无线网哦~");
                startActivity(intent);
            } else {
                startVerification();
            }
        } else if (id == R.id.desc5_tv) {
            Intent intent = new Intent(this, CommonHtmlActivity.class);
            intent.putExtra("html", "http://help.portal.example/topic/zhuanti/WIFI_portal/help.html");
            intent.putExtra("title", "帮助");
            startActivity(intent);
        }
    }

    private String getCurrentSsid() {
        WifiManager wifi_service = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Reads the currently connected network's details from the system Wi-Fi service.
        WifiInfo wifiInfo = wifi_service.getConnectionInfo();
        Logger.log("SSID", wifiInfo.getSSID());
        return wifiInfo.getSSID();
    }
}
