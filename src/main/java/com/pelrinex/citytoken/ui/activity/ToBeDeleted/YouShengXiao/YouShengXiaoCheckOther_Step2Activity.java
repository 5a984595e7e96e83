/*
 * Runs the second step of a form. It shows the applicant taken from the intent, offers radio
 * buttons for choosing which relative is the holder, and fills district and street spinners from
 * the server. onCreate reads the two serialized extras, fills the person panel, builds the owner
 * options (checking the first one) and asks for districts. Picking a district clears the streets
 * and asks for that district's streets, and handleMessage turns each JSON reply into parallel name
 * and code arrays. The owner choice writes the holder name and relation into info. The next button
 * checks district, street and address, stores the combined address in info and forwards both
 * entities to XiaoShengChuCheckHouseStep3Activity.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted.YouShengXiao;

import android.widget.AdapterView;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseActivity;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.entity.JuzhuzhengEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.XiaoShengChuInfo;
import com.pelrinex.citytoken.entity.XiaoshengchuVerifyEntity;
import com.pelrinex.citytoken.ui.activity.ToBeDeleted.XiaoShengChu.XiaoShengChuCheckHouseStep3Activity;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that the Handler built in onCreate sends every ServerRequest
 * reply to handleMessage below.
 */
public class YouShengXiaoCheckOther_Step2Activity extends BaseActivity implements Handler.Callback, View.OnClickListener {

	/**
	 * The injection binds clicks on this button, and on the back text below, to onClick.
	 */
	@ViewInject(id = R.id.nextstep, methodName = "onClick", listenerName = "onClick")
	public Button nextStepButton;
	@ViewInject(id = R.id.back_tv, methodName = "onClick", listenerName = "onClick")
	public TextView backTextView;
	@ViewInject(id = R.id.radioGroup_owner)
	private RadioGroup ownerRadioGroup;
	@ViewInject(id = R.id.rl_base_name)
	private RelativeLayout nameLayout;
	@ViewInject(id = R.id.txt_xsc_name)
	private TextView nameTextView;//姓名
	@ViewInject(id = R.id.rl_base_identitycard)
	private RelativeLayout identityCardLayout;
	@ViewInject(id = R.id.txt_xsc_identitycard)
	private TextView identityCardTextView;//身份证号
	@ViewInject(id = R.id.txt_cqsyr_value)
	private TextView propertyOwnerTextView;//XXX所有人
	@ViewInject(id = R.id.consignee_address_tv)
	private TextView addressTextView;
	@ViewInject(id = R.id.ll_houseinfo)
	private LinearLayout houseInfoLayout;
	@ViewInject(id = R.id.spinner_layout)
	private LinearLayout spinnerLayout;
	@ViewInject(id = R.id.area_spinner)
	private Spinner areaSpinner; // 所在区域
	@ViewInject(id = R.id.street_spinner)
	Spinner streetSpinner; // 所在街道
	/**
	 * Both entities arrive as intent extras and are passed on unchanged (verifyEntity) or updated
	 * (info) to the next step.
	 */
	private XiaoshengchuVerifyEntity verifyEntity;
	private XiaoShengChuInfo info;
	private ArrayList<JuzhuzhengEntity> householdEntities;
	private Handler handler;
	/**
	 * areaNames and areaCodes run in parallel, and index 0 holds the placeholder, so a spinner
	 * position is used directly as the array index.
	 */
	String[] areaNames; // 所在区域
	String[] areaCodes;
	int selectedAreaIndex;
	String[] streetNames; // 所在街道
	String[] streetCodes;
	int selectedStreetIndex;
	String checkIdCard;
	private String selectedOwnerName = "";
	private Gson gson = new Gson();
	private String address = "";
	/**
	 * selectedArea and selectedStreet stay empty until a non-placeholder item is chosen, and
	 * onClick relies on that to reject the form.
	 */
	String selectedArea = "";
	String selectedStreet = "";
	private String ownerTypeLabel = "";

	// Lets the owner radio group listener reach the private selection handler
	static void selectOwner(YouShengXiaoCheckOther_Step2Activity activity, RadioButton button) {
		activity.onOwnerSelected(button);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_you_sheng_xiao_check_other__step2);
		app.addActivity(this);
		handler = new Handler(this);
		// Falls back to a fixed label when the caller passes no usable selectStr, so
		// showPersonInfo always has a label to show.
		ownerTypeLabel = StringUtils.isBlank(getIntent().getStringExtra("selectStr")) ? "产权所有人" : getIntent().getStringExtra("selectStr");
		verifyEntity = (XiaoshengchuVerifyEntity) getIntent().getSerializableExtra("xscinfo");
		info = (XiaoShengChuInfo) getIntent().getSerializableExtra("xscsubmitinfo");
		// Must run after ownerTypeLabel is set, because two of its branches build the owner text
		// from that label.
		showPersonInfo(info);
		// The listener is attached before the options are built, so checking the first button can
		// fire it, and onOwnerSelected may run twice with the same result.
		ownerRadioGroup.setOnCheckedChangeListener(new OwnerCheckedListener(this));
		populateOwnerOptions(verifyEntity);
		// 初始化所在区域
		loadSubAreas("", 16);
		areaSpinner.setOnItemSelectedListener(new AreaSelectedListener(this));
		streetSpinner.setOnItemSelectedListener(new StreetSelectedListener(this));
	}

	private void showPersonInfo(XiaoShengChuInfo personInfo) {
		nameTextView.setText(personInfo.getName());
		identityCardTextView.setText(personInfo.getIdcard());
		if (StringUtils.isBlank(personInfo.getIdcard())) {
			identityCardLayout.setVisibility(View.GONE);
		} else {
			identityCardLayout.setVisibility(View.VISIBLE);
		}
		// Expects a non-null type code. "0" shows the house block with the label plus 所有人, "1"
		// shows it with a fixed text, and any other value hides the block and shows the bare
		// label.
		if (personInfo.getOtheType().equals("0")) {
			houseInfoLayout.setVisibility(View.VISIBLE);
			propertyOwnerTextView.setText(ownerTypeLabel + "所有人");
		} else if (personInfo.getOtheType().equals("1")) {
			houseInfoLayout.setVisibility(View.VISIBLE);
			propertyOwnerTextView.setText("住房产权所有人");
		} else {
			houseInfoLayout.setVisibility(View.GONE);
			propertyOwnerTextView.setText(ownerTypeLabel);
		}
	}

	private void populateOwnerOptions(XiaoshengchuVerifyEntity entity) {
		ownerRadioGroup.removeAllViews();
		if (entity != null) {
			// For city applicants with HasParents "1", up to four options come from the P and
			// extra fields. Every other case offers only the X father and mother names. Blank
			// names are skipped.
			if (info.getIsCity().equals("1")) {
				if ("1".equals(info.getHasParents())) {
					if (!StringUtils.isBlank(entity.getPfname())) {
						// The tag is the bare name without the suffix, and onOwnerSelected
						// compares it against the entity's names.
						addOwnerOption(entity.getPfname() + "(父亲)", entity.getPfname(), false);
					}
					if (!StringUtils.isBlank(entity.getPmname())) {
						addOwnerOption(entity.getPmname() + "(母亲)", entity.getPmname(), false);
					}
					if (!StringUtils.isBlank(entity.getWzfm())) {
						// These two options match neither parent name, so onOwnerSelected records
						// them through its grandparent branch.
						addOwnerOption(entity.getWzfm(), entity.getWzfm(), false);
					}
					if (!StringUtils.isBlank(entity.getZfm())) {
						addOwnerOption(entity.getZfm(), entity.getZfm(), false);
					}

				} else {
					if (!StringUtils.isBlank(entity.getXfname())) {
						addOwnerOption(entity.getXfname() + "(父亲)", entity.getXfname(), false);
					}
					if (!StringUtils.isBlank(entity.getXmname())) {
						addOwnerOption(entity.getXmname() + "(母亲)", entity.getXmname(), false);
					}
				}
			} else {
				if (!StringUtils.isBlank(entity.getXfname())) {
					addOwnerOption(entity.getXfname() + "(父亲)", entity.getXfname(), false);
				}
				if (!StringUtils.isBlank(entity.getXmname())) {
					addOwnerOption(entity.getXmname() + "(母亲)", entity.getXmname(), false);
				}
			}

			// getChildAt(0) is null when every name was blank; then nothing is checked and info
			// keeps its previous holder.
			RadioButton firstRadioButton = (RadioButton) ownerRadioGroup.getChildAt(0);
			if (firstRadioButton != null) {
				firstRadioButton.setChecked(true);
				onOwnerSelected(firstRadioButton);
			}
		}
	}

	/**
	 * Matches the chosen button's tag against the same name fields that populateOwnerOptions used
	 * and sets holder, relation and checkIdCard. The father is tested first, so if both parents
	 * share a name the father wins.
	 */
	private void onOwnerSelected(RadioButton currentRadioButton) {
		if (verifyEntity != null && info != null) {
			String selectStr = currentRadioButton.getTag().toString();
			Logger.d("fw", "selectStr=" + selectStr);
			if (info.getIsCity().equals("1")) {
				if ("1".equals(info.getHasParents())) {

					if (selectStr.equals(verifyEntity.getPfname())) {
						info.setCommonHoldername(verifyEntity.getPfname());
						info.setCommonRelation(info.isRelation("father"));
						checkIdCard = verifyEntity.getPfidcard();
					} else if (selectStr.equals(verifyEntity.getPmname())) {
						info.setCommonHoldername(verifyEntity.getPmname());
						info.setCommonRelation(info.isRelation("mother"));
						checkIdCard = verifyEntity.getPmidcard();
					} else {
						// Uses the button text, which for these options equals the tag because
						// addOwnerOption got the same string for both.
						info.setCommonHoldername(currentRadioButton.getText().toString());
						info.setCommonRelation(info.isRelation("grandparent"));
						checkIdCard = "";
					}
				} else {

					// In this branch and the non-city one, a tag matching neither name leaves info
					// and checkIdCard unchanged.
					if (selectStr.equals(verifyEntity.getXfname())) {
						info.setCommonHoldername(verifyEntity.getXfname());
						info.setCommonRelation(info.isRelation("father"));
						checkIdCard = verifyEntity.getXfidcard();
					} else if (selectStr.equals(verifyEntity.getXmname())) {
						info.setCommonHoldername(verifyEntity.getXmname());
						info.setCommonRelation(info.isRelation("mother"));
						checkIdCard = verifyEntity.getXmidcard();
					}
				}
			} else {

				if (selectStr.equals(verifyEntity.getXfname())) {
					info.setCommonHoldername(verifyEntity.getXfname());
					info.setCommonRelation(info.isRelation("father"));
					checkIdCard = verifyEntity.getXfidcard();
				} else if (selectStr.equals(verifyEntity.getXmname())) {
					info.setCommonHoldername(verifyEntity.getXmname());
					info.setCommonRelation(info.isRelation("mother"));
					checkIdCard = verifyEntity.getXmidcard();
				}
			}
			Logger.d("fw", "info.getCommonHoldername()=" + info.getCommonHoldername());
			Logger.d("fw", "info.getCommonRelation()=" + info.getCommonRelation());
			Logger.d("fw", "checkidcard=" + checkIdCard);
		}

	}

	/**
	 * Margins and padding are raw pixel values. The caller decides the initial checked state, and
	 * populateOwnerOptions always passes false.
	 */
	private void addOwnerOption(String text, String tag, boolean checked) {
		RadioButton radioButton = new RadioButton(this);
		float density = getResources().getDisplayMetrics().density;
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 20, 0, 0);
		radioButton.setButtonDrawable(R.drawable.radiocheck_selector);
		radioButton.setPadding(10, 0, 0, 0);
		radioButton.setText(text);
		radioButton.setTag(tag);
		radioButton.setChecked(checked);
		radioButton.setTextSize(14);
		ownerRadioGroup.addView(radioButton, params);
	}

	/**
	 * 所在区域街道
	 * 
	 * @param areaCode
	 *            上级区域编码
	 * @param action
	 *            16 区, 17 街道
	 */
	final void loadSubAreas(String areaCode, int action) {
		// action is passed to ServerRequest and becomes msg.what of the reply, which is how
		// handleMessage tells districts from streets.
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("areaCode", areaCode);

		// The single areaCode parameter is reshaped into a list of one-entry maps and serialized
		// as JSON into the request payload.
		List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(paramsMap);
		RequestData data = CommonUtils.createRequestWithNewId("M0361", new Gson().toJson(list));

		Map<String, String> map = new HashMap<String, String>();
		map.put("key", "");
		map.put("data", new Gson().toJson(data));
		// ServerRequest delivers its result to handler with what set to action.
		new ServerRequest(this, "", map, handler, action, AppConstants.MODE_ONE, false, "获取数据...").start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message on this handler is expected to carry an ApiResult.
		final ApiResult obj = (ApiResult) msg.obj;
		// Only code "0000" is parsed. Any other code shows the server's message as a toast and
		// leaves both spinners as they are.
		if ("0000".equals(obj.getCode())) {
			String result = obj.getData().toString();
			// A success with empty data or the literal text "null" is dropped silently.
			if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
				try {
					switch (msg.what) {
					case 16:
					{
						// 所在区域
						JSONArray dataArrays = new JSONArray(result);
						// Example: three districts give arrays of length 4; position 2 then reads
						// areaCodes[2], the second JSON entry.
						areaNames = new String[dataArrays.length() + 1];
						areaCodes = new String[dataArrays.length() + 1];
						areaNames[0] = "请选择所在区域";
						areaCodes[0] = "0";
						for (int i = 0; i < dataArrays.length(); i++) {
							JSONObject jsonObject = dataArrays.getJSONObject(i);
							areaNames[i + 1] = jsonObject.getString("areaName");
							areaCodes[i + 1] = jsonObject.getString("areaCode");
						}
						// The adapter is built only after the loop, so a JSONException part-way
						// leaves the previous adapter in place.
						ArrayAdapter<String> areaAdapter = new ArrayAdapter<String>(YouShengXiaoCheckOther_Step2Activity.this, R.layout.adapter_area, areaNames);
						areaSpinner.setAdapter(areaAdapter);
						// Setting the adapter makes the spinner report position 0, which clears
						// selectedArea and the street spinner.
						areaSpinner.setSelection(0);
					}
						break;
					case 17:
					{
						// 所在街道
						JSONArray dataArrays = new JSONArray(result);
						streetNames = new String[dataArrays.length() + 1];
						streetCodes = new String[dataArrays.length() + 1];
						streetNames[0] = "请选择所在街道";
						streetCodes[0] = "0";
						for (int i = 0; i < dataArrays.length(); i++) {
							JSONObject jsonObject = dataArrays.getJSONObject(i);
							streetNames[i + 1] = jsonObject.getString("areaName");
							streetCodes[i + 1] = jsonObject.getString("areaCode");
						}
						ArrayAdapter<String> streetAdapter = new ArrayAdapter<String>(YouShengXiaoCheckOther_Step2Activity.this, R.layout.adapter_area, streetNames);
						streetSpinner.setAdapter(streetAdapter);
						streetSpinner.setSelection(0);
					}
						break;
					// Opens the next step without any extras, unlike the path through onClick.
					case 18: {
						Intent intent = new Intent(this, XiaoShengChuCheckHouseStep3Activity.class);
						startActivity(intent);
					}
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			BaseToast.showToastNotRepeat(this, obj.getMessage(), 2000);
		}
		// Returning false lets the Handler's own handleMessage run after this one.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextstep: {
			// Checks run in the order district, street, address, so only the first missing item is
			// reported.
			if (StringUtils.isBlank(selectedArea.trim())) {
				BaseToast.showToastNotRepeat(this, "请选择所在区域...", 2000);
				return;
			}
			if (StringUtils.isBlank(selectedStreet.trim())) {
				BaseToast.showToastNotRepeat(this, "请选择所在街道...", 2000);
				return;
			}
			if (StringUtils.isBlank(addressTextView.getText().toString())) {
				BaseToast.showToastNotRepeat(this, "请输入详细有效地址...", 2000);
				return;
			}
			// Example: district "A", street "B" and text "C" give "ABC", with no separator between
			// the parts.
			address = selectedArea + selectedStreet + addressTextView.getText().toString();
			info.setCommonAddress(address);
			Logger.d("fw", "addressStr===>" + address);

			Intent intent = new Intent(this, XiaoShengChuCheckHouseStep3Activity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("xscinfo", verifyEntity);
			bundle.putSerializable("xscsubmitinfo", info);
			intent.putExtras(bundle);
			// This activity is not finished, so pressing back on the next screen returns here with
			// the same state.
			startActivity(intent);
		}
			break;
		case R.id.back_tv:
			finish();
			// The exit transition is applied after finish so the closing animation replaces the
			// default one.
			CommonUtils.exitTransition(this);
			break;
		}
	}

	/**
	 * The activity argument is ignored; the inner class reaches onOwnerSelected through its
	 * enclosing instance.
	 */
	private class OwnerCheckedListener implements RadioGroup.OnCheckedChangeListener {
		OwnerCheckedListener(YouShengXiaoCheckOther_Step2Activity activity) {
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Resolves the checked id back to the RadioButton so onOwnerSelected can read its tag.
			onOwnerSelected((RadioButton) group.findViewById(checkedId));
		}
	}

	private class AreaSelectedListener implements AdapterView.OnItemSelectedListener {
		AreaSelectedListener(YouShengXiaoCheckOther_Step2Activity activity) {
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			selectedAreaIndex = position;
			// Position 0 is the placeholder and maps to an empty string, which marks the district
			// as unchosen.
			selectedArea = position == 0 ? "" : areaNames[position];
			selectedStreetIndex = 0;
			selectedStreet = "";
			// Clears the streets and the chosen street on every district change, so no street from
			// an earlier district can stay selected. A new list is requested with action 17 only
			// for a real district.
			streetSpinner.setAdapter(null);
			if (position != 0) {
				loadSubAreas(areaCodes[position], 17);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private class StreetSelectedListener implements AdapterView.OnItemSelectedListener {
		StreetSelectedListener(YouShengXiaoCheckOther_Step2Activity activity) {
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			selectedStreetIndex = position;
			// Position 0 again maps to empty, so the street check in onClick fails until a real
			// street is picked.
			selectedStreet = position == 0 ? "" : streetNames[position];
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
