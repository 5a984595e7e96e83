/*
 * Shows one organization's details. onCreate reads orgId and an optional default icon from the
 * intent, seeds an OrganizationEntity with the id and sends request Y0102. handleMessage fills
 * that entity from the JSON reply and calls refreshView, which sets the title, logo and text rows
 * and hides rows that have no data. The call and message buttons read the phone number from the
 * same entity.
 */
package com.pelrinex.citytoken.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.OrganizationEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.RoundedImageView;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ViewUtil;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationDetailActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener {

    /**
     * What code of the one request this screen sends; handleMessage ignores any other message.
     */
    private final static int MSG_LOAD_DETAIL = 0;
    protected Handler handler;

    @ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;
    @ViewInject(id = R.id.org_logo)
    private RoundedImageView logoImage;
    @ViewInject(id = R.id.org_name_tv)
    private TextView orgNameView;
    @ViewInject(id = R.id.service_scope_tv)
    private TextView serviceScopeView;
    @ViewInject(id = R.id.phone_tv)
    private TextView phoneView;
    @ViewInject(id = R.id.call_image, listenerName = "onClick", methodName = "onClick")
    private ImageView callImage;
    @ViewInject(id = R.id.message_image, listenerName = "onClick", methodName = "onClick")
    private ImageView messageImage;
    @ViewInject(id = R.id.address_tv)
    private TextView addressView;
    @ViewInject(id = R.id.bus_tv)
    private TextView busView;

    private OrganizationEntity entity;
    /**
     * Icon resource shown when the reply carries no logo URL.
     */
    private int defaultIconRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_detail);

        handler = new Handler(this);
        String orgId = getIntent().getExtras().getString("orgId");
        // getInt returns 0 when the extra is absent, which selects the generic organization icon
        // below.
        defaultIconRes = getIntent().getExtras().getInt("head_image");
        if (defaultIconRes == 0) {
            defaultIconRes = R.mipmap.organization_default_icon;
        }
        entity = new OrganizationEntity();
        entity.setOrgId(orgId);
        requestOrgDetail(orgId);
    }

    //获取机构详情
    private void requestOrgDetail(String orgId) {
        Map<String, String> bizMap = new HashMap<String, String>();
        // The organization id is sent under the key "userId".
        bizMap.put("userId", orgId);
        List<Map<String, String>> bodyData = CommonUtils.toSingleEntryMaps(bizMap);
        RequestData requestData = CommonUtils.createRequestWithNewId("Y0102", new Gson().toJson(bodyData));
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "");
        params.put("data", new Gson().toJson(requestData));
        // The request shows a progress message while it runs and replies on handler with
        // MSG_LOAD_DETAIL.
        new ServerRequest(this, "", params, handler, MSG_LOAD_DETAIL, AppConstants.MODE_ONE, true, "获取数据...").send();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_LOAD_DETAIL) {
            ApiResult apiResult = (ApiResult) msg.obj;
            if ("0000".equals(apiResult.getResultCode())) {
                // The result is turned into text and checked against both empty and the literal
                // "null", so an empty or JSON-null result leaves the views unchanged.
                String allInfo = apiResult.getResultData().toString();
                if (!TextUtils.isEmpty(allInfo) && !"null".equals(allInfo)) {
                    JSONObject organ = null;
                    try {
                        organ = new JSONObject(allInfo);
                        // optString yields "" for a missing key, so absent fields become empty and
                        // refreshView hides their rows. If the text is not a JSON object, no field
                        // is set, but refreshView still runs.
                        entity.setLogoUrl(organ.optString("headUrl"));
                        entity.setOrgName(organ.optString("userName"));
                        entity.setPhoneNumber(organ.optString("phoneNumber"));
                        entity.setAddress(organ.optString("address"));
                        entity.setServiceScope(organ.optString("serviceScope"));
                        entity.setBusRoute(organ.optString("busRoute"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    refreshView();
                }
            } else {
                //错误提示语
                BaseToast.showToastNotRepeat(this, apiResult.getResultMessage(), 2000);
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_image://拨打电话
                ViewUtil.dial(this, entity.getPhoneNumber());
                break;
            case R.id.message_image://发送短信
                ViewUtil.sendSms(this, entity.getPhoneNumber());
                break;
        }
    }

    /**
     * Copies the entity into the views; each optional row is hidden when its value is empty.
     */
    private void refreshView() {
        String orgName = entity.getOrgName();
        titleBar.setTitle(orgName);
        orgNameView.setText(orgName);
        // With no logo URL, the icon passed in by the list (or the generic fallback) is shown
        // instead of loading an image.
        if (TextUtils.isEmpty(entity.getLogoUrl())) {
            logoImage.setImageResource(defaultIconRes);
        } else {
            mImageLoader.displayImage(entity.getLogoUrl(), logoImage, mOption);
        }

        String phoneNumber = entity.getPhoneNumber();
        phoneView.setText(phoneNumber);
        if (!TextUtils.isEmpty(phoneNumber)) {
            callImage.setVisibility(View.VISIBLE);
            // SMS is offered only for 11-digit numbers whose first two digits are 13 to 19, e.g.
            // "13800000000". A number in any other form keeps the call button but hides the
            // message button.
            if (phoneNumber.matches("^(19|14|16|13|15|18|17)[0-9]{9}$")) {
                messageImage.setVisibility(View.VISIBLE);
                messageImage.setOnClickListener(this);
            } else {
                messageImage.setVisibility(View.GONE);
            }
        } else {
            // With no number, a placeholder text is shown and both action buttons are hidden.
            phoneView.setText("暂无电话号码");
            callImage.setVisibility(View.GONE);
            messageImage.setVisibility(View.GONE);
        }

        String serviceScope = entity.getServiceScope();
        if (TextUtils.isEmpty(serviceScope)) {
            serviceScopeView.setVisibility(View.GONE);
        } else {
            serviceScopeView.setVisibility(View.VISIBLE);
            // The format string places the value into a labelled line; the address and bus rows
            // below work the same way.
            serviceScopeView.setText(getString(R.string.org_service_scope, serviceScope));
        }

        String address = entity.getAddress();
        if (TextUtils.isEmpty(address)) {
            addressView.setVisibility(View.GONE);
        } else {
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(getString(R.string.org_address, address));
        }

        String busRoute = entity.getBusRoute();
        if (TextUtils.isEmpty(busRoute)) {
            busView.setVisibility(View.GONE);
        } else {
            busView.setVisibility(View.VISIBLE);
            busView.setText(getString(R.string.org_bus_info, busRoute));
        }
    }
}
