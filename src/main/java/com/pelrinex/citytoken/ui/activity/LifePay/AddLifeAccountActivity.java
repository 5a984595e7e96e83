/*
 * Lets the user add a utility account number (water, electricity or gas) to a family group, or
 * reopen an existing one, and then shows that account's bill status. onCreate reads the caller's
 * extras, and onResume picks add mode or edit mode from accountType and accountNumber. Choosing a
 * type sets the number's length limit and asks the server for the paying company (reply 18). The
 * multi-purpose button validates the input, saves the group and number (reply 16), and on success
 * queries the bill (reply 17). Every server reply comes back through messageHandler to
 * handleMessage, which updates the screen, fills orderInfo and relabels the button, and that label
 * decides the button's next action.
 */
package com.pelrinex.citytoken.ui.activity.LifePay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.ui.activity.ChooseLifejsCompanyActivity;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.LifeFamilyInfo;
import com.pelrinex.citytoken.entity.OrderDetailInfo;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.joanzapata.android.QuickAdapter;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Handler.Callback so that each ServerRequest reply is delivered to handleMessage,
 * keyed by the what code given when the request was sent. onClick serves both the injected views
 * and the back text view registered by hand.
 */
public class AddLifeAccountActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener{
    /**
     * Not injected; onCreate looks it up by id and registers this activity as its listener.
     */
    private TextView backButton;
    @ViewInject(id=R.id.title_bar)
    private TitleBar titleBar;
    /**
     * 家庭列表
     */
    @ViewInject(id=R.id.listView)
    private ListView familyListView;
    /**
     * 账户类型选择单选框
     */
    @ViewInject(id=R.id.radioGroup_accountType)
    private RadioGroup accountTypeGroup;
    /**
     * The tags of the three type buttons are compared with accountType in onResume, and
     * selectAccountType copies the chosen tag into accountType.
     */
    @ViewInject(id=R.id.owner1)
    private RadioButton ownerRadio1;
    @ViewInject(id=R.id.owner2)
    private RadioButton ownerRadio2;
    @ViewInject(id=R.id.owner3)
    private RadioButton ownerRadio3;
    @ViewInject(id = R.id.selectgroup,listenerName = "onClick",methodName = "onClick")
    public RelativeLayout groupSelectLayout;
    @ViewInject(id = R.id.familyaddressrl)
    public RelativeLayout familyAddressLayout;
    @ViewInject(id = R.id.groupselecttx)
    public TextView groupNameText;
    @ViewInject(id = R.id.selectcompany,listenerName = "onClick",methodName = "onClick")
    public RelativeLayout companySelectLayout;
    @ViewInject(id = R.id.listViewll)
    public LinearLayout familyListLayout;
    @ViewInject(id = R.id.ll_jfhm)
    public LinearLayout jfNumberLayout;
    @ViewInject(id = R.id.payAccName)
    public TextView payAccNameText;
    @ViewInject(id = R.id.company)
    public TextView companyText;
    @ViewInject(id = R.id.queryresult_tv)
    public TextView queryResultText;
    @ViewInject(id = R.id.accountnum)
    public EditText accountNumEdit;
    @ViewInject(id = R.id.familynameet)
    public EditText familyNameEdit;
    @ViewInject(id = R.id.nextbtn,listenerName = "onClick",methodName = "onClick")
    public Button nextButton;
    @ViewInject(id = R.id.right_function_image_1,listenerName = "onClick",methodName = "onClick")
    public ImageView rightFunctionImage;
    @ViewInject(id=R.id.familyaddresstv)
    public TextView familyAddressText;
    @ViewInject(id=R.id.familyaddresset)
    public EditText familyAddressEdit;
    @ViewInject(id=R.id.notice_tv)
    public TextView noticeText;
    /**
     * Shown by queryPayInfo and submitGroup, and hidden again when reply 17 or reply 16 arrives;
     * queryCityInfo never shows it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Built in onCreate and passed to every ServerRequest; msg.what (16, 17 or 18) tells
     * handleMessage which request answered.
     */
    private Handler messageHandler;
    private CommonUtils networkHelper;
    /**
     * APP传递过来的参数，带过来修改维护
     */
    private String familyState,familyName,groupId = "";//家庭名字/id
    /**
     * accountType uses "0" for water, "1" for electricity and "2" for gas, as validateInput shows.
     * accountNumber holds the last number saved or passed in, and onClick compares it with the
     * typed text to choose between saving and querying.
     */
    private String accountType,accountNumber;//账户类别，户号
    /**
     * Starts from the intent extra and is overwritten by the "state" field of each successful bill
     * reply.
     */
    private String jfState = "";//缴费状态
    private List<LifeFamilyInfo> accountTypeList;
    /**
     * Created on first need; reply 18 sets the company, and an owing bill in reply 17 sets the
     * amount, number, type and name before it is passed on by "立即缴费".
     */
    private OrderDetailInfo orderInfo;
    private String emptyValue = "";
    private QuickAdapter<LifeFamilyInfo> familyAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_life_account);
        // A Handler built on the main thread without a Looper argument uses that thread's looper,
        // so handleMessage can touch views directly.
        messageHandler = new Handler(this);
        networkHelper = new CommonUtils(this);
        // Any missing extra reads as null; onResume and validateInput treat null, blank and the
        // literal "null" type as no type chosen.
        familyState = getIntent().getStringExtra("familyState");
        accountType = getIntent().getStringExtra("accountType");
        accountNumber = getIntent().getStringExtra("accountValue");
        familyName = getIntent().getStringExtra("familyName");
        groupId = getIntent().getStringExtra("familyId");
        jfState = getIntent().getStringExtra("jfState");
        // back_tv is registered by hand here; the other clickable views get onClick through their
        // ViewInject listener settings.
        backButton = (TextView)findViewById(R.id.back_tv);
        backButton.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this,"信息获取中...",false);
        Log.i("AddLifeAccount","familyState="+familyState+";accountValue="+accountNumber+";accountType="+accountType+";familyName="+familyName+";familyId="+groupId+";jfState="+jfState);
    }

    /**
     * Rebuilds the three type entries with ids "0", "1" and "2". Clearing first keeps repeated
     * calls from adding duplicates.
     */
    private void loadAccountTypes(){
        if (accountTypeList == null){
            accountTypeList = new ArrayList<>();
        }
        accountTypeList.clear();
        LifeFamilyInfo info = new LifeFamilyInfo();
        info.setName("水户号");
        info.setId("0");
        accountTypeList.add(info);
        info = new LifeFamilyInfo();
        info.setName("电户号");
        info.setId("1");
        accountTypeList.add(info);
        info = new LifeFamilyInfo();
        info.setName("燃气号");
        info.setId("2");
        accountTypeList.add(info);
    }

    /**
     * 选择账户类型
     * @param currentBtn 当前选中的按钮
     */
    private void selectAccountType(RadioButton currentBtn){
        // The tag becomes accountType, and every branch below also sends a company query, whose
        // answer arrives as reply 18.
        accountType = currentBtn.getTag().toString();
        // The filter limits only what is typed afterwards. Text already in the field is not cut,
        // so a 12-digit gas number stays when the user switches to water and is rejected later by
        // validateInput.
        if (accountType.equals("0")){//选中的是水户号，水务表长9位
            accountNumEdit.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(9)
            });
            queryCityInfo();
        }else if (accountType.equals("1")){//电户号，10位
            accountNumEdit.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(10)
            });
            queryCityInfo();
        }else {//天然气 12位
            accountNumEdit.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(12)
            });
            queryCityInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results are handled; a cancelled picker leaves the shown family and
        // company unchanged.
        if (resultCode == RESULT_OK ){
            switch (requestCode){
                // Request 14 returns the chosen family name for display.
                case 14:
                    groupNameText.setText(data.getStringExtra("selectfamily"));
                    break;
                // Request 15 comes from the company picker started in onClick and only changes the
                // shown company text.
                case 15:
                    companyText.setText(data.getStringExtra("selectjfcompany"));
                    break;
                // Request 24 means a screen started from here wants this one closed too, so
                // RESULT_OK is passed back to the caller.
                case 24://关闭本界面
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 辨别是添加还是修改：账户类型和户号都非空为修改，否则为新增
         */
        //先判断新增还是修改 初始化界面
        if (StringUtils.isBlank(accountType) || StringUtils.isBlank(accountNumber)){//新增
            // A type that matches none of the three tags checks nothing and sends no company
            // query.
            if (!"null".equals(accountType) && !StringUtils.isBlank(accountType)) {
                if (accountType.equals(ownerRadio1.getTag().toString())){
                    ownerRadio1.setChecked(true);
                    selectAccountType(ownerRadio1);
                }else if (accountType.equals(ownerRadio2.getTag().toString())){
                    ownerRadio2.setChecked(true);
                    selectAccountType(ownerRadio2);
                }else if (accountType.equals(ownerRadio3.getTag().toString())){
                    ownerRadio3.setChecked(true);
                    selectAccountType(ownerRadio3);
                }
            }else  {
                // With no usable type, the group's currently checked button supplies it, so the
                // layout must start with one button checked.
                selectAccountType((RadioButton)findViewById(accountTypeGroup.getCheckedRadioButtonId()));
            }
            noticeText.setVisibility(View.GONE);
            rightFunctionImage.setVisibility(View.GONE);
            titleBar.setTitle("新增缴费账户");
        }else {//修改
            // Edit mode locks the passed-in number and shows placeholder text and "*" until reply
            // 17 replaces them. queryPayInfo sends accountNumber as received from the intent.
            queryCityInfo();
            companySelectLayout.setVisibility(View.VISIBLE);
            familyListLayout.setVisibility(View.GONE);
            jfNumberLayout.setVisibility(View.VISIBLE);
            noticeText.setVisibility(View.VISIBLE);
            queryResultText.setVisibility(View.VISIBLE);
            queryResultText.setText("正在查询中...");
            payAccNameText.setText("*");
            accountNumEdit.setText(accountNumber);
            accountNumEdit.setEnabled(false);
            titleBar.setTitle("生活缴费");
            rightFunctionImage.setVisibility(View.VISIBLE);
            queryPayInfo();//查信息
        }
        // A first family needs a typed name and address; otherwise the passed familyName is shown
        // and the address row is hidden.
        if (!StringUtils.isBlank(familyState) && "first".equals(familyState)){//说明要先定义家庭
            groupNameText.setVisibility(View.GONE);
            familyNameEdit.setVisibility(View.VISIBLE);
            familyNameEdit.setFocusable(true);
            familyNameEdit.setFocusableInTouchMode(true);
            familyNameEdit.requestFocus();
            familyAddressLayout.setVisibility(View.VISIBLE);
            familyAddressText.setVisibility(View.GONE);
            familyAddressEdit.setVisibility(View.VISIBLE);
        }else {
            groupNameText.setVisibility(View.VISIBLE);
            familyNameEdit.setVisibility(View.GONE);
            groupNameText.setText(familyName);
            familyAddressLayout.setVisibility(View.GONE);
            familyAddressText.setVisibility(View.VISIBLE);
            familyAddressEdit.setVisibility(View.GONE);
        }
        // Registered after the initial selection, so on the first resume the setChecked calls
        // above do not also trigger selectAccountType.
        accountTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton currentBtn = (RadioButton)findViewById(checkedId);
                selectAccountType(currentBtn);
            }
        });//切换账户类型
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every reply carries an ApiResult in msg.obj; "0000" is the success code checked in each
        // case.
        final ApiResult result = (ApiResult) msg.obj;
        switch (msg.what){
            case 16://保存家庭及户号
                // Reply 16 answers submitGroup, which showed the loading dialog.
                if (loadingDialog != null && loadingDialog.isLoadingShown()){
                    loadingDialog.hideLoading();
                }
                // On success the number and family name are locked, and the bill is queried at
                // once with the number just saved.
                if ("0000".equals(result.getResultCode())){
                    /**
                     * 保存成功后直接查询缴费信息
                     */
                        companySelectLayout.setVisibility(View.VISIBLE);
                        familyListLayout.setVisibility(View.GONE);
                        jfNumberLayout.setVisibility(View.VISIBLE);
                        queryResultText.setVisibility(View.VISIBLE);
                        queryResultText.setText("正在查询中...");
                        payAccNameText.setText("");
                        accountNumEdit.setEnabled(false);
                        familyNameEdit.setEnabled(false);
                        queryPayInfo();//查信息
                }else if("2101".equals(result.getResultCode())){
                    accountNumEdit.setEnabled(true);
                    accountNumber = "";
                    BaseToast.showToastNotRepeat(this,"所选家庭存在该户号...",2000);
                }else {
                    // As for 2101, the number is opened again and forgotten, so the next tap saves
                    // it again instead of only querying the bill.
                    accountNumEdit.setEnabled(true);
                    accountNumber = "";
                    BaseToast.showToastNotRepeat(this,"信息保存失败...",2000);
                }
                break;
            // Reply 17 answers queryPayInfo, whether it was sent by onResume, onClick, the refresh
            // image or reply 16.
            case 17://查询信息
                if (loadingDialog != null && loadingDialog.isLoadingShown()){
                    loadingDialog.hideLoading();
                }
                // Re-enables the refresh image that onClick disabled while the query ran.
                rightFunctionImage.setEnabled(true);
                rightFunctionImage.setVisibility(View.VISIBLE);
                if ("0000".equals(result.getResultCode())) {
                    // Data that is present but has no usable fields still goes through the
                    // branches below with "" values, so a missing state counts as the bill branch.
                    if (!StringUtils.isBlank(result.getResultData())){
                        /**
                         * 1.rc==0000 判断状态，分为三种，第一种为处理中，第二种为无账单，第三种有账单，第三种显示账单
                         */
                        String resultStr = result.getResultData().toString();
                        // A blank payAccName is shown as "*".
                        String payAccName = JSONUtils.getString(resultStr,"payAccName","");
                        String payMoney = JSONUtils.getString(resultStr,"payMoney","");
                        // state "2" means processing and "0" means no bill; any other value is
                        // decided by payMoney.
                        jfState = JSONUtils.getString(resultStr, "state", "");
                        if ("2".equals(jfState)){//处理中
                            companySelectLayout.setVisibility(View.VISIBLE);
                            familyListLayout.setVisibility(View.GONE);
                            jfNumberLayout.setVisibility(View.VISIBLE);
                            queryResultText.setVisibility(View.VISIBLE);queryResultText.setText("处理中");
                            payAccNameText.setText(StringUtils.isBlank(payAccName) ? "*" : payAccName);
                            nextButton.setText("完成");
                        }else if ("0".equals(jfState)){//暂无账单
                            companySelectLayout.setVisibility(View.VISIBLE);
                            familyListLayout.setVisibility(View.GONE);
                            jfNumberLayout.setVisibility(View.VISIBLE);
                            queryResultText.setVisibility(View.VISIBLE);
                            queryResultText.setText("暂无欠费信息");
                            payAccNameText.setText(StringUtils.isBlank(payAccName) ? "*" : payAccName);
                            nextButton.setText("完成");
                        }else {
                            // A zero amount is matched only as the exact strings "0.0元" or "0.00",
                            // or as blank. For example, "12.50" goes to the owing branch and shows
                            // "本期账单12.50".
                            if ("0.0元".equals(payMoney) || "0.00".equals(payMoney) || StringUtils.isBlank(payMoney)){//暂无欠费
                                companySelectLayout.setVisibility(View.VISIBLE);
                                familyListLayout.setVisibility(View.GONE);
                                jfNumberLayout.setVisibility(View.VISIBLE);
                                queryResultText.setVisibility(View.VISIBLE);
                                queryResultText.setText("暂无欠费信息");
                                payAccNameText.setText(StringUtils.isBlank(payAccName) ? "*" : payAccName);
                                nextButton.setText("完成");
                            }else {//有欠费金额
                                companySelectLayout.setVisibility(View.VISIBLE);
                                familyListLayout.setVisibility(View.GONE);
                                jfNumberLayout.setVisibility(View.VISIBLE);
                                queryResultText.setVisibility(View.VISIBLE);
                                queryResultText.setText("本期账单" + payMoney);
                                payAccNameText.setText(StringUtils.isBlank(payAccName) ? "*" : payAccName);
                                // orderInfo is filled from accountNumber and accountType as they
                                // stand when the reply arrives, and only in this branch.
                                if (orderInfo == null) {
                                    orderInfo = new OrderDetailInfo();
                                }
                                orderInfo.setOrderShouldMoney(payMoney);
                                orderInfo.setOrderHuhao(accountNumber);
                                orderInfo.setOrderType(accountType);
                                orderInfo.setPayAccName(payAccName);
                                // The button label is the state onClick reads, so this label sends
                                // the next tap to the bill page.
                                nextButton.setText("立即缴费");
                            }
                        }
                    }else {//返回数据无内容
                        companySelectLayout.setVisibility(View.VISIBLE);
                        familyListLayout.setVisibility(View.GONE);
                        jfNumberLayout.setVisibility(View.VISIBLE);
                        queryResultText.setVisibility(View.VISIBLE);
                        queryResultText.setText("数据维护中，暂时无法缴费");
                        payAccNameText.setText("*");
                        nextButton.setText("完成");
                    }
                }else  {//账单查询失败
                    companySelectLayout.setVisibility(View.VISIBLE);
                    familyListLayout.setVisibility(View.GONE);
                    jfNumberLayout.setVisibility(View.VISIBLE);
                    queryResultText.setVisibility(View.VISIBLE);
                    queryResultText.setText("数据维护中，暂时无法缴费");
                    payAccNameText.setText("*");
                    nextButton.setText("完成");
                }
                break;
            // Reply 18 answers queryCityInfo, which shows no loading dialog, so nothing is hidden
            // here.
            case 18://查询缴费单位
                if ("0000".equals(result.getResultCode()) && !StringUtils.isBlank(result.getResultData())){
                    String payCityName = JSONUtils.getString(result.getResultData().toString(),"payCityName","");
                    companyText.setText(payCityName);
                    if (orderInfo == null){
                        orderInfo = new OrderDetailInfo();
                    }
                    orderInfo.setJfdw(payCityName);
                }else {
                    BaseToast.showToastNotRepeat(this,"信息查询失败...",2000);
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well; a plain Handler does
        // nothing there.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Handles the back text view and the injected next button, refresh image and company row.
        switch (v.getId()){
            case R.id.back_tv:
                // Leaves without setting a result, unlike the hardware back key in onKeyDown.
                app.onActivityExit((Context) this);
                finish();
                break;
            case R.id.nextbtn://下一步、立即缴费、完成共用一个按钮，按文字区分
                // The button text is matched exactly against the three labels set in handleMessage
                // and the layout; any other text does nothing.
                if (nextButton.getText().equals("下一步")){
                    if (validateInput()){//先验证数据
                        /**
                         * 先判断当前输出的户号与暂存户号是否相同，如果相同，不提交服务器数据，直接查询
                         */
                        if (StringUtils.isBlank(accountNumber) || !accountNumber.equals(accountNumEdit.getText().toString().trim())){//当前户号与本地户号不一致，再更新数据
                            accountNumber = accountNumEdit.getText().toString().trim();
                            // The address is locked before the save is sent; the failure paths of
                            // reply 16 unlock only the number field.
                            familyAddressEdit.setEnabled(false);
                            submitGroup();
                        }else {//相同户号，直接查询户号/信息
                            queryPayInfo();
                        }
                        // RESULT_OK is set as soon as validation passes, before any server reply.
                        setResult(RESULT_OK);
                    }
                }else if (nextButton.getText().equals("立即缴费")){
                    // orderInfo is attached under "orderinfo" only if it exists. It is built in
                    // the owing branch of reply 17, and the company from reply 18 is included only
                    // if that reply came first.
                    Intent toNextStep = new Intent(this,LifePaymentBillVer2Activity.class);
                    if (orderInfo != null) {
                        Bundle orderInfoBundle = new Bundle();
                        orderInfoBundle.putSerializable("orderinfo", orderInfo);
                        toNextStep.putExtras(orderInfoBundle);
                    }
                    startActivity(toNextStep);
                }else if (nextButton.getText().equals("完成")){
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case R.id.right_function_image_1:
                // Disabled until reply 17 enables it again, which keeps repeated taps from
                // stacking queries.
                rightFunctionImage.setEnabled(false);
                queryPayInfo();
                break;
            case R.id.selectcompany://选择缴费单位，结果按 15 取回
                // The chosen company comes back in onActivityResult under request code 15.
                startActivityForResult(new Intent(this, ChooseLifejsCompanyActivity.class), 15);
                break;
            default:
                break;
        }
    }

    /**
     * 验证输入的信息是否有效
     * @return 输入是否有效
     */
    private boolean validateInput(){
        String num = accountNumEdit.getText().toString();
        // The family check reads the name edit text for a first family and the shown family name
        // otherwise, matching what submitGroup sends.
        if (!StringUtils.isBlank(familyState) && "first".equals(familyState)){//说明要先定义家庭
            if (StringUtils.isBlank(familyNameEdit.getText().toString())){
                BaseToast.showToastNotRepeat(this,"家庭不能空~",2000);
                return false;
            }
        }else {
            if (StringUtils.isBlank(groupNameText.getText().toString())){
                BaseToast.showToastNotRepeat(this,"家庭不能空~",2000);
                return false;
            }
        }
        if (StringUtils.isBlank(accountType) || "null".equals(accountType)){
            BaseToast.showToastNotRepeat(this,"请选择户号类型~",2000);
            return false;
        }else {
            if (StringUtils.isBlank(num)) {
                BaseToast.showToastNotRepeat(this, "户号不能空~", 2000);
                return false;
            }else if (accountType.equals("0")){//水
                if (num.length() != 9 ||
                        !num.substring(0, 1).equals("9") ||num.equals("")) {
                    queryResultText.setVisibility(View.VISIBLE);
                    queryResultText.setText("您输入的" + num + "户号有误");
                    BaseToast.showToastNotRepeat(this, "水号共九位数，第一位是9~", 2000);
                    return false;
                }
            }else if (accountType.equals("1")){//电
                if (num.length() != 10 ||
                        !num.substring(0, 2).equals("53") ||num.equals("")) {
                    queryResultText.setVisibility(View.VISIBLE);
                    queryResultText.setText("您输入的" + num + "户号有误");
                    BaseToast.showToastNotRepeat(this, "电号共十位数，前两位是53~", 2000);
                    return false;
                }
            }else if (accountType.equals("2")){//气
                if (num.equals("")){
                    queryResultText.setVisibility(View.VISIBLE);
                    queryResultText.setText("您输入的" + num + "户号有误");
                    BaseToast.showToastNotRepeat(this,"请填写燃气号~",2000);
                    return false;
                }
                else if (num.length() != 12 || !num.substring(0,5).equals("05532" )||num.equals("")){
                    queryResultText.setVisibility(View.VISIBLE);
                    queryResultText.setText("您输入的" + num + "户号有误");
                    BaseToast.showToastNotRepeat(this,"气号共十二位数，前五位是05532~",2000);
                    return false;
                }
            }
            // The network is checked only after all format checks pass.
            if (!networkHelper.isNetworkAvailable()){//没有网络
                BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络", 2000);
                return false;
            }else {
                queryResultText.setVisibility(View.GONE);
                // The number stays locked until a failed or 2101 save reply unlocks it.
                accountNumEdit.setEnabled(false);
                titleBar.setTitle("生活缴费");
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            app.onActivityExit((Context) this);
            setResult(RESULT_OK);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 查缴费信息
     */
    private void queryPayInfo(){
        if (loadingDialog != null){
            loadingDialog.showLoading();
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", app.getLoginUserId());
        paramsMap.put("payAccNo", accountNumber);
        paramsMap.put("payType", accountType);
        List<Map<String, String>> dataList = CommonUtils.toSingleEntryMaps(paramsMap);
        RequestData data = CommonUtils.createRequestWithNewId("M0323", new Gson().toJson(dataList));
        Map<String, String> params = new HashMap<>();
        params.put("key", "YOUR_API_KEY");
        params.put("data", new Gson().toJson(data));
        new ServerRequest(this, AppConstants.url("https://api.server.example/mserver/rest/ms/"), params, messageHandler, 17, AppConstants.MODE_ONE, false, "信息查询中...").send();
    }

    /**
     * 查询缴费单位
     */
    private void queryCityInfo(){
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("payCityCode", "3402");
        paramsMap.put("payType", accountType);
        List<Map<String, String>> dataList = CommonUtils.toSingleEntryMaps(paramsMap);
        RequestData data = CommonUtils.createRequestWithNewId("M0321", new Gson().toJson(dataList));
        Map<String, String> params = new HashMap<>();
        params.put("key", "YOUR_API_KEY");
        params.put("data", new Gson().toJson(data));
        new ServerRequest(this, AppConstants.url("https://api.server.example/mserver/rest/ms/"), params, messageHandler, 18, AppConstants.MODE_ONE, false, "信息查询中...").send();
    }

    /**
     * 保存家庭
     */
    private void submitGroup(){
        if (loadingDialog != null){
            loadingDialog.showLoading();
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId",app.getLoginUserId());
        paramsMap.put("payAccNo", accountNumber);
        paramsMap.put("groupId", StringUtils.isBlank(groupId) ? "" : groupId);
        paramsMap.put("groupName", !StringUtils.isBlank(familyState) && "first".equals(familyState) ? familyNameEdit.getText().toString() : groupNameText.getText().toString());
        paramsMap.put("billType", accountType);
        // The address is sent only when typed, so an existing family's save carries no
        // groupAddress.
        if (!StringUtils.isBlank(familyAddressEdit.getText().toString())){
            paramsMap.put("groupAddress",familyAddressEdit.getText().toString());
        }
        List<Map<String, String>> dataList = CommonUtils.toSingleEntryMaps(paramsMap);
        RequestData data = CommonUtils.createRequestWithNewId("M0322", new Gson().toJson(dataList));
        Map<String, String> params = new HashMap<>();
        params.put("key", "YOUR_API_KEY");
        params.put("data", new Gson().toJson(data));
        new ServerRequest(this, AppConstants.url("https://api.server.example/mserver/rest/ms/"), params, messageHandler, 16, AppConstants.MODE_ONE, false, "信息提交中...").send();
    }
}
