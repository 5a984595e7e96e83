/*
 * Screen where the user picks the property owner from the parents or grandparents named in the
 * verification entity, types the property certificate number, and sends both for verification.
 * onCreate reads the verification entity and the submission record from the intent, builds the
 * owner radio buttons and pre-selects the first one. onOwnerSelected writes the holder name and
 * relation into the shared submission record and sets selectedIdCard. requestVerification sends
 * these, and handleMessage copies the reply into the same record before opening the step-3 screen,
 * or the step-2 screen on code "1001". The record is then passed on to whichever screen opens
 * next.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted.YouShengXiao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.XiaoShengChuInfo;
import com.pelrinex.citytoken.entity.XiaoshengchuVerifyEntity;
import com.pelrinex.citytoken.ui.activity.ToBeDeleted.XiaoShengChu.XiaoShengChuCheckHouseStep3Activity;
import com.pelrinex.citytoken.ui.activity.common.CommonHtmlActivity;
import com.pelrinex.citytoken.ui.widget.gridpasswordview.GridPasswordView;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ApiResult;
import com.google.gson.Gson;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YouShengXiaoCheckHouse_Step1Activity extends
		BaseActivity implements Handler.Callback, View.OnClickListener {

	/**
	 * Built from the external storage root and ending in a separator, so a file name can be
	 * appended directly.
	 */
	private static final String imageCacheDir = Environment.getExternalStorageDirectory().getPath() + File.separator
			+  "citytoken" + File.separator + ".xscImg" + File.separator;
	
	/**
	 * nextstep, xsc_yiwen_img and back_tv are the three ids handled by the switch in onClick.
	 */
	@ViewInject(id = R.id.nextstep, listenerName = "onClick", methodName = "onClick")
	public Button nextStepButton;
	
	@ViewInject(id= R.id.xsc_yiwen_img,listenerName = "onClick", methodName = "onClick")
	public ImageView yiwenImage;
	
	@ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
	public TextView backText;
	
	private ImageStore imageStore;
	private Handler handler;
	private String placeholder = "";
	private Gson gson = new Gson();
	
	@ViewInject(id = R.id.rl_base_name)
	private RelativeLayout nameLayout;
	
	@ViewInject(id = R.id.txt_xsc_name)
	private TextView nameText;
	
	@ViewInject(id = R.id.rl_base_identitycard)
	private RelativeLayout identityCardLayout;
	
	@ViewInject(id = R.id.txt_xsc_identitycard)
	private TextView identityCardText;
	
	@ViewInject(id = R.id.gpv_length)
	private GridPasswordView passwordView;
	
	@ViewInject(id = R.id.radioGroup_owner)
	private RadioGroup ownerRadioGroup;
	
	/**
	 * Source of the candidate owner names and id card numbers, read from the "xscinfo" extra. When
	 * it is null, no options are built and onOwnerSelected returns at once.
	 */
	XiaoshengchuVerifyEntity verifyEntity;
	/**
	 * Set by onOwnerSelected and sent as "idcard". It is an empty string for grandparent owners
	 * and stays null if no option was ever selected.
	 */
	String selectedIdCard;
	
	/**
	 * Submission record from the "xscsubmitinfo" extra. This screen fills in the holder, the
	 * relation, the house code and the result flags, then passes it to the next screen.
	 */
	XiaoShengChuInfo submitInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_you_sheng_xiao_check_house__step1);
		app.addActivity(this);
		imageStore = new ImageStore(this);
		// The activity is the callback, so results that ServerRequest posts to this handler arrive
		// in handleMessage.
		handler = new Handler(this);
		passwordView.initInput();
		verifyEntity = (XiaoshengchuVerifyEntity) getIntent().getSerializableExtra("xscinfo");
		submitInfo = (XiaoShengChuInfo) getIntent().getSerializableExtra("xscsubmitinfo");
		populateOwnerOptions(verifyEntity);
		// The listener is attached after populateOwnerOptions, so the default first selection is
		// not reported through it. That is why populateOwnerOptions calls onOwnerSelected itself.
		ownerRadioGroup.setOnCheckedChangeListener(new OwnerCheckedListener());
		showSubmitInfo(submitInfo);
		
	}
	
	
	/**
	 * Turns the checked id back into its RadioButton so the button's tag can be compared with the
	 * entity's names.
	 */
	private class OwnerCheckedListener implements RadioGroup.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			onOwnerSelected((RadioButton) group.findViewById(checkedId));
		}	
	}
	
	/**
	 * The tag holds the bare name without the "(父亲)"/"(母亲)" suffix, so it can be compared with the
	 * entity fields. For example, tag "Li" equal to getPfname() sets holder "Li", the father
	 * relation and the pf id card. In the two-identity modes, a tag matching neither name leaves
	 * the earlier holder and id card unchanged. When father and mother share a name, the father
	 * branch wins.
	 */
	private void onOwnerSelected(RadioButton button){
		if(verifyEntity==null||submitInfo==null) return;
		String selectStr=button.getTag().toString();
		Logger.log("fw", "selectStr=" + selectStr);
		if( submitInfo.getIsCity().equals("1")){
			//三身份模式
			if("1".equals(submitInfo.getHasParents())){
				if(selectStr.equals(verifyEntity.getPfname())){
					submitInfo.setCommonHoldername(verifyEntity.getPfname());
					submitInfo.setCommonRelation(submitInfo.isRelation("father"));
					selectedIdCard=verifyEntity.getPfidcard();
				}else if(selectStr.equals(verifyEntity.getPmname())){
					submitInfo.setCommonHoldername(verifyEntity.getPmname());
					submitInfo.setCommonRelation(submitInfo.isRelation("mother"));
					selectedIdCard=verifyEntity.getPmidcard();
				}else{
					submitInfo.setCommonHoldername(button.getText().toString());
					submitInfo.setCommonRelation(submitInfo.isRelation("grandparent"));							
					selectedIdCard="";
				}					
			}else{//双身份模式
				if(selectStr.equals(verifyEntity.getXfname())){
					submitInfo.setCommonHoldername(verifyEntity.getXfname());
					submitInfo.setCommonRelation(submitInfo.isRelation("father"));
					selectedIdCard=verifyEntity.getXfidcard();
				}else if(selectStr.equals(verifyEntity.getXmname())){
					submitInfo.setCommonHoldername(verifyEntity.getXmname());
					submitInfo.setCommonRelation(submitInfo.isRelation("mother"));
					selectedIdCard=verifyEntity.getXmidcard();
				}										
			}
		}else{//非五户统筹
			if(selectStr.equals(verifyEntity.getXfname())){
				submitInfo.setCommonHoldername(verifyEntity.getXfname());
				submitInfo.setCommonRelation(submitInfo.isRelation("father"));
				selectedIdCard=verifyEntity.getXfidcard();
			}else if(selectStr.equals(verifyEntity.getXmname())){
				submitInfo.setCommonHoldername(verifyEntity.getXmname());
				submitInfo.setCommonRelation(submitInfo.isRelation("mother"));
				selectedIdCard=verifyEntity.getXmidcard();
			}
		}
	}
	
	/**
	 * A null record leaves the layout's own text. The id card row is hidden when the id card is
	 * blank and shown otherwise.
	 */
	private void showSubmitInfo(XiaoShengChuInfo info){
		if(info!=null){
			Logger.log("fw", "info==>"+info.getId());
			nameText.setText(info.getName());
			identityCardText.setText(info.getIdcard());
			if (StringUtils.isBlank(info.getIdcard())) {
				identityCardLayout.setVisibility(View.GONE);
			} else {
				identityCardLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Removing all views first means repeated calls never duplicate options. Blank names are
	 * skipped. Parent labels get a suffix while the tag keeps the raw name that onOwnerSelected
	 * compares against.
	 */
	private void populateOwnerOptions(XiaoshengchuVerifyEntity verifyEntity){
		ownerRadioGroup.removeAllViews();
		if(verifyEntity==null) return;
		if(submitInfo.getIsCity().equals("1")){
			//五户统筹需要判断是3个身份还是两个身份。因为2个身份是没有祖父母的，返回字段里面就里面不是空的。
			if("1".equals(submitInfo.getHasParents())){
			   if(!StringUtils.isBlank(verifyEntity.getPfname())) addOwnerOption(verifyEntity.getPfname()+"(父亲)", verifyEntity.getPfname(), false);
			   if(!StringUtils.isBlank(verifyEntity.getPmname())) addOwnerOption(verifyEntity.getPmname()+"(母亲)", verifyEntity.getPmname(), false);
			   if(!StringUtils.isBlank(verifyEntity.getWzfm())) addOwnerOption(verifyEntity.getWzfm(), verifyEntity.getWzfm(), false);
			   if(!StringUtils.isBlank(verifyEntity.getZfm())) addOwnerOption(verifyEntity.getZfm(), verifyEntity.getZfm(), false);
			}else{
				if(!StringUtils.isBlank(verifyEntity.getXfname())) addOwnerOption(verifyEntity.getXfname()+"(父亲)", verifyEntity.getXfname(), false);
				if(!StringUtils.isBlank(verifyEntity.getXmname())) addOwnerOption(verifyEntity.getXmname()+"(母亲)", verifyEntity.getXmname(), false);	
			}						
		}else{
			if(!StringUtils.isBlank(verifyEntity.getXfname())) addOwnerOption(verifyEntity.getXfname()+"(父亲)", verifyEntity.getXfname(), false);
			if(!StringUtils.isBlank(verifyEntity.getXmname())) addOwnerOption(verifyEntity.getXmname()+"(母亲)", verifyEntity.getXmname(), false);					
		}
		//默认选取第一个选项
		RadioButton first=(RadioButton) ownerRadioGroup.getChildAt(0);
		if(first==null) return;
		first.setChecked(true);
		// This is called explicitly because setChecked here fires no listener yet during onCreate.
		onOwnerSelected(first);
	}
	
	/**
	 * Every call in this class passes checked as false, so the selection comes only from the
	 * first-item step in populateOwnerOptions. The margin and padding are raw pixel values.
	 */
	private void addOwnerOption(String text,String tag,boolean checked){
		RadioButton checkRadio = new RadioButton(this);
		float scale = getResources().getDisplayMetrics().density;
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 20, 0, 0);
		checkRadio.setButtonDrawable(R.drawable.radiocheck_selector);
		checkRadio.setPadding(10, 0, 0, 0);
		checkRadio.setText(text);
		checkRadio.setTag(tag);
		checkRadio.setChecked(checked);
		checkRadio.setTextSize(14f);
		ownerRadioGroup.addView(checkRadio, params);
	}
	
	@Override
	public void onClick(View v) {	
		switch (v.getId()) {
		case R.id.nextstep:
			// A blank entry stops here with a toast. Otherwise the number is stored before the
			// dialog opens, and the dialog shows the holder next to the number so the user can
			// check the pair.
			if (StringUtils.isBlank((passwordView.getPassWord()))) {
				BaseToast.showToastNotRepeat(this, "请输入产权证编号(数字部分)...",2000);
				return;
			}
			submitInfo.setCommonHouseCode(passwordView.getPassWord());
			new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText("注意")
			.setContentText("产权所有人和产权证编号需一一对应\n产权所有人："+submitInfo.getCommonHoldername()+"\n产权证编号："+passwordView.getPassWord())
			.setCancelText("去修改")
			.setConfirmText("提交").showCancelButton(true)
			.setCancelClickListener(new CancelDialogListener(this))
			.setConfirmClickListener(new ConfirmDialogListener(this))
			.show();
			Logger.log("fw", "gpv_length==>"+passwordView.getPassWord());
			break;
		case R.id.back_tv:
			// finish runs before the exit transition so the transition applies to this screen
			// closing.
			finish();
    		CommonUtils.exitTransition(this);
			break;
		case R.id.xsc_yiwen_img:
			// Opens the in-app HTML screen with a sample certificate page and its title.
			Intent intent = new Intent();
			intent = new Intent(this,CommonHtmlActivity.class);
			intent.putExtra("html", "http://news.portal.example/web/pages/20aba917-96a2-4b2d-86f9-9d6390b26c67.html");
			intent.putExtra("title", "房产证示例");
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// msg.obj is expected to be an ApiResult. Code "0000" means success, "1001" sends the user
		// to step 2, and any other code shows the server's message for 5000 ms.
		ApiResult response = (ApiResult) msg.obj;
		if ("0000".equals(response.getCode())) {
			String output = response.getData().toString();
			try {
				switch (msg.what) {
				// 16 is the message code that requestVerification passes to ServerRequest.
				case 16:{
					// The server's "docid" replaces the number the user typed. If any of the five
					// keys is missing, getString throws a JSONException, the catch below only
					// prints it, and no screen opens.
					JSONObject jsonObject=new JSONObject(output);
					/**
					  docid	产权单元代码
					 	publicPeople 共有人
						location 住宅地址
						name 产权人
						use 房屋用途
					 */
					submitInfo.setCommonHouseCode(jsonObject.getString("docid"));
					submitInfo.setCommonSharename(jsonObject.getString("publicPeople"));
					submitInfo.setCommonAddress(jsonObject.getString("location"));
					submitInfo.setCommonUse(jsonObject.getString("use"));
					submitInfo.setCommonHoldername(jsonObject.getString("name"));
					// "1" marks a verified house here; the "1001" branch sets "0".
					submitInfo.setCommonSuccess("1");
					Intent intent = new Intent(this, XiaoShengChuCheckHouseStep3Activity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("xscinfo",verifyEntity);
					bundle.putSerializable("xscsubmitinfo", submitInfo);
					intent.putExtras(bundle);
					this.startActivity(intent);
					break;
				}
				case 17:{
					startActivity(new Intent(this, XiaoShengChuCheckHouseStep3Activity.class));
					break;
				}
				}
			} catch(JSONException e){
				e.printStackTrace();
			}
		} else if ("1001".equals(response.getCode())) {
			// Failed-verification path: state and success are set to "0", the typed number is
			// kept, and both objects go on to step 2 under the same extra keys.
			submitInfo.setState("0");
			submitInfo.setCommonSuccess("0");
			submitInfo.setCommonHouseCode(passwordView.getPassWord());
			Intent intent = new Intent(this, YouShengXiaoCheckHouse_Step2Activity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("xscinfo",
					verifyEntity);
			bundle.putSerializable("xscsubmitinfo", submitInfo);
			intent.putExtras(bundle);
			this.startActivity(intent);
		} else {
			BaseToast.showToastNotRepeat(this, response.getMessage(), 5000);
		}
		// Returning false leaves the message unmarked as handled by this callback.
		return false;
	}
	
	/**
	 * The certificate number is read from the input view again rather than from submitInfo. The
	 * five pairs go through toSingleEntryMaps, are wrapped with service code "YSX011" and a new
	 * id, and are sent as JSON under "data" with an empty "key". The reply comes back through
	 * handler with what 16, and a progress message is shown while it runs.
	 */
	final void requestVerification(XiaoshengchuVerifyEntity verifyEntity,XiaoShengChuInfo submitInfo) {
		Map<String,String> dataMap=new HashMap<String,String>();
		dataMap.put("docid", passwordView.getPassWord());
		dataMap.put("name", submitInfo.getCommonHoldername());
		dataMap.put("idcard", selectedIdCard);
		dataMap.put("iswuhu", submitInfo.getIsCity());
		dataMap.put("userid", app.getLoginUserId());
		List<Map<String, String>> dataList = CommonUtils
				.toSingleEntryMaps(dataMap);
		RequestData requestData=CommonUtils.createRequestWithNewId("YSX011", new Gson().toJson(dataList));
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "");
		params.put("data",new Gson().toJson(requestData));
		ServerRequest requestTask = new ServerRequest(this, "", params, handler,16, AppConstants.MODE_ONE,true,"正在验证房屋信息...");
		requestTask.start();
	}
	

	/**
	 * Only closes the dialog, so the typed number stays in the input for editing.
	 */
	private class CancelDialogListener implements SweetAlertDialog.OnSweetClickListener {
		CancelDialogListener(YouShengXiaoCheckHouse_Step1Activity activity) {
		}

		@Override
		public void onClick(SweetAlertDialog sweetAlertDialog) {
			sweetAlertDialog.dismiss();
		}
	}

	/**
	 * The dialog is dismissed before the request starts, so the dialog and the request's progress
	 * message are not shown together.
	 */
	private class ConfirmDialogListener implements SweetAlertDialog.OnSweetClickListener {
		ConfirmDialogListener(YouShengXiaoCheckHouse_Step1Activity activity) {
		}

		@Override
		public void onClick(SweetAlertDialog sweetAlertDialog) {
			sweetAlertDialog.dismiss();
			requestVerification(verifyEntity, submitInfo);
		}
	}
}
