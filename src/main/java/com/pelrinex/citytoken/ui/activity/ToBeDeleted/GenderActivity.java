/*
 * Lets the user pick male or female with two image buttons and submits the choice to the server.
 * onCreate sets the first selection from the gender extra, and onClick keeps the button images and
 * the gender field in step. submitGender sends the field's value, and the reply returns to
 * handleMessage as what 16. On success the screen sets RESULT_OK and closes; on failure it stays
 * open and shows a toast.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.base.BaseActivity;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.CommonUtils;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <性别设置>
 */
public class GenderActivity extends BaseActivity implements Handler.Callback{

    /**
     * Each injected view is bound to onClick by the annotation, and onClick tells the views apart
     * by id.
     */
    @ViewInject(id = R.id.back, listenerName = "onClick", methodName = "onClick")
    private LinearLayout backButton;
    @ViewInject(id = R.id.male, listenerName = "onClick", methodName = "onClick")
    private ImageButton maleButton;
    @ViewInject(id = R.id.female, listenerName = "onClick", methodName = "onClick")
    private ImageButton femaleButton;
    @ViewInject(id = R.id.submit, listenerName = "onClick", methodName = "onClick")
    private TextView submitButton;

    private Handler handler;
    private CityTokenApplication cityApp;
    private String gender = "1";//性别类型：1为男；2为女。

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender);
        cityApp = (CityTokenApplication) getApplication();
        handler = new Handler(this);
        String gen = getIntent().getStringExtra("gender");
        // A blank extra or "1" selects male; any other value, not only "2", selects female and
        // sets gender to "2".
        if (StringUtils.isBlank(gen) || "1".equals(gen)) {
            maleButton.setImageResource(R.mipmap.radio_select);
            femaleButton.setImageResource(R.mipmap.radio_unselect);
            gender = "1";
        } else {
            maleButton.setImageResource(R.mipmap.radio_unselect);
            femaleButton.setImageResource(R.mipmap.radio_select);
            gender = "2";
        }
    }

    /**
     * The male and female cases change only the local selection; nothing is sent until submit is
     * pressed, and back closes the screen without sending.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                submitGender();
                break;
            case R.id.male:
                maleButton.setImageResource(R.mipmap.radio_select);
                femaleButton.setImageResource(R.mipmap.radio_unselect);
                gender = "1";
                break;
            case R.id.female:
                maleButton.setImageResource(R.mipmap.radio_unselect);
                femaleButton.setImageResource(R.mipmap.radio_select);
                gender = "2";
                break;
        }
    }

    private void submitGender() {
        Map<String, String> map = new HashMap<String, String>();
        // The user id and login name come from session values, with "" as the fallback, and are
        // placed into the JSON text by string concatenation; for gender "2" the detail part
        // becomes {"SEX":"2"}.
        map.put("userJson", "{\"id\":\"" + cityApp.getSessionValue("USER_ID", "") + "\"," +
                "\"loginName\":\"" + cityApp.getSessionValue("USER_NAME", "") + "\"" + "}");
        map.put("userDetailJson", "{\"SEX\":\"" + gender + "\"}");
        map.put("type", "1");

        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(map);

        RequestData requestData = CommonUtils.createRequestWithNewId("B4019", new Gson().toJson(list));

        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "");
        params.put("data", new Gson().toJson(requestData));
        // The reply goes to the handler made in onCreate, tagged what 16, so handleMessage's
        // single case covers it.
        ServerRequest task = new ServerRequest(this, "", params, handler, 16, AppConstants.MODE_ONE, true, "修改性别中，请稍后...");
        task.send();
    }

    @Override
    public boolean handleMessage(Message msg) {
        ApiResult result = (ApiResult) msg.obj;

        switch (msg.what) {

            // On a "0000" reply the caller receives RESULT_OK and this screen closes.
            case 16:
                // A failing code shows a toast and breaks out, so the screen stays open and the
                // user can submit again.
                if (!"0000".equals(result.getResultCode())) {
                    BaseToast.showToastNotRepeat(this, "修改性别失败", 2000);
                    break;
                }
                BaseToast.showToastNotRepeat(this, "修改性别成功", 2000);
                setResult(RESULT_OK);
                finish();
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
