/*
 * Activity for one step of a house ownership check. It shows a student's submitted details, lists
 * the possible property holders as radio buttons and reads a certificate number from a grid input.
 * The holder candidates come from the verify entity in the "xscinfo" extra, filtered by the isCity
 * and hasParents flags of the "xscsubmitinfo" extra. Choosing a holder writes the holder name and
 * relation onto submitInfo and stores checkIdCard. On next, after a confirm dialog, relation "1"
 * sends an XSC005 verification whose reply reaches handleMessage with what 16; other relations
 * open step 3 directly.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted.XiaoShengChu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseActivity;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.dao.XiaoShengChuDao;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.XiaoShengChuInfo;
import com.pelrinex.citytoken.entity.XiaoshengchuVerifyEntity;
import com.pelrinex.citytoken.ui.activity.common.CommonHtmlActivity;
import com.pelrinex.citytoken.ui.widget.gridpasswordview.GridPasswordView;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小升初审核步骤2
 * 填写产权证编号
 *
 */
public class XiaoShengChuCheckHouseStep2_OwnerCodeActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

	/**
	 * Grid input for the numeric part of the certificate number; its getPassWord value is checked
	 * for blank, stored on submitInfo and sent as docid.
	 */
	@ViewInject(id = R.id.gpv_length)
	private GridPasswordView passwordView;
	@ViewInject(id = R.id.radioGroup_owner)
	private RadioGroup ownerRadioGroup;
	@ViewInject(id = R.id.rl_base_name)
	private RelativeLayout nameLayout;
	@ViewInject(id = R.id.txt_xsc_name)
	private TextView nameText;
	@ViewInject(id = R.id.rl_base_school)
	private RelativeLayout schoolLayout;
	@ViewInject(id = R.id.txt_xsc_school)
	private TextView schoolText;
	@ViewInject(id = R.id.rl_base_identitycard)
	private RelativeLayout identityCardLayout;
	@ViewInject(id = R.id.txt_xsc_identitycard)
	private TextView identityCardText;
	@ViewInject(id = R.id.rl_base_order)
	private RelativeLayout orderLayout;
	@ViewInject(id = R.id.txt_xsc_order)
	private TextView orderText;

	/**
	 * The annotation names onClick as the handler for these three views, and onClick dispatches on
	 * the view id.
	 */
	@ViewInject(id = R.id.nextstep, listenerName = "onClick", methodName = "onClick")
	public Button nextStepButton;
	@ViewInject(id = R.id.xsc_yiwen_img, listenerName = "onClick", methodName = "onClick")
	public ImageView helpImage;
	@ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
	public TextView backText;

	private ImageStore bitmapUtil;
	private XiaoShengChuDao dao;


	/**
	 * Both objects are read from the intent in onCreate and put into every outgoing bundle;
	 * submitInfo is changed by owner selection and by server replies before being passed on.
	 */
	XiaoshengchuVerifyEntity verifyEntity;
	XiaoShengChuInfo submitInfo;

	private Handler handler;



	/**
	 * 图片存储路径
	 */
	private static final String PHOTO_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator
			+ "citytoken" + File.separator + ".xscImg" + File.separator;

	/**
	 * ID card number of the selected holder, sent as idcard by requestVerify; it is set to empty
	 * for the fallback option in the city-with-parents branch.
	 */
	String checkIdCard;
	private String pendingText = "";

	private Gson gson = new Gson();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiao_sheng_chu_check_house_step2_ownercode);
		app.addActivity(this);

		bitmapUtil = new ImageStore(this);
		dao = new XiaoShengChuDao(this);
		handler = new Handler(this);
		passwordView.initInput();

		// showOwnerOptions reads submitInfo's flags, so both extras must be read before it runs.
		verifyEntity = (XiaoshengchuVerifyEntity) getIntent().getSerializableExtra("xscinfo");
		submitInfo = (XiaoShengChuInfo)getIntent().getSerializableExtra("xscsubmitinfo");
		// The options are built before the listener is attached, so the first option is
		// preselected and applied inside showOwnerOptions rather than through this listener.
		showOwnerOptions(verifyEntity);
		ownerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 更新按钮的狀態
				for (int j = 0; j < group.getChildCount(); j++) {
					final RadioButton view = (RadioButton) group.getChildAt(j);
					if (view != null) {
						if (view.getId() == checkedId) {// 选中
							onOwnerChecked(view);
						}
					}
				}
			}
		});


		showInfo(submitInfo);
	}

	/**
	 * Compares the radio's tag, which is the bare name without the (父亲)/(母亲) suffix, against the
	 * names in verifyEntity. It uses the same isCity and hasParents branches as showOwnerOptions.
	 * A match sets the holder name, the relation code from submitInfo.isRelation and checkIdCard.
	 * For example, with isCity "0" and a tag equal to getXmname, the relation becomes
	 * isRelation("mother") and checkIdCard becomes getXmidcard.
	 */
	private void onOwnerChecked(RadioButton view) {
		if(verifyEntity!=null && submitInfo!=null) {
			String selectStr = view.getTag().toString();
			Logger.d("fw", "selectStr=" + selectStr);
			if (submitInfo.getIsCity().equals("1")) {//户口在本市

				if("1".equals(submitInfo.getHasParents())){
					if (selectStr.equals(verifyEntity.getPfname())) {
						submitInfo.setCommonHoldername(verifyEntity.getPfname());
						submitInfo.setCommonRelation(submitInfo.isRelation("father"));
						checkIdCard = verifyEntity.getPfidcard();
					} else if (selectStr.equals(verifyEntity.getPmname())) {
						submitInfo.setCommonHoldername(verifyEntity.getPmname());
						submitInfo.setCommonRelation(submitInfo.isRelation("mother"));
						checkIdCard = verifyEntity.getPmidcard();
					} else{
						submitInfo.setCommonHoldername(view.getText().toString());
						submitInfo.setCommonRelation(submitInfo.isRelation("grandparent"));
						checkIdCard="";
					}
				}else{
					if (selectStr.equals(verifyEntity.getXfname())) {
						submitInfo.setCommonHoldername(verifyEntity.getXfname());
						submitInfo.setCommonRelation(submitInfo.isRelation("father"));
						checkIdCard = verifyEntity.getXfidcard();
					} else if (selectStr.equals(verifyEntity.getXmname())) {
						submitInfo.setCommonHoldername(verifyEntity.getXmname());
						submitInfo.setCommonRelation(submitInfo.isRelation("mother"));
						checkIdCard = verifyEntity.getXmidcard();
					}
				}

			} else {
				if (selectStr.equals(verifyEntity.getXfname())) {
					submitInfo.setCommonHoldername(verifyEntity.getXfname());
					submitInfo.setCommonRelation(submitInfo.isRelation("father"));
					checkIdCard = verifyEntity.getXfidcard();
				} else if (selectStr.equals(verifyEntity.getXmname())) {
					submitInfo.setCommonHoldername(verifyEntity.getXmname());
					submitInfo.setCommonRelation(submitInfo.isRelation("mother"));
					checkIdCard = verifyEntity.getXmidcard();
				}
			}
			Logger.d("fw", "info.getCommonHoldername()=" + submitInfo.getCommonHoldername());
			Logger.d("fw", "info.getCommonRelation()=" + submitInfo.getCommonRelation());
			Logger.d("fw", "checkidcard=" + checkIdCard);
		}
	}

	/**
	 * Fills the summary rows; the ID card and enrollment rows are hidden when their value is
	 * blank, while the name and school rows keep their layout visibility.
	 */
	private void showInfo(XiaoShengChuInfo info){
		if(info!=null) {
			Logger.d("fw", "info==>" + info.getId());
			nameText.setText(info.getName());
			schoolText.setText(info.getSchool());
			identityCardText.setText(info.getIdcard());
			orderText.setText(info.getEnrollment());

			if(com.iflytek.android.framework.util.StringUtils.isBlank(info.getIdcard())){
				identityCardLayout.setVisibility(View.GONE);
			}else{
				identityCardLayout.setVisibility(View.VISIBLE);
			}

			if(com.iflytek.android.framework.util.StringUtils.isBlank(info.getEnrollment())){
				orderLayout.setVisibility(View.GONE);
			}else{
				orderLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Rebuilds the radio list from scratch. A city student with parents gets up to four options
	 * (getPfname, getPmname, getWzfm, getZfm); every other case gets up to two (getXfname,
	 * getXmname). Blank names are skipped, so the group can end up empty.
	 */
	private void showOwnerOptions(XiaoshengchuVerifyEntity verifyEntity){
		ownerRadioGroup.removeAllViews();
		if(verifyEntity!=null){
			if (submitInfo.getIsCity().equals("1")) {//户口在本市
				if("1".equals(submitInfo.getHasParents())) {
					if (!com.iflytek.android.framework.util.StringUtils.isBlank(verifyEntity.getPfname())) {
						addOwnerRadio(verifyEntity.getPfname() + "(父亲)", verifyEntity.getPfname(), false);
					}
					if (!com.iflytek.android.framework.util.StringUtils.isBlank(verifyEntity.getPmname())) {
						addOwnerRadio(verifyEntity.getPmname() + "(母亲)", verifyEntity.getPmname(), false);
					}
					if (!com.iflytek.android.framework.util.StringUtils.isBlank(verifyEntity.getWzfm())) {
						addOwnerRadio(verifyEntity.getWzfm(), verifyEntity.getWzfm(), false);
					}
					if (!com.iflytek.android.framework.util.StringUtils.isBlank(verifyEntity.getZfm())) {
						addOwnerRadio(verifyEntity.getZfm(), verifyEntity.getZfm(), false);
					}
				}else{
					if (!com.iflytek.android.framework.util.StringUtils.isBlank(verifyEntity.getXfname())) {
						addOwnerRadio(verifyEntity.getXfname() + "(父亲)", verifyEntity.getXfname(), false);
					}
					if (!com.iflytek.android.framework.util.StringUtils.isBlank(verifyEntity.getXmname())) {
						addOwnerRadio(verifyEntity.getXmname() + "(母亲)", verifyEntity.getXmname(), false);
					}
				}
			}else{
				if (!com.iflytek.android.framework.util.StringUtils.isBlank(verifyEntity.getXfname())) {
					addOwnerRadio(verifyEntity.getXfname() + "(父亲)", verifyEntity.getXfname(), false);
				}
				if (!com.iflytek.android.framework.util.StringUtils.isBlank(verifyEntity.getXmname())) {
					addOwnerRadio(verifyEntity.getXmname() + "(母亲)", verifyEntity.getXmname(), false);
				}
			}
			// Preselects the first option and applies it directly; if the group is empty, nothing
			// is checked and submitInfo's holder fields stay as received.
			RadioButton rb = (RadioButton)ownerRadioGroup.getChildAt(0);
			if (rb != null) {
				rb.setChecked(true);
				onOwnerChecked(rb);
			}
		}
	}

	/**
	 * The text is the label shown and the tag is the bare name onOwnerChecked compares; the margin
	 * and padding are raw pixels, and setTextSize(14) is in sp.
	 */
	private void addOwnerRadio(String text, String tag, boolean checked){
		RadioButton rb = new RadioButton(this);
		float density = this.getResources().getDisplayMetrics().density;
		RadioGroup.LayoutParams rp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rp.setMargins(0, 20, 0, 0);
		rb.setButtonDrawable(R.drawable.radiocheck_selector);
		rb.setPadding(10,0,0,0);
		rb.setText(text);
		rb.setTag(tag);
		rb.setChecked(checked);
		rb.setTextSize(14);
		ownerRadioGroup.addView(rb, rp);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Finishes first, then applies CommonUtils' exit transition to this activity.
			case R.id.back_tv:
				finish();
				CommonUtils.exitTransition(XiaoShengChuCheckHouseStep2_OwnerCodeActivity.this);
				break;
			case R.id.nextstep:
				// A blank number stops here with a toast; otherwise the number is stored on
				// submitInfo before the dialog, so the confirm text and later steps both see it.
				if (com.iflytek.android.framework.util.StringUtils.isBlank(passwordView.getPassWord())) {
					BaseToast.showToastNotRepeat(this, "请输入产权证编号(数字部分)...", 2000);
				} else {
					submitInfo.setCommonHouseCode(passwordView.getPassWord());
					// 3: warning-style dialog
					SweetAlertDialog dialog=new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
					dialog.setTitleText("注意")
							.setContentText("产权所有人和产权证编号需一一对应\n产权所有人："+submitInfo.getCommonHoldername()+"\n产权证编号："+passwordView.getPassWord())
							.setCancelText("去修改")
							.setConfirmText("提交")
							.showCancelButton(true)
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {

								}
							})
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								// Relation "1" needs the certificate verified by the server; any
								// other relation code skips that and opens step 3 with both
								// objects. Nothing happens when verifyEntity is null.
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									if (verifyEntity != null) {
										if ("1".equals(submitInfo.getCommonRelation())) {//父母关系需验证产权
											requestVerify(verifyEntity, submitInfo);
										} else {//直系关系无需验证产权
											Intent intent = new Intent(
													XiaoShengChuCheckHouseStep2_OwnerCodeActivity.this,
													XiaoShengChuCheckHouseStep3Activity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("xscinfo", verifyEntity);
											bundle.putSerializable("xscsubmitinfo", submitInfo);
											intent.putExtras(bundle);
											startActivity(intent);
										}
									}
								}
							})
							.show();
					Logger.d("fw", "gpv_length==>" + passwordView.getPassWord());
				}
				break;
			// Opens CommonHtmlActivity with an example certificate page and its title passed as
			// extras.
			case R.id.xsc_yiwen_img:
				Intent intent = new Intent();

				Intent i=new Intent(XiaoShengChuCheckHouseStep2_OwnerCodeActivity.this, CommonHtmlActivity.class);
				i.putExtra("html", "http://news.portal.example/ctweb/page/20aba917-96a2-4b2d-86f9-9d6390b26c67.html");
				i.putExtra("title","房产证示例");
				startActivity(i);
				break;
			default:
				break;
		}
	}

	/**
	 * 处理网络传输返回的数据
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// msg.obj is read as an ApiResult. Code "0000" forwards according to msg.what, "1001" goes
		// to the picture upload step, and any other code shows the server message for 5000 ms.
		ApiResult result = (ApiResult) msg.obj;
		if ("0000".equals(result.getCode())) {
			String strResponse = result.getResultData().toString();
			try {
				JSONObject data;
				Intent intent;
				// what 16 is the request code requestVerify passes to ServerRequest.
				switch (msg.what) {
					case 16:// 房屋信息验证
						// Replaces the typed number and holder name with the server's docid and
						// name, and adds the share names, location and use; setCommonSuccess("1")
						// marks the check as passed. A missing key throws JSONException, which is
						// only printed, so no screen opens.
						data = new JSONObject(strResponse);
						submitInfo.setCommonHouseCode(data.getString("docid"));
						submitInfo.setCommonSharename(data.getString("publicPeople"));
						submitInfo.setCommonAddress(data.getString("location"));
						submitInfo.setCommonUse(data.getString("use"));
						submitInfo.setCommonHoldername(data.getString("name"));
						submitInfo.setCommonSuccess("1");
						intent = new Intent(XiaoShengChuCheckHouseStep2_OwnerCodeActivity.this,
								XiaoShengChuCheckHouseStep3Activity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("xscinfo", verifyEntity);
						bundle.putSerializable("xscsubmitinfo", submitInfo);
						intent.putExtras(bundle);
						startActivity(intent);
						break;
					case 17:
						startActivity(new Intent(XiaoShengChuCheckHouseStep2_OwnerCodeActivity.this, XiaoShengChuCheckHouseStep3Activity.class));
						break;
					default:
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if("1001".equals(result.getCode())){
			// A failed check sets state and success to "0" and stores the typed number again, then
			// sends submitInfo on to the upload activity.
			submitInfo.setState("0");
			submitInfo.setCommonSuccess("0");
			submitInfo.setCommonHouseCode(passwordView.getPassWord());
			Intent intent = new Intent(this, XiaoShengChuCheckHouseStep2_UppicActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("xscinfo", verifyEntity);
			bundle.putSerializable("xscsubmitinfo", submitInfo);
			intent.putExtras(bundle);
			startActivity(intent);
		} else{
			BaseToast.showToastNotRepeat(this, result.getMessage(), 5000);
		}
		// Returning false makes the Handler also run its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}


	/**
	 * 提交产权证编号和产权所有人信息进行验证
	 * @param entity
	 * @param info
	 */
	final void requestVerify(XiaoshengchuVerifyEntity entity,XiaoShengChuInfo info){
		// Five fields are turned into single-entry maps by CommonUtils.toSingleEntryMaps. The list
		// is serialized to JSON as the XSC005 request body, and the whole RequestData is
		// serialized again into the "data" param.
		Map<String, String> map=new HashMap<>();
		map.put("docid",passwordView.getPassWord());
		map.put("name",info.getCommonHoldername());
		// checkIdCard holds whatever the last onOwnerChecked call set.
		map.put("idcard",checkIdCard);
		map.put("iswuhu", info.getIsCity());
		map.put("userid",app.getLoginUserId());
		List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(map);
		RequestData rd= CommonUtils.createRequestWithNewId("XSC005", new Gson().toJson(list));


		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "");
		params.put("data", new Gson().toJson(rd));

		// The reply comes back through handler with what 16 and is handled in the 16 branch of
		// handleMessage.
		new ServerRequest(this, "",
				params, handler, 16, AppConstants.MODE_ONE,
				true, "正在验证房屋信息...").start();

	}



}
