/*
 * Collects the property holder for the application, an area and street picked from two spinners
 * filled by the server, a detailed address, a licence number and up to 10 uploaded photos, then
 * passes the updated submitInfo and verifyEntity to YouShengXiaoSubmitActivity. onCreate reads
 * both objects from the intent, builds one radio option per non-blank name in verifyEntity and
 * requests the top-level area list. Every request is a ServerRequest that posts its reply to
 * messageHandler with a message code, and handleMessage switches on that code to fill a spinner,
 * append an uploaded photo, remove a deleted one or close the screen. The fields picId, picName
 * and picPath hold the one photo being uploaded: they are set before the upload is sent and read
 * again when its success reply arrives.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted.YouShengXiao;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseActivity;
import com.pelrinex.citytoken.entity.AttachFile;
import com.pelrinex.citytoken.entity.JuzhuzhengEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.XiaoShengChuInfo;
import com.pelrinex.citytoken.entity.XiaoshengchuVerifyEntity;
import com.pelrinex.citytoken.ui.adapter.AttachAdapter;
import com.pelrinex.citytoken.ui.widget.ListViewInScrollView;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小升初第三步：选择产权所有人、填写地址并上传房屋租赁登记备案照片
 *
 */
public class YouShengXiaoCheckOther_Step3Activity extends BaseActivity implements Handler.Callback,
		View.OnClickListener, AttachAdapter.OnItemDeleteListener {

	/**
	 * Directory on external storage where camera shots are written; take_photo builds picPath from
	 * this prefix plus picId.
	 */
	private static final String imageDir = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separator
			+ "citytoken" + File.separator + ".xscImg" + File.separator;// 照片缓存路径

	/**
	 * The three views bound with listenerName set are the ids handled by the switch in onClick.
	 */
	@ViewInject(id = R.id.nextstep, listenerName = "onClick", methodName = "onClick")
	public Button nextStepButton;

	@ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
	public TextView backText;

	@ViewInject(id = R.id.up_cqzpic_img, listenerName = "onClick", methodName = "onClick")
	private ImageView uploadImage;

	@ViewInject(id = R.id.leasePic_list)
	private ListViewInScrollView leasePicList;

	@ViewInject(id = R.id.radioGroup_owner)
	private RadioGroup ownerGroup ;

	@ViewInject(id = R.id.rl_base_name)
	private RelativeLayout nameLayout;
	@ViewInject(id = R.id.txt_xsc_name)
	private TextView nameText;

	@ViewInject(id = R.id.rl_base_identitycard)
	private RelativeLayout identityLayout;
	@ViewInject(id = R.id.txt_xsc_identitycard)
	private TextView identityText;

	@ViewInject(id = R.id.txt_cqsyr_value)
	private TextView holderText;
	@ViewInject(id = R.id.et_leaseLicence)
	private EditText licenceEdit;

	@ViewInject(id = R.id.consignee_address_tv)
	private TextView addressText;
	@ViewInject(id = R.id.ll_houseinfo)
	private LinearLayout houseInfoLayout;

	@ViewInject(id = R.id.spinner_layout)
	private LinearLayout spinnerLayout;
	@ViewInject(id = R.id.area_spinner)
	private Spinner areaSpinner;
	@ViewInject(id = R.id.street_spinner)
	Spinner streetSpinner;

	private com.google.gson.Gson gson = new com.google.gson.Gson();

	/**
	 * Read from the "xscinfo" extra; supplies the names and id cards for the holder options and
	 * the studentId for uploads, and is forwarded unchanged to the next screen.
	 */
	private XiaoshengchuVerifyEntity verifyEntity;
	/**
	 * Read from the "xscsubmitinfo" extra and changed here by selectHolder (holder name and
	 * relation), by the next-step click (address) and by sendFinishRequest (setStateFCZM) before
	 * being forwarded.
	 */
	private XiaoShengChuInfo submitInfo;
	
	/**
	 * Set by selectHolder; the third branch of the parents case sets it to an empty string.
	 */
	String checkIdCard;// 选中的姓名对应的身份证

	/**
	 * Empty while the area spinner is on its placeholder at position 0, so the next-step check
	 * rejects it; streetCode works the same way for the street spinner.
	 */
	String areaCode ="";
	String streetCode = "";
	private String fullAddress = "";

	/**
	 * Parallel arrays rebuilt in handleMessage; slot 0 holds a placeholder and a spinner position
	 * indexes both the names and the codes.
	 */
	String[] areaNames;
	String[] areaCodes;
	String[] streetNames;
	String[] streetCodes;

	int areaIndex;
	int streetIndex;

	/**
	 * Successfully uploaded photos; the same list instance backs attachAdapter, and its size
	 * drives the 10-photo limit and the non-empty check on next step.
	 */
	private ArrayList<AttachFile> attachFiles;

	private ArrayList<JuzhuzhengEntity> residentList;
	private CommonUtils networkHelper; // 网络工具类
	private AttachAdapter attachAdapter;// 租赁许可相片列表

	private PhotoPopupWindow photoPopup;

	private Handler messageHandler; // 处理网络请求handler
	private ImageStore imageHelper; // 图片处理工具类

	/**
	 * Position saved by onItemDelete and used only when the delete reply arrives; a second delete
	 * before that reply overwrites it.
	 */
	private int deleteIndex = 0;// 待删除图片角标
	/**
	 * Describe the photo whose upload is in flight; handleMessage case 19 builds the AttachFile
	 * from them.
	 */
	private String picId = "";
	private String picName = "";
	private String picPath = "";
	private String holderName = "";
	/**
	 * Taken from the "selectStr" extra, defaulting to "产权所有人" when blank, and shown in holderText
	 * by showSubmitInfo.
	 */
	private String ownerLabel = "";// 产权所有人的称谓

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_you_sheng_xiao_check_other__step3);
		app.addActivity(this);
		messageHandler = new Handler(this);
		networkHelper = new CommonUtils(this);
		imageHelper = new ImageStore(this);
		attachFiles = new ArrayList<AttachFile>();
		// Must be set before showSubmitInfo runs, because that method builds the holder label from
		// ownerLabel.
		ownerLabel = StringUtils.isBlank(getIntent().getStringExtra("selectStr"))?"产权所有人":getIntent().getStringExtra("selectStr");
		verifyEntity = (XiaoshengchuVerifyEntity) getIntent().getSerializableExtra("xscinfo");
		// submitInfo is used without a null check by showSubmitInfo and the click handlers, so
		// this extra has to be present.
		submitInfo = (XiaoShengChuInfo) getIntent().getSerializableExtra("xscsubmitinfo");

		showSubmitInfo(submitInfo);
		//点击选中  产权所有人
		ownerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				        @Override
				        public void onCheckedChanged(RadioGroup group, int checkedId) {
				        	 	// The listener is set before showParentOptions, so checking the
				        	 	// first option there also reaches selectHolder through this path;
				        	 	// both calls write the same values.
				        	 	RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
				                selectHolder(radioButton);
				            }
				    });
		showParentOptions(verifyEntity);

		// An empty parent code asks for the top-level list; the reply comes back as message 16 and
		// fills the area spinner.
		requestAreaData("", 16);

		areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the placeholder, so it maps to an empty code instead of
				// areaCodes[0].
				areaIndex = position;
				areaCode = position ==0?"":areaCodes[areaIndex];
				Logger.d("fw", "areaCode=" + areaCode);
				String areaCodeInput = position ==0? "":areaCodes[position];

				// Each area pick reloads the streets under it as message 17, e.g. position 2 sends
				// areaCodes[2]; picking the placeholder sends the empty code also used for the
				// area list.
				requestAreaData(areaCodeInput, 17);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		streetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				streetIndex = position;

				// Same placeholder rule as the area spinner: position 0 leaves streetCode empty.
				streetCode =position ==0? "":streetCodes[streetIndex];
				Logger.d("fw", "streetCode=" + streetCode);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// The adapter holds the same attachFiles instance, so handleMessage only needs
		// notifyDataSetChanged after adding or removing.
		attachAdapter = new AttachAdapter(this, attachFiles,1);
		attachAdapter.setOnItemDeleteListener(this);
		leasePicList.setAdapter(attachAdapter);
	}

	/**
	 * 根据submitInfo的数据显示学生信息和产权所有人标题
	 */
	private void showSubmitInfo(XiaoShengChuInfo inputInfo) {

		// The id card row is hidden when the id card is blank, otherwise shown.
		nameText.setText(inputInfo.getName());
		identityText.setText(inputInfo.getIdcard());
		//没有身份证就不显示身份证选项
		if (StringUtils.isBlank(inputInfo.getIdcard())) {
			identityLayout.setVisibility(View.GONE);
		}else{
			identityLayout.setVisibility(View.VISIBLE);
		}
		
		// OtheType "0" shows ownerLabel plus "所有人", "1" shows a fixed label, and any other value
		// hides the house info block and shows ownerLabel alone.
		if (inputInfo.getOtheType().equals("0")) {
			houseInfoLayout.setVisibility(View.VISIBLE);
			holderText.setText(ownerLabel+"所有人");
		} else if (inputInfo.getOtheType().equals("1")) {
			houseInfoLayout.setVisibility(View.VISIBLE);
			holderText.setText("住房产权所有人");
		} else {
			houseInfoLayout.setVisibility(View.GONE);
			holderText.setText(ownerLabel);
		}
		
	}
	
	/**
	 * 根据父母信息动态生成RadioButton
	 */
	private void showParentOptions(XiaoshengchuVerifyEntity verifyEntity) {
		//清空所有的View
		ownerGroup.removeAllViews();
		// removeAllViews runs first so a rebuild never duplicates options; a null verifyEntity
		// leaves the group empty and no holder is chosen.
		if (verifyEntity != null) {
			// IsCity "1" with HasParents "1" uses the P-prefixed names plus the two optional extra
			// entries; every other case uses the X-prefixed names. Each option is added only when
			// its name is non-blank, and the tag carries the bare name while the text adds a
			// suffix.
			if (submitInfo.getIsCity().equals("1")) {
				if ("1".equals(submitInfo.getHasParents())) {
					if (!StringUtils.isBlank(verifyEntity.getPfname())) {
						this.addRadioOption(verifyEntity.getPfname() + "(父亲)",verifyEntity.getPfname(), false);
					}

					if (!StringUtils.isBlank(verifyEntity.getPmname())) {
						this.addRadioOption(verifyEntity.getPmname() + "(母亲)",verifyEntity.getPmname(), false);
					}
					
					// These entries use the raw value as both text and tag, so selectHolder
					// matches neither parent name and falls through to its last branch.
					if (!StringUtils.isBlank(verifyEntity.getWzfm())) {
						this.addRadioOption(verifyEntity.getWzfm(), verifyEntity.getWzfm(), false);
					}
					
					if (!StringUtils.isBlank(verifyEntity.getZfm())) {
						this.addRadioOption(verifyEntity.getZfm(), verifyEntity.getZfm(), false);
					} 
				} else {
					if (!StringUtils.isBlank(verifyEntity.getXfname())) {
						this.addRadioOption(verifyEntity.getXfname() + "(父亲)", verifyEntity.getXfname(), false);
					}

					if (!StringUtils.isBlank(verifyEntity.getXmname())) {
						this.addRadioOption(verifyEntity.getXmname() + "(母亲)", verifyEntity.getXmname(), false);
					}
				}
			} else {

				if (!StringUtils.isBlank(verifyEntity.getXfname())) {
					this.addRadioOption(verifyEntity.getXfname() + "(父亲)",verifyEntity.getXfname(), false);
				}

				if (!StringUtils.isBlank(verifyEntity.getXmname())) {
					this.addRadioOption(verifyEntity.getXmname() + "(母亲)",verifyEntity.getXmname(), false);
				}

			}
			// 选择第一个radioButton
			RadioButton firstRadio = (RadioButton) ownerGroup.getChildAt(0);
			// firstRadio is null when every name was blank; the holder fields on submitInfo then
			// stay as they arrived.
			if (firstRadio != null) {
				firstRadio.setChecked(true);
				//获取选择的产权所有人
				selectHolder(firstRadio);
			}
		}
	}

	/**
	 * 点击选择关键人  （父亲  母亲   祖父母）
	 */
	private void selectHolder(RadioButton radioButton) {
		// Guard for the case where showParentOptions had no verifyEntity or the intent lacked
		// submitInfo.
		if (verifyEntity  == null || submitInfo == null) {
			return;
		}
		
		// The tag is the bare name set by addRadioOption and is compared by string equality; if
		// two names are equal, the earlier branch wins, so a tag equal to getPfname() sets the
		// father relation and Pfidcard.
		String selectStr = radioButton.getTag().toString();
		Logger.d("fw", "selectStr="+selectStr);
		if (submitInfo.getIsCity().equals("1")) {
			if("1".equals(submitInfo.getHasParents())){
				if (selectStr.equals(verifyEntity.getPfname())) {
					submitInfo.setCommonHoldername(verifyEntity.getPfname());
					submitInfo.setCommonRelation(submitInfo.isRelation("father"));
					checkIdCard = verifyEntity.getPfidcard();
				} else if (selectStr.equals(verifyEntity.getPmname())) {
					submitInfo.setCommonHoldername(verifyEntity.getPmname());
					submitInfo.setCommonRelation(submitInfo.isRelation("mother"));
					checkIdCard = verifyEntity.getPmidcard();
				} else {
					// Holder name comes from the button text here; for the options that reach this
					// branch, text and tag are the same value.
					submitInfo.setCommonHoldername(radioButton.getText().toString());
					submitInfo.setCommonRelation(submitInfo.isRelation("grandparent"));//无法确定祖父还是外公
					checkIdCard = "";
				}
			}else{
				// In the X-prefixed branches a tag matching neither name changes nothing, keeping
				// the previous holder, relation and checkIdCard.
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

		Logger.d("fw", "info.getCommonHoldername()="+submitInfo.getCommonHoldername());
		Logger.d("fw", "info.getCommonRelation()="+submitInfo.getCommonRelation());
		
		Logger.d("fw", "checkidcard="+checkIdCard);
	}

	
	/**
	 * 添加RadionButton
	 * @param radioName 显示的文字
	 * @param selectTag  点击产权所有人
	 * @param isChecked 是否选中
	 */
	
	private void addRadioOption(String radioName,String selectTag,boolean isChecked) {
		// 创建RadioButton

		RadioButton radioButton = new RadioButton(this);
		float mScale = getResources().getDisplayMetrics().density;
		// 创建LayoutParams,设置宽高,并书写在RadioButton 上

		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.MATCH_PARENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		// 设置 margin
		layoutParams.setMargins(0, 20, 0,
				0);
		// 设置选中框样式
		radioButton.setButtonDrawable(R.drawable.radiocheck_selector);
		// 设置内边距
		radioButton.setPadding(10, 0, 0, 0);

		// The text is only displayed; selectHolder compares against the tag.
		radioButton.setText(radioName);
		radioButton.setTag(selectTag);
		// Every caller in this file passes false; showParentOptions checks the first option
		// afterwards.
		radioButton.setChecked(isChecked);
		radioButton.setTextSize(14);


		ownerGroup.addView(radioButton, layoutParams);
	}


	//点击删除照片
	@Override
	public void onItemDelete(int type, int position,String id) {
		// The position is stored now because the list entry is removed only when the delete reply
		// arrives as message 35; the type argument is not used.
		this.deleteIndex = position;
		this.deletePicture(id);
	}

	// Handler接受消息，处理请求返回数据
	@Override
	public boolean handleMessage(Message msg) {
		// msg.obj is cast to ApiResult for every message code, since all requests here post their
		// result through messageHandler.
		ApiResult verifyResult = (ApiResult) msg.obj;
		// Only code "0000" is processed; any other reply shows its message as a toast whatever the
		// request was.
		if ("0000".equals(verifyResult.getCode())) {
			String dataString = verifyResult.getData().toString();
			// A JSONException ends only the current case, e.g. a malformed area reply leaves the
			// spinner as it was.
			try {
				switch (msg.what) {
					case 16:
						JSONArray array = new JSONArray(dataString);
						// Arrays are one longer than the reply: slot 0 is the placeholder and item
						// i goes to i+1, so 3 areas give length 4 with names in slots 1 to 3.
						areaNames = new String[array.length()+1];
						areaCodes = new String[array.length()+1];
						areaNames[0] = "请选择所在区域";
						areaCodes[0] = "0";
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							areaNames[i+1] = object.getString("areaName");
							areaCodes[i+1] = object.getString("areaCode");
						}
						ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,R.layout.adapter_area, areaNames);
						areaSpinner.setAdapter(arrayAdapter);
						// Resets to the placeholder, so the user must pick again before the code
						// is non-empty.
						areaSpinner.setSelection(0);
						break;
					case 17:
						// Rebuilt on every area change, replacing the previous street list.
						JSONArray streetArray = new JSONArray(dataString);
						streetNames = new String[streetArray.length()+1];
						streetCodes = new String[streetArray.length()+1];
						streetNames[0] = "请选择所在街道";
						streetCodes[0] = "0";
						for (int i = 0; i < streetArray.length(); i++) {
							JSONObject object = streetArray.getJSONObject(i);
							streetNames[i+1] = object.getString("areaName");
							streetCodes[i+1] = object.getString("areaCode");
						}
						ArrayAdapter<String> streetArrayAdapter = new ArrayAdapter<String>(this,R.layout.adapter_area, streetNames);
						streetSpinner.setAdapter(streetArrayAdapter);
						streetSpinner.setSelection(0);
						break;
					case 19:
						// 校验返回数据为JSON格式
						new JSONObject(dataString);
						// Built from the pic fields, so they must still describe this upload when
						// its reply arrives.
						AttachFile data = new AttachFile();
						data.setFileName(picName);
						data.setRandomId(picId);
						data.setLocalpach(picPath);
						if (attachFiles == null) {
							attachFiles = new ArrayList<AttachFile>();
						}
						attachFiles.add(data);
						attachAdapter.notifyDataSetChanged();
						break;

					case 35:
						// Removes the entry whose position was stored by onItemDelete. Only
						// one pending delete position is tracked at a time.
						attachFiles.remove(deleteIndex);
						attachAdapter.notifyDataSetChanged();
						break;
					case 36:
						// Reply to sendFinishRequest; closes the screen.
						this.finish();
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			BaseToast.showToastNotRepeat(this, verifyResult.getMessage(), 2000);
		}
		// Returning false lets the Handler's own handleMessage run afterwards, which does nothing
		// for a plain Handler.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sends the finish request, which goes out only when photos exist, then
		// closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendFinishRequest(submitInfo.getId());
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nextstep:
				// Checks run in order and only the first failing one shows a toast.
				if (StringUtils.isBlank(areaCode.trim())) {
					BaseToast.showToastNotRepeat(this, "请选择所在区域...", 2000);
				}else if (StringUtils.isBlank(streetCode.trim())) {
					BaseToast.showToastNotRepeat(this, "请选择所在街道...", 2000);
				}else if(StringUtils.isBlank(addressText.getText().toString())){
					BaseToast.showToastNotRepeat(this, "请输入详细有效地址...", 2000);
				} else if (StringUtils.isBlank(licenceEdit.getText().toString())) {
					BaseToast.showToastNotRepeat(this, "请输入租赁许可证号...", 2000);
				} else if (attachFiles.size() == 0) {
					BaseToast.showToastNotRepeat(this, "请上传房屋租赁登记备案原件照片...", 2000);
				}else{
					// Codes and text are joined with no separator, e.g. area "A1", street "S2" and
					// text "x" give "A1S2x".
					fullAddress = areaCode + streetCode + addressText.getText().toString();
					
					submitInfo.setCommonAddress(fullAddress);

					Logger.d("fw", "addressStr===>" + fullAddress);
					// This screen is not finished, so returning from the next screen lands here
					// again.
					Intent nextIntent = new Intent(YouShengXiaoCheckOther_Step3Activity.this,YouShengXiaoSubmitActivity.class);
					Bundle data = new Bundle();
					data.putSerializable("xscinfo", verifyEntity);
					data.putSerializable("xscsubmitinfo", submitInfo);
					nextIntent.putExtras(data);
					startActivity(nextIntent);
				}
			
				break;
			case R.id.back_tv:
				// finish is called before the request is sent; its reply, if any, calls finish
				// again through message 36.
				this.finish();
				sendFinishRequest(submitInfo.getId());
				CommonUtils.hideKeyboard(this);
				break;
			case R.id.up_cqzpic_img:
				// Counts only photos whose upload succeeded; uploads still in flight are not
				// included.
				if (attachFiles.size() >= 10) {
					BaseToast.showToastNotRepeat(this, "最多只能上传10张图片...", 2000);
				} else {
					// The popup is created once and reused for later clicks.
					if (photoPopup == null) {
						photoPopup = new PhotoPopupWindow(this,new YouShengXiaoCheckOther_Step3Activity.PhotoChooserListener(),"update");
					}
					
					if (!photoPopup.isShowing()) {
						// 显示窗口
						View rootview = LayoutInflater.from(YouShengXiaoCheckOther_Step3Activity.this).inflate(R.layout.activity_xiao_sheng_chu_check_house_step1__no_parent, null);
						photoPopup.showAtLocation(rootview,Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
					}
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled capture or pick leaves the pic fields as they
		// were.
		if (resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = null;
			switch (requestCode) {
				// Request 1 is the camera launched by take_photo, which already set picId, picName
				// and picPath and asked the camera to write to picPath.
				case 1:
					photoPopup.dismiss();
					Logger.d("fw", "tmpPicPath==>" + picPath);
					Bitmap phtoto = imageHelper.decodeBitmap(picPath);
					String outputStr = ImageStore.bitmapToBase64(phtoto);
					uploadPicture(picId, verifyEntity, outputStr, picName);
					break;
				case 3:
					photoPopup.dismiss();
					// Request 3 is the gallery pick; the pic fields are set only after the bitmap
					// decodes, so a failed decode leaves the earlier values.
					String realPath = getPathFromIntent(data);
					Logger.d("fw", "picturePath = " + realPath);
					//记载本地图片，获取本地图片的bitmap
					bitmap = imageHelper.decodeBitmap(realPath);
					if (bitmap == null) {
						BaseToast.showToastNotRepeat(this, "请选择图片上传~", 2000);
					} else {
						picId = UUID.randomUUID().toString();
						// The name is the first 7 characters of the UUID plus ".jpg"; picPath is
						// the picked file itself, not a file under imageDir.
						picName = picId.substring(0, 7) + ".jpg";
						picPath = realPath;
						String result = ImageStore.bitmapToBase64(bitmap);// 将图片转化为base64
						uploadPicture(picId, verifyEntity, result, picName);
					}

					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取图片的路径
	 */
	private String getPathFromIntent(Intent data) {
		// Stays empty when the content query returns no cursor, no row or no DATA column.
		String picturePath = "";
		Uri selectedImage = data.getData();
		// content URIs are resolved through the MediaStore DATA column, with the cursor closed in
		// finally; other schemes use the URI path directly.
		if (selectedImage.getScheme().equals("content")) {
			String[] filePathColumn = {MediaStore.MediaColumns.DATA};
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						if (columnIndex >= 0) {
							picturePath = cursor.getString(columnIndex);
						}
					}
				} finally {
					cursor.close();
				}
			}
		} else {
			picturePath = selectedImage.getPath();
		}
		return picturePath;
	}

	// 上传相片到服务器
	private void uploadPicture(String oid, XiaoshengchuVerifyEntity verifyInfo, String baseStr, String _picName) {
		Logger.d("updatePicToWeb", "oid = " + oid);
		// Without a network only a toast is shown; the pic fields stay set and nothing is added.
		if (networkHelper.isNetworkAvailable()) {
			sendUploadRequest(oid, verifyInfo, baseStr, _picName);
		} else {
			BaseToast.showToastNotRepeat(this,"网络未连接，请先连接网络", 2000);
		}
	}

	/*
	 * 设置参数并上传相片
     */
	private void sendUploadRequest(String oid, XiaoshengchuVerifyEntity verifyInfo, String baseStr, String _picName) {
		// id is the client-generated picId; type "2" is also sent by sendFinishRequest.
		java.util.Map<String, String> map = new HashMap<String, String>();
		map.put("id", oid);
		map.put("studentId", verifyInfo.getStuid());
		map.put("materialBase64", baseStr);
		map.put("imageName", _picName);
		map.put("type","2");

		// The map goes through CommonUtils helpers into a RequestData whose Gson JSON becomes the
		// data field next to an empty key; the other request methods here build their bodies the
		// same way.
		List<java.util.Map<String, String>> paramList = CommonUtils.toSingleEntryMaps(map);
		RequestData request = CommonUtils.createRequestWithNewId("YSX002",new com.google.gson.Gson().toJson(paramList));
		java.util.Map<String, String> rdMap = new HashMap<String, String>();
		rdMap.put("key", "");
		rdMap.put("data", new com.google.gson.Gson().toJson(request));

		// 启动线程进行网络请求
		ServerRequest netThread = new ServerRequest(this, "", rdMap,messageHandler, 19, AppConstants.MODE_ONE, true, "正在上传图片...");
		netThread.startRequest();
	}

	// 删除相片
	private void deletePicture(String picID) {
		java.util.Map<String, String> map = new HashMap<String, String>();
		// The id handed over by the adapter's delete callback.
		map.put("id", picID);

		List<java.util.Map<String, String>> paramList = CommonUtils.toSingleEntryMaps(map);
		RequestData request = CommonUtils.createRequestWithNewId("YSX003",new com.google.gson.Gson().toJson(paramList));

		java.util.Map<String, String> rdMap = new HashMap<String, String>();
		rdMap.put("key", "");
		rdMap.put("data", new com.google.gson.Gson().toJson(request));
		// 启动线程进行网络请求
		ServerRequest netThread = new ServerRequest(this, "", rdMap, messageHandler, 35, AppConstants.MODE_ONE, true, "正在删除图片...");
		netThread.startRequest();
	}

	// 完成图片的操作
	private void sendFinishRequest(String stuId) {

		// Nothing is sent when no photo was uploaded, so the screen just closes; setStateFCZM("1")
		// is set only when photos exist.
		if (attachFiles.size() != 0) {
			submitInfo.setStateFCZM("1");
			java.util.Map<String, String> map = new HashMap<String, String>();
			map.put("studentId", stuId);
			map.put("type","2");

			List<java.util.Map<String, String>> paramList = CommonUtils.toSingleEntryMaps(map);
			RequestData request = CommonUtils.createRequestWithNewId("YSX013",new com.google.gson.Gson().toJson(paramList));

			java.util.Map<String, String> rdMap = new HashMap<String, String>();
			rdMap.put("key", "");
			rdMap.put("data", new com.google.gson.Gson().toJson(request));

			// 启动线程进行网络请求
			ServerRequest netThread = new ServerRequest(this, "", rdMap,messageHandler, 36, AppConstants.MODE_ONE, true, "正在删除图片...");
			netThread.startRequest();
		}

	}

	/**
	 * 获取区域列表方法
	 */
	final void requestAreaData(String parentAreaCode,int msgWhat) {

		// An empty code requests the top level; an area code requests the streets under it.
		java.util.Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("areaCode", parentAreaCode);
		
		List<java.util.Map<String , String>> paramList = CommonUtils.toSingleEntryMaps(dataMap);
		RequestData request = CommonUtils.createRequestWithNewId("M0361",new com.google.gson.Gson().toJson(paramList));

		Map<String, String> rdMap = new HashMap<String, String>();
		rdMap.put("key", "");
		rdMap.put("data", new com.google.gson.Gson().toJson(request));

		// 启动网络通讯线程
		ServerRequest thread = new ServerRequest(this, "", rdMap, messageHandler, msgWhat, AppConstants.MODE_ONE, false, "获取数据...");
		thread.startRequest();
	}
	
	
	/*
	 * 拍照或从相册选取照片的点击监听
	 */
	private class PhotoChooserListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Writes the outer activity's pic fields, which onActivityResult reads when the camera
			// returns.
			switch (v.getId()) {
				case R.id.take_photo:// 拍照
					// 确认sdcard是否可用
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						BaseToast.showToastNotRepeat(YouShengXiaoCheckOther_Step3Activity.this,"sd卡不可用，请重新安装sd卡", 2000);
						return;
					}
					// 创建照片缓存路径
					picId = UUID.randomUUID().toString();
					picName = picId.substring(0, 7) + ".jpg";
					picPath = imageDir + picId + ".jpg";
					// If the file cannot be created, the fields are cleared and no camera is
					// launched.
					if (!CommonUtils.createFileIfAbsent(picPath)) {
						picId = "";
						picName = "";
						picPath = "";
						BaseToast.showToastNotRepeat(YouShengXiaoCheckOther_Step3Activity.this,"拍照上传出错", 2000);
						return;
					}
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes its image to picPath; onActivityResult request 1 decodes
					// it from there.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picPath)));
					// 启动相机
					YouShengXiaoCheckOther_Step3Activity.this.startActivityForResult(intent, 1);
					break;

				case R.id.select_photo:// 选取照片
					// 确认sdcard是否可用
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						BaseToast.showToastNotRepeat(YouShengXiaoCheckOther_Step3Activity.this,"sd卡不可用，请重新安装sd卡", 2000);
						return;
					}
					Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
					pickIntent.setType("image/*");
					// Result arrives as request 3 in onActivityResult.
					startActivityForResult(pickIntent, 3);
					break;
			}
		}
	}

}
