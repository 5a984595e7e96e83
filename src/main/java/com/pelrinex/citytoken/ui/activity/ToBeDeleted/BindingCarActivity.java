/*
 * Lets a user bind a car to the code passed in the "erweimaCode" extra. On start it fetches the
 * user's cars and shows either the car list or an add-car form. Saving runs a chain: local checks,
 * a server check of the plate, frame number and type, a confirm dialog, then the add request. Each
 * request passes a `what` value (17, 18 or 19) that `handleMessage` switches on. `currentCar` is
 * shared by the type picker result, validation, the check request and the confirm listener.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseActivity;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.dao.CarDao;
import com.pelrinex.citytoken.entity.CarInfo;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.CarTypeListActivity;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindingCarActivity extends BaseActivity implements Handler.Callback,
        View.OnClickListener {
    /**
     * Built up in steps. The type picker may create it and set its type code; `validateInput`
     * fills the typed fields. `checkCarInfo` and the confirm listener then read it.
     */
    CarInfo currentCar;
    private List<CarInfo> carInfos;
    private CarListAdapter carAdapter;

    private CarDao carDao;

    /**
     * Each entry is split by position in `validateInput`: characters 0 to 1 are the type code, and
     * everything from index 3 on is the display name.
     */
    private String[] carTypes;
    private Handler handler;
    @ViewInject(id = R.id.cartyperl, listenerName = "onClick", methodName = "onClick")
    private RelativeLayout carTypeLayout;
    @ViewInject(id = R.id.selectcartypetv)
    private TextView carTypeText;
    @ViewInject(id = R.id.carnumberet)
    private EditText carNumberEdit;
    @ViewInject(id = R.id.carframenumberet)
    private EditText frameNumberEdit;
    @ViewInject(id = R.id.carnicket)
    private EditText nickEdit;
    @ViewInject(id = R.id.listView)
    private ListView carListView;
    @ViewInject(id = R.id.savebtn, listenerName = "onClick", methodName = "onClick")
    public Button saveButton;
    @ViewInject(id = R.id.addcarll)
    private LinearLayout addCarLayout;
    @ViewInject(id = R.id.carsll)
    private LinearLayout carsLayout;

    @ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;
    /**
     * Never null: a blank or missing extra becomes "". It is sent as `dimensionId` in bind
     * requests and as `barCodeId` in add requests.
     */
    private String barCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_car);
        handler = new Handler(this);
        carDao = new CarDao(BindingCarActivity.this);
        carTypes = getResources().getStringArray(R.array.all_cartype);
        // The extra is read twice, once for the blank test and once for the value.
        barCode = StringUtils.isBlank(getIntent().getStringExtra(
                "erweimaCode")) == true ? "" : getIntent().getStringExtra(
                "erweimaCode");
        carAdapter = new CarListAdapter(BindingCarActivity.this,
                BindingCarActivity.this, R.layout.item_car);
        carListView.setAdapter(carAdapter);

        // The screen stays in its layout default until the list reply reaches case 17.
        queryCarList();
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        // The cast runs before the switch, so every message's obj is read as an ApiResult, even
        // though case 16 never uses it.
        ApiResult result = (ApiResult) msg.obj;
        switch (msg.what) {
            case 16:// 按是否已有车辆切换布局
                if (carInfos != null && carInfos.size() > 0) {
                    carsLayout.setVisibility(View.VISIBLE);
                    addCarLayout.setVisibility(View.GONE);
                } else {
                    addCarLayout.setVisibility(View.VISIBLE);
                    carsLayout.setVisibility(View.GONE);
                }
                break;
            case 17:// 车辆列表查询结果

                // A reply counts only if the code is "0000" and the data is not blank. Anything
                // else shows the failure toast and leaves the layouts as they are.
                if ("0000".equals(result.getCode())
                        && !StringUtils.isBlank(result.getData())) {
                    String resultString = result.getData().toString();
                    Log.i("fw", "resultString" + resultString);
                    // A fresh list replaces the previous one on every reply, so the layout choice
                    // below reflects only this response.
                    carInfos = new ArrayList<CarInfo>();
                    JSONArray resultListJsonArray;
                    // If an element is malformed, or lacks one of the three keys, `getString`
                    // throws. The loop stops there, and cars parsed before that point are kept and
                    // still drive the layout below.
                    try {
                        resultListJsonArray = new JSONArray(resultString);

                        Log.i("fw", "resultListJsonArray" + resultListJsonArray.length());
                        for (int i = 0; i < resultListJsonArray.length(); i++) {
                            JSONObject tempJSONObject = resultListJsonArray
                                    .getJSONObject(i);
                            CarInfo car = new CarInfo();
                            car.setCarId(tempJSONObject.getString("carId"));
                            car.setCarNumber(tempJSONObject
                                    .getString("carNumber"));
                            car.setCarNick(tempJSONObject.getString("nickname"));
                            Log.i("fw", car.getCarId() + car.getCarNumber() + car.getCarNick());
                            carInfos.add(car);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // With at least one car, the list is shown and the save button hidden. With
                    // none, the form and save button are shown instead.
                    if (carInfos != null && carInfos.size() > 0) {
                        carsLayout.setVisibility(View.VISIBLE);
                        addCarLayout.setVisibility(View.GONE);
                        saveButton.setVisibility(View.GONE);
                        carAdapter.addAll(carInfos);
                    } else {
                        addCarLayout.setVisibility(View.VISIBLE);
                        carsLayout.setVisibility(View.GONE);
                        saveButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    BaseToast.showToastNotRepeat(BindingCarActivity.this,
                            "信息获取失败...", 2000);

                }
                break;
            case 18: // 绑定结果
                // On success it announces the change with a broadcast, opens the result screen and
                // finishes. Back then does not return to this form. On failure the server's
                // message is shown and the user can retry.
                if ("0000".equals(result.getCode())) {
                    sendBroadcast(new Intent(
                            "android.intent.action.BROADCAST_UPDATECAR"));
                    Intent intent = new Intent(BindingCarActivity.this,
                            BindingResultActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    BaseToast.showToastNotRepeat(BindingCarActivity.this,
                            result.getMessage() + "...", 2000);
                }

                break;
            case 19: // 验证车辆信息
                if ("0000".equals(result.getCode())
                        && !StringUtils.isBlank(result.getData())) {
                    String resultString = result.getData().toString();
                    // A missing flag reads as "". Only the exact value "1" counts as a match; any
                    // other value gives the mismatch toast.
                    String succesFlag = JSONUtils.getString(resultString,
                            "succesFlag", "");

                    if ("1".equals(succesFlag)) {
                        // The dialog shows the plate as typed. The add request later sends it
                        // uppercased.
                        new SweetAlertDialog(BindingCarActivity.this,
                                SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("确认绑定")
                                .setContentText(
                                        "是否绑定皖B"
                                                + carNumberEdit
                                                .getText()
                                                .toString()
                                                + "与该汽车名片？")
                                .setCancelText("取消")
                                .setConfirmText("确定").showCancelButton(true)
                                .setCancelClickListener(new CancelDialogListener(this))
                                .setConfirmClickListener(new ConfirmDialogListener(this)).show();
                    } else {
                        BaseToast.showToastNotRepeat(BindingCarActivity.this,
                                "车牌号、发动机号、车辆类型不匹配...", 2000);
                    }
                } else {
                    BaseToast.showToastNotRepeat(BindingCarActivity.this,
                            "信息验证失败...", 2000);

                }
                break;

            default:
                break;
        }
        // Returning false lets the Handler's own `handleMessage` run as well.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.savebtn:
                // The check request reads `currentCar`, which `validateInput` creates and fills
                // only when every check passes. Skipping validation could hit a null `currentCar`.
                if (validateInput()) {
                    checkCarInfo();
                }
                break;
            case R.id.cartyperl:
                Intent carTypeIntent = new Intent(BindingCarActivity.this,
                        CarTypeListActivity.class);
                // The shown type text goes to the picker. Request code 23 is the one
                // `onActivityResult` matches.
                carTypeIntent.putExtra("cartype", carTypeText.getText().toString().trim());
                startActivityForResult(carTypeIntent, 23);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves both the shown type text and any stored type code unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 23:
                    carTypeText.setText(data.getStringExtra("cartypestr"));
                    // The picker can return before any save attempt, so `currentCar` may not exist
                    // yet.
                    if (currentCar == null) {
                        currentCar = new CarInfo();
                    }

                    // A code set here stays on `currentCar`, so `validateInput` skips its own
                    // lookup by name.
                    currentCar.setCarTypeCode(data.getStringExtra("cartypecode"));
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 验证输入
     *
     * @return true，通过验证；否则，未通过验证
     */
    private boolean validateInput() {
        // The checks run in order, and only the first failure is reported. Blank fields come
        // first, then the minimum lengths. For example, "A123" is 4 characters and fails the plate
        // check; "A1234" passes it.
        boolean validated = false;
        String carNumnber = carNumberEdit.getText().toString();
        String carFrameNumber = frameNumberEdit.getText().toString();
        String nick = nickEdit.getText().toString();
        String carType = carTypeText.getText().toString();
        if (StringUtils.isBlank(carNumnber)) {
            BaseToast.showToastNotRepeat(BindingCarActivity.this, "车牌号不能空~",
                    2000);
        } else if (StringUtils.isBlank(carFrameNumber)) {
            BaseToast.showToastNotRepeat(BindingCarActivity.this, "车架号不能空~",
                    2000);
        } else if (StringUtils.isBlank(nick)) {
            BaseToast.showToastNotRepeat(BindingCarActivity.this, "车辆昵称不能空~",
                    2000);
        } else if (StringUtils.isBlank(carType)) {
            BaseToast.showToastNotRepeat(BindingCarActivity.this, "车辆类型不能空~",
                    2000);
        } else if (carNumnber.length() < 5) {
            Toast.makeText(BindingCarActivity.this, "请输入正确的车牌号！", Toast.LENGTH_SHORT)
                    .show();
        } else if (carFrameNumber.length() < 6) {
            Toast.makeText(BindingCarActivity.this, "请输入正确的发动机号后六位！", Toast.LENGTH_SHORT)
                    .show();
        } else {
            validated = true;
            // `currentCar` is written only after every check passes, so a failed save leaves it
            // unchanged.
            if (currentCar == null) {
                currentCar = new CarInfo();
            }

            currentCar.setCarNumber(carNumnber);
            currentCar.setCarFrameNumber(carFrameNumber);
            currentCar.setCarNick(nick);
            currentCar.setCarType(carType);
            // The code is derived only when the picker has not set one. Each array entry's name
            // (from index 3) is compared with the shown type text, and the first match's
            // two-character prefix is taken. For an entry "01 Sedan" with "Sedan" shown, the code
            // becomes "01". With no match, the code stays blank. Every entry must be at least
            // three characters long, or `substring` throws.
            if (StringUtils.isBlank(currentCar.getCarTypeCode())) {
                for (int i = 0; i < carTypes.length; i++) {
                    String type = carTypes[i].substring(3, carTypes[i].length());
                    String typeCode = carTypes[i].substring(0, 2);

                    Log.i("fw", type + typeCode);

                    if (type.equals(carType)) {
                        currentCar.setCarTypeCode(typeCode);
                        break;
                    }
                }
            }
        }
        return validated;
    }

    /**
     * 拉取车辆列表信息
     */
    private void queryCarList() {

        // The request is built in layers. The body map is turned into a list by
        // `CommonUtils.toSingleEntryMaps` and serialized by Gson into a request with code M0402.
        // That request is serialized again under "data" next to "key".
        Map<String, String> body = new HashMap<String, String>();
        body.put("userId", app.getLoginUserId());
        List<Map<String, String>> body_list = CommonUtils.toSingleEntryMaps(body);
        RequestData requestData = CommonUtils.createRequestWithNewId(
                "M0402", new com.google.gson.Gson()
                        .toJson(body_list));
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("key", "YOUR_CLIENT_KEY");
        postData.put("data", new com.google.gson.Gson().toJson(requestData));
        // `what` 17 is the case `handleMessage` uses for the list reply.
        new ServerRequest(BindingCarActivity.this,
                AppConstants.url("https://pro.server.example/mserver/rest/ms/"), postData, handler,
                17,
                AppConstants.MODE_ONE, true, "信息获取中...")
                .start();
    }

    /**
     * 绑定已有车辆
     */
    final void bindExistingCar(CarInfo carInfo) {
        // Sends the chosen car's `carId` with the scanned code as `dimensionId`. It uses `what`
        // 18, the same value as `addNewCar`, so both share one success and failure path in
        // `handleMessage`.
        Map<String, String> body = new HashMap<String, String>();
        body.put("userId", app.getLoginUserId());
        body.put("carId", carInfo.getCarId());
        body.put("phoneNum", app.getMobileNumber());
        body.put("dimensionId", barCode);

        List<Map<String, String>> body_list = CommonUtils.toSingleEntryMaps(body);
        RequestData requestData = CommonUtils.createRequestWithNewId(
                "M0403", new com.google.gson.Gson()
                        .toJson(body_list));
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("key", "YOUR_CLIENT_KEY");
        postData.put("data", new com.google.gson.Gson().toJson(requestData));
        new ServerRequest(BindingCarActivity.this,
                AppConstants.url("https://pro.server.example/mserver/rest/ms/"), postData, handler,
                18,
                AppConstants.MODE_ONE, true, "信息提交中...")
                .start();
    }

    /**
     * 添加新的车辆
     */
    final void addNewCar(CarInfo carInfo) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("userId", app.getLoginUserId());
        // The fixed prefix is prepended, and the typed number is uppercased. For example, "a1234"
        // is sent as the prefix plus "A1234". `carInfo` must already hold a non-null number, which
        // `validateInput` ensures for `currentCar`.
        body.put(
                "carNum",
                "皖B"
                        + carInfo.getCarNumber().toUpperCase());
        body.put("frameNum", carInfo.getCarFrameNumber());
        // This is the code from the picker or from the name lookup in `validateInput`. It is blank
        // if neither found one.
        body.put("carType", carInfo.getCarTypeCode());
        body.put("nickname", carInfo.getCarNick());
        body.put("barCodeId", barCode);
        body.put("mobileNum", app.getMobileNumber());
        List<Map<String, String>> body_list = CommonUtils.toSingleEntryMaps(body);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0404",
                new com.google.gson.Gson().toJson(body_list));
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("key", "YOUR_CLIENT_KEY");
        postData.put("data", new com.google.gson.Gson().toJson(requestData));
        new ServerRequest(BindingCarActivity.this,
                AppConstants.url("https://pro.server.example/mserver/rest/ms/"), postData, handler,
                18,
                AppConstants.MODE_ONE, true, "信息提交中...")
                .start();
    }

    /**
     * 校验车辆信息
     */
    private void checkCarInfo() {
        // The plate is formatted the same way as in `addNewCar`, so the values checked match the
        // values later added. Only the plate, frame number and type code are sent.
        Map<String, String> body = new HashMap<String, String>();
        body.put("carNum",
                "皖B"
                        + currentCar.getCarNumber().toUpperCase());
        body.put("frameNum", currentCar.getCarFrameNumber());
        body.put("carType", currentCar.getCarTypeCode());

        List<Map<String, String>> body_list = CommonUtils.toSingleEntryMaps(body);
        RequestData requestData = CommonUtils.createRequestWithNewId(
                "M0504", new com.google.gson.Gson()
                        .toJson(body_list));
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("key", "YOUR_CLIENT_KEY");
        postData.put("data", new com.google.gson.Gson().toJson(requestData));
        // `what` 19 routes the reply to the verification case, which opens the confirm dialog on a
        // match.
        new ServerRequest(BindingCarActivity.this,
                AppConstants.url("https://pro.server.example/mserver/rest/ms/"), postData, handler,
                19,
                AppConstants.MODE_ONE, true, "信息提交中...")
                .start();
    }

    /**
     * Static nested listeners avoid holding an implicit outer reference. This one ignores its
     * argument and only closes the dialog, so nothing is sent.
     */
    private static class CancelDialogListener implements SweetAlertDialog.OnSweetClickListener {
        CancelDialogListener(BindingCarActivity activity) {
        }

        @Override
        public void onClick(SweetAlertDialog sDialog) {
            sDialog.dismiss();
        }
    }

    private static class ConfirmDialogListener implements SweetAlertDialog.OnSweetClickListener {
        private final BindingCarActivity activity;

        ConfirmDialogListener(BindingCarActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(SweetAlertDialog sDialog) {
            // The dialog closes before the add request starts. The request uses the `currentCar`
            // that was validated and checked just before.
            sDialog.dismiss();
            activity.addNewCar(activity.currentCar);
        }
    }
}
