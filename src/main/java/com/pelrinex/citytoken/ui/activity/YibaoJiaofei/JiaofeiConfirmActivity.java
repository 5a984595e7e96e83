/*
 * Shows the insured person's details passed in from the lookup screen, lets the user pick one
 * payable year, and requests payment data for it. onCreate reads the serialized YibaoPersonalInfo,
 * masks its card and ID numbers, and preselects the first year by copying its year, amount and
 * record into the shared personalInfo; onItemClick later overwrites those three fields. A submit
 * click disables the button, shows the progress dialog and sends request M0620. Its reply arrives
 * in handleMessage with what 16 and, on code 0000, opens JiaofeiPayActivity with the payment JSON
 * and the same personalInfo. A ValueHolder event on the default EventBus closes the screen.
 */
package com.pelrinex.citytoken.ui.activity.YibaoJiaofei;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.base.ValueHolder;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.YibaoPersonalInfo;
import com.pelrinex.citytoken.entity.YibaoYearInfo;
import com.pelrinex.citytoken.ui.adapter.YibaoYearAdapter;
import com.pelrinex.citytoken.ui.activity.common.CommonHtmlActivity;
import com.pelrinex.citytoken.ui.widget.ListViewInScrollView;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JiaofeiConfirmActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener {
    private YibaoPersonalInfo personalInfo;
    @ViewInject(id=R.id.lv_year)
    private ListViewInScrollView yearListView;
    @ViewInject(id=R.id.submit_button,listenerName="onClick",methodName="onClick")
    private Button submitButton;
    private YibaoYearAdapter adapter;
    private ArrayList<YibaoYearInfo> yearInfos;
    @ViewInject(id=R.id.tv_sbk)
    private TextView socialNoText;
    @ViewInject(id=R.id.notice)
    private LinearLayout noticeLayout;
    @ViewInject(id=R.id.notice_read)
    private LinearLayout noticeReadLayout;
    @ViewInject(id=R.id.article_tv,listenerName="onClick",methodName="onClick")
    private TextView articleText;
    @ViewInject(id=R.id.tv_name)
    private TextView nameText;
    @ViewInject(id=R.id.tv_sfz)
    private TextView idCardText;
    private Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ybjf_confirm);
        app.addActivity(this);
        handler=new Handler(this);
        // The extra is required: without it personalInfo is null and the next line throws a
        // NullPointerException.
        personalInfo=(YibaoPersonalInfo)getIntent().getSerializableExtra("personalInfo");
        yearInfos = personalInfo.getYear();
        adapter = new YibaoYearAdapter(this, yearInfos);
        yearListView.setAdapter(adapter);
        // Only a 9-character social number is masked: characters 0-2 and 7-8 stay visible, so
        // ABC123456 shows as ABC****56; any other length leaves the field as laid out.
        if (personalInfo.getSocialno().length()>0&&personalInfo.getSocialno().length()==9) {
            socialNoText.setText(personalInfo.getSocialno().substring(0,3)+"****"+personalInfo.getSocialno().substring(7,9));
        }
        // Only an 18-character ID is masked, keeping the first 6 and last 4 characters with 8
        // stars between them; other lengths leave the field as laid out.
        if (personalInfo.getIdCard().length()>0&&personalInfo.getIdCard().length()==18) {
            idCardText.setText(personalInfo.getIdCard().substring(0,6)+"********"+personalInfo.getIdCard().substring(14,18));
        }
        nameText.setText(personalInfo.getName());
        // Registered here and unregistered in onDestroy, so onEvent can only fire while the
        // activity exists.
        EventBus.getDefault().register(this);
        
        yearListView.setOnItemClickListener(this);
        yearListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Defaults the selection to the first year, matching the home screen, which marks entry 0
        // as chosen. The list must be non-empty, and the home screen does not launch this screen
        // for an empty array.
        personalInfo.setAct_year(yearInfos.get(0).getYear());
        personalInfo.setAct_money(yearInfos.get(0).getAccout());
        personalInfo.setCurrentYearInfo(yearInfos.get(0));
        // With a single year there is nothing to choose, so taps on the list are disabled.
        if (yearInfos.size()==1) {
            yearListView.setEnabled(false);
        }else {
            yearListView.setEnabled(true);
        }
        // Sets collect distinct values, so three years that all cost the same amount give a
        // moneyDatas size of 1.
        Set<String> yearDatas = new HashSet<String>();
        Set<String> moneyDatas = new HashSet<String>();
        for(YibaoYearInfo y : yearInfos){
            yearDatas.add(y.getYear());
            moneyDatas.add(y.getAccout());
        }
        // Both branches apply the same rule: the read-notice appears only when at least two
        // different amounts are offered and none is exactly the string 50.0. For example, amounts
        // 180.0 and 220.0 show it, but 50.0 and 180.0 do not.
        if(yearDatas.size()>1){
            if(moneyDatas.size()>1 && !moneyDatas.contains("50.0")){
                noticeReadLayout.setVisibility(View.VISIBLE);
            }
        }else{
            if(moneyDatas.size()>1 && !moneyDatas.contains("50.0")){
                noticeReadLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Assumes msg.obj holds an ApiResult; any other type fails this cast.
        ApiResult result = (ApiResult)msg.obj;
        if (msg.what == 16) {    //支付信息
            if ("0000".equals(result.getResultCode())) {
                // The payment payload is the alipayJson field of the result data, or an empty
                // string when that field is absent.
                String jsonStr=JSONUtils.getString(result.getResultData().toString(), "alipayJson","");
                Intent intent=new Intent(this,JiaofeiPayActivity.class);
                intent.putExtra("zfb_info", jsonStr);
                // 传递医保姓名、身份证、金额
                Bundle bundle=new Bundle();
                bundle.putSerializable("personalPayInfo", personalInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }else {
                BaseToast.showToastNotRepeat(this, result.getResultMessage(),
                        2000);
            }
            // Re-enabled on success and failure alike, which undoes the disable done in onClick so
            // the user can retry.
            submitButton.setEnabled(true);
            if (smartXYProgressDialog!=null&&smartXYProgressDialog.isShowing()) {
                smartXYProgressDialog.dismiss();
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.article_tv:
            Intent intent = new Intent(this,CommonHtmlActivity.class);
            intent.putExtra("html", "http://news.portal.example/topic/zhuanti/jmyb/index_jmyb.html");
            intent.putExtra("title", "文章详情");
            startActivity(intent);
            break;
        case R.id.submit_button:
            // Disabled before sending so a second tap cannot start a duplicate request;
            // handleMessage re-enables it when the reply with what 16 arrives.
            submitButton.setEnabled(false);
            if (smartXYProgressDialog!=null) {
                smartXYProgressDialog.show();
            }
            submitPayment();
            break;

        default:
            break;
        }
    }

    /**
     * Builds the M0620 request from the personal fields plus the bank, serial and unit fields of
     * the selected year. Year and money come from act_year and act_money, as set by onCreate or
     * onItemClick, and the reply reaches handleMessage as message 16.
     */
    private void submitPayment() {
        if (personalInfo.getCurrentYearInfo()==null) {
            return;
        }
        YibaoYearInfo yearInfo = personalInfo.getCurrentYearInfo();
        Map<String,String> bizParam = new HashMap<String, String>();
        bizParam.put("userId", app.getLoginUserId());
        bizParam.put("personNo", personalInfo.getPersonNo());
        bizParam.put("socialno", personalInfo.getSocialno());
        bizParam.put("name", personalInfo.getName());
        bizParam.put("idCard", personalInfo.getIdCard());
        bizParam.put("bankAccount", yearInfo.getBankAccount());
        bizParam.put("socialSerialNum", yearInfo.getSocialSerialNum());
        bizParam.put("personNo", personalInfo.getPersonNo());
        bizParam.put("unitNo", yearInfo.getUnitNo());
        bizParam.put("unitName", yearInfo.getUnitName());
        bizParam.put("phone", personalInfo.getPhone());
        bizParam.put("year", personalInfo.getAct_year());
        bizParam.put("money", personalInfo.getAct_money());
        List<Map<String, String>> bizList = CommonUtils.toSingleEntryMaps(bizParam);
        RequestData data = CommonUtils.createRequestWithNewId("M0620",
                new Gson().toJson(bizList));
        Map<String,String> paramsMap = new HashMap<String, String>();
        paramsMap.put("key", "");
        paramsMap.put("data", new Gson().toJson(data));
        new ServerRequest(JiaofeiConfirmActivity.this, "",
                paramsMap, handler, 16, AppConstants.MODE_ONE,true,"获取数据...").send();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the row that is already chosen changes nothing but still refreshes the list.
        // Otherwise the tapped row becomes the only chosen one: tapping position 2 of three rows
        // marks row 2 and clears rows 0 and 1.
        if (!yearInfos.get(position).isChoiced()) {
            yearInfos.get(position).setChoiced(true);
            personalInfo.setAct_year(yearInfos.get(position).getYear());
            personalInfo.setAct_money(yearInfos.get(position).getAccout());
            personalInfo.setCurrentYearInfo(yearInfos.get(position));
            for (int i = 0; i < yearInfos.size(); i++) {
                if (i!=position) {
                    yearInfos.get(i).setChoiced(false);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
    /**eventbus**/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ValueHolder event) {
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
