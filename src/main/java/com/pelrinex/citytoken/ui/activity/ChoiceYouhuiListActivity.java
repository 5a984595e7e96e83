/*
 * Shows the vouchers a user can apply and hands the chosen one back to the calling activity.
 * onCreate finds the views, then sends one list request whose response reaches handleMessage
 * through the handler. handleMessage parses the JSON array into youhuiList, switches between the
 * empty notice and the list, and binds a VoucherAdapter. The selection returns through setResult
 * under the key "item_youhuiquan". This happens either from a tapped row or from the choice
 * button, which reads selectedList.
 */
package com.pelrinex.citytoken.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.YouhuiquanInfo;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoiceYouhuiListActivity extends BaseCityActivity implements Handler.Callback, android.view.View.OnClickListener {

    /**
     * Refilled in place by each successful list response; the adapter is built on this same list
     * object.
     */
    private List<YouhuiquanInfo> youhuiList;
    private ListView listView;
    private TextView noticeTv;
    private TextView canUsedTv;
    private TextView haveChoicedTv;
    private VoucherAdapter adapter;
    private Button choiceButton;
    private int pageIndex = 0;//页码数
    private Map<Integer, Boolean> checkedMap;//页面选中实例状态
    /**
     * The choice button returns only its first element; when it is empty the result carries no
     * voucher.
     */
    private List<YouhuiquanInfo> selectedList = new ArrayList<YouhuiquanInfo>();
    /**
     * Set to the number of vouchers parsed from the last successful response.
     */
    private int selectedCount = 0;//优惠券张数
    /**
     * Built in onCreate with this activity as its callback, so server responses arrive in
     * handleMessage.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_youhui_list);
        handler = new Handler(this);
        // initViews must run before initData, because the response handler writes to the views
        // found here.
        initViews();
        initData();

    }

    /**
     * 请求数据
     */
    private void initData() {
        requestYouhuiList();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.choicelist);
        noticeTv = (TextView) findViewById(R.id.notice_tv);
        canUsedTv = (TextView) findViewById(R.id.canused_tv);
        haveChoicedTv = (TextView) findViewById(R.id.haveChoiced_tv);
        choiceButton = (Button) findViewById(R.id.choice_button);

        choiceButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // The caller gets RESULT_OK on both branches, so it must check for the "item_youhuiquan"
        // extra to learn whether a voucher was picked.
        if (v.getId() == choiceButton.getId()) {
//          选用此优惠券
            if (selectedList.size() != 0) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Even if several vouchers were collected, only index 0 is returned.
                bundle.putSerializable("item_youhuiquan", selectedList.get(0));
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                // No extras are attached, so the caller's data intent holds no voucher.
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * 请求优惠券列表信息
     */
    private void requestYouhuiList() {
        // 设置请求参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", "123");
        params.put("payType", "0");
        // 封装请求参数为单值Map
        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(params);
        Map<String, String> map_request = new HashMap<String, String>();
        // 封装请求参数为服务端所需格式
        RequestData requestData = null;
        String serviceNum = "M0328";
        // The parameter map is split into one-entry maps, serialized to a JSON array and wrapped
        // with service number M0328. The wrapped request is serialized again as the "data" field
        // beside "key".
        requestData = CommonUtils.createRequestWithNewId(serviceNum, new Gson().toJson(list));
        map_request.put("key", "YOUR_APP_KEY");
        map_request.put("data", new Gson().toJson(requestData));
        // 向服务端发送请求
        new ServerRequest(this, AppConstants.url("https://server.example/mserver/rest/ms/"), map_request, handler,
                16, AppConstants.MODE_ONE, true, "信息获取中...").send();


    }


    @Override
    public boolean handleMessage(Message msg) {
        // The cast happens before the switch, so a message whose obj is some other type throws
        // even when it would reach the default branch.
        ApiResult result = (ApiResult) msg.obj;
        switch (msg.what) {


            case 16:
                // The constant is compared first, so a null result code simply falls to the
                // failure toast.
                if ("0000".equals(result.getResultCode())) {
                    Log.d("fw", "data = " + result.getResultData());
                    // The result data must be JSON array text; any other shape makes the parse or
                    // getAsJsonArray throw.
                    JsonArray ayouhuiList = new JsonParser().parse(result.getResultData()).getAsJsonArray();
                    if (youhuiList == null) {
                        youhuiList = new ArrayList<>();
                    }
                    // Clearing first makes a repeated response replace the list instead of
                    // appending to it.
                    youhuiList.clear();
                    for (int i = 0; i < ayouhuiList.size(); i++) {
                        // Each array element must be a JSON object, or this cast throws.
                        JsonObject voucherJson = (JsonObject) ayouhuiList.get(i);
                        // Gson's get returns null for an absent member, so every object must carry
                        // all nine keys read below, from id through isValid.
                        YouhuiquanInfo youhuiquanInfo = new YouhuiquanInfo();
                        //截取接口中的数据，保存到youhuiquanInfo对象里
                        youhuiquanInfo.setVoucherId(voucherJson.getAsJsonObject().get("id").getAsString());
                        youhuiquanInfo.setVoucherTitle(voucherJson.getAsJsonObject().get("title").getAsString());
                        youhuiquanInfo.setVoucherDes(voucherJson.getAsJsonObject().get("desc").getAsString());
                        youhuiquanInfo.setVoucherStart(voucherJson.getAsJsonObject().get("startTime").getAsString());
                        youhuiquanInfo.setVoucherEnd(voucherJson.getAsJsonObject().get("endTime").getAsString());
                        youhuiquanInfo.setVoucherType(voucherJson.getAsJsonObject().get("type").getAsString());
                        youhuiquanInfo.setVoucherMon(voucherJson.getAsJsonObject().get("discount").getAsString());
                        youhuiquanInfo.setVoucherTopMon(voucherJson.getAsJsonObject().get("discountMax").getAsString());
                        youhuiquanInfo.setIsUse(voucherJson.getAsJsonObject().get("isValid").getAsString());
                        youhuiList.add(youhuiquanInfo);
                    }


                    Log.i("fw", "youhuiList===>" + youhuiList.size());

                    // An empty array shows the notice and hides the list; a non-empty one rebuilds
                    // the adapter.
                    if (youhuiList == null || youhuiList.size() == 0) {
                        noticeTv.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        noticeTv.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        selectedCount = youhuiList.size();
                        // A fresh adapter is made per response, so rows always reflect the list
                        // just parsed.
                        adapter = new VoucherAdapter(this, youhuiList);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    }
                } else {
                    // On failure the list and visibility are left as they were.
                    BaseToast.showToastNotRepeat(this, "信息获取失败...", 2000);
                }
                break;


            default:
                break;
        }
        // Returning false tells the Handler the message was not fully consumed.
        return false;
    }


    /**
     * 优惠券列表适配器
     */
    class VoucherAdapter extends BaseAdapter {
        /**
         * Stores the reference passed in, which is the activity's youhuiList.
         */
        private List<YouhuiquanInfo> vouchers = null;
        private Context context;

        public VoucherAdapter(Context context, List<YouhuiquanInfo> vouchers) {
            this.context = context;
            this.vouchers = vouchers;
        }

        @Override
        public int getCount() {
            return this.vouchers.size();
        }

        @Override
        public Object getItem(int position) {
            return this.vouchers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; the position doubles as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {

            final VoucherViewHolder vh;
            final YouhuiquanInfo voucher = vouchers.get(position);

            // A row is inflated once, and its views are found once and kept in a holder on the
            // view's tag. Recycled rows skip both steps.
            if (convertView == null) {
                vh = new VoucherViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_youhuijuan, null);
                vh.couponLayout = (RelativeLayout) convertView.findViewById(R.id.yhj_rl_kapian);
                vh.descText = (TextView) convertView.findViewById(R.id.yhj_yhjDesTv);
                vh.validityText = (TextView) convertView.findViewById(R.id.yhj_youxiaoqiTv);
                vh.usageText = (TextView) convertView.findViewById(R.id.yhj_shiyongztTv);

                convertView.setTag(vh);
            } else {
                vh = (VoucherViewHolder) convertView.getTag();
            }

            if (voucher != null) {

                SpannableStringBuilder builder = new SpannableStringBuilder("10% 水费减免，单笔优惠最高 5 元");
// 利用AbsoluteSizeSpan设置指定字体大小 ，true表示前面的字体大小单位为dip，否则为像素。
// SPAN_INCLUSIVE_EXCLUSIVE包括前端字符，不包括后端字符


                AbsoluteSizeSpan percentSize = new AbsoluteSizeSpan(22, true);
                // Enlarges characters 0 to 3, that is "10%", with the end index excluded.
                builder.setSpan(percentSize, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                Log.i("fw", "位置" + "10% 水费减免，单笔优惠最高 5 元".indexOf("元"));
                AbsoluteSizeSpan amountSize = new AbsoluteSizeSpan(22, true);
                // In this text "高" sits at index 14 and "元" at 18, so the span covers 15 to 18.
                // Those characters are " 5 ", the amount and its surrounding spaces.
                builder.setSpan(amountSize, "10% 水费减免，单笔优惠最高 5 元".indexOf("高") + 1, "10% 水费减免，单笔优惠最高 5 元".indexOf("元"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

// 设置文本
                vh.descText.setText(builder);

                // A listener is set on every bind, so a recycled row returns the voucher of its
                // current position, not its first one.
                vh.couponLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // Uses the same key as the choice button, so the caller reads one extra
                        // for both paths.
                        bundle.putSerializable("item_youhuiquan", voucher);
                        intent.putExtras(bundle);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });

                // Joins the start and end strings as given by the server; no date parsing is done.
                vh.validityText.setText("有效期：" + voucher.getVoucherStart() + "至" + voucher.getVoucherEnd());


            }

            return convertView;

        }


        /**
         * 优惠券信息视图保持者。
         */
        class VoucherViewHolder {
            ImageView icon;
            TextView titleText;
            TextView moneyText;
            TextView subText;
            CheckBox checkBox;
            RelativeLayout couponLayout;
            TextView descText;
            TextView validityText;
            TextView usageText;
        }
    }
}
