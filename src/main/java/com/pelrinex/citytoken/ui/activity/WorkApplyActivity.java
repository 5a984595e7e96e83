/*
 * Runs the application form for one service: it fills the applicant fields from the logged-in
 * user, asks the server for the service's setup, and then shows delivery options, an optional
 * area, street and community picker, and one attachment slot per required material. Every server
 * call goes through ServerRequest with a message code, and the reply comes back to handleMessage,
 * which branches on that code. Attachment slots are filled from the camera, the gallery or a
 * certificate picker activity, and each added file is then recorded on the server by a further
 * request. selectedPosition and currentAttachment carry the chosen slot across the gap between
 * starting a picker or upload and handling its result. certificatesByZzKey holds the certificate
 * checks last sent to the server. Submitting checks the inputs, sends the form and opens the
 * result screen.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.entity.AttachFile;
import com.pelrinex.citytoken.entity.AttachmentEntity;
import com.pelrinex.citytoken.entity.OneCardCertificatesEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.adapter.AttachmentAdapter;
import com.pelrinex.citytoken.ui.activity.OneCardSolution.CertificatesActivity;
import com.pelrinex.citytoken.ui.widget.ListViewInScrollView;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkApplyActivity extends BaseCityActivity implements Handler.Callback,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		AttachmentAdapter.AttachmentActionListener {
	/**
	 * One fixed file on external storage. The camera writes here through EXTRA_OUTPUT, and result
	 * code 1 decodes from here, so each new photo overwrites the last one.
	 */
	private static final String APPLY_IMAGE_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separator
			+ ".citytoken"
			+ File.separator + "applyImg" + File.separator + "applyImage.jpg";
	/**
	 * Message codes given to ServerRequest; handleMessage finds them in the reply's what field.
	 * Certificate save and delete replies use the literal 38 instead.
	 */
	private static final int MSG_LOAD_APPLY_INFO = 2;
	private static final int MSG_LOAD_REGIONS = 3;
	private static final int MSG_LOAD_STREETS = 4;
	private static final int MSG_LOAD_COMMUNITIES = 5;
	private static final int MSG_SUBMIT_APPLY = 6;
	private static final int MSG_UPLOAD_PICTURE = 7;
	private static final int MSG_SAVE_ATTACHMENT = 8;

	/**
	 * No case in handleMessage matches this code, so a successful delete reply triggers no further
	 * action.
	 */
	private static final int MSG_DELETE_PICTURE = 9;

	@ViewInject(id = R.id.area_spinner)
	private Spinner areaSpinner;
	@ViewInject(id = R.id.street_spinner)
	private Spinner streetSpinner;
	@ViewInject(id = R.id.community_spinner)
	private Spinner communitySpinner;

	@ViewInject(id = R.id.attachment_list_view)
	private ListViewInScrollView attachmentListView;
	/**
	 * Wraps the same attachments list, so changes to that list appear after notifyDataSetChanged.
	 * It is replaced with a new adapter when a certificate is unchecked.
	 */
	private AttachmentAdapter attachmentAdapter;

	@ViewInject(id = R.id.commit_btn, listenerName = "onClick", methodName = "onClick")
	private View commitButton;

	private CommonUtils requestUtil;
	private PhotoPopupWindow attachmentPopup;
	private Handler handler;
	/**
	 * Taken from the "work_id" extra. It is sent as serviceId when loading, as oid when
	 * submitting, and as affairid in every attachment record.
	 */
	private String workId;
	/**
	 * Slot index set by onOpenFile, onNameClick and onTakePhotoClick. It is read again when the
	 * upload reply arrives, so it must still point at the same slot then.
	 */
	private int selectedPosition;
	/**
	 * "1" shows the delivery section. In that case the consignee name and address become required
	 * unless self pickup is checked.
	 */
	private String isSendEms;
	/**
	 * "11" makes submitApply send addrFlag "0"; any other value, including null, sends "1".
	 */
	private String serviceCategoryId;

	private String sendAddress;

	/**
	 * Parallel arrays that match the spinner positions one to one. areaPosition is the index of
	 * the current selection.
	 */
	private String[] areaNames;
	private String[] areaCodes;
	private int areaPosition;

	/**
	 * Stays null until a street reply arrives. Until then submitApply sends an empty streetCode.
	 */
	private String[] streetNames;
	private String[] streetCodes;
	private int streetPosition;

	/**
	 * Same pattern one level down. A null communityCodes also makes submitApply send an empty
	 * code.
	 */
	private String[] communityNames;
	private String[] communityCodes;
	private int communityPosition;

	private ImageStore imageUtil;

	/**
	 * A new random id for each activity instance. It is the submitted application's id and the
	 * aoid of every attachment record, which ties the two together.
	 */
	private String applyId;
	/**
	 * Set from st_oid. The area whose code equals this value is preselected when the area list
	 * arrives.
	 */
	private String areaOid = "";

	/**
	 * Set by onNameClick, onLookClick and onTakePhotoClick. The certificate picker result is
	 * applied to this slot.
	 */
	private AttachmentEntity currentAttachment;

	private LoadingDialog loadingDialog;

	@ViewInject(id = R.id.name_tv)
	private EditText nameEt;
	@ViewInject(id = R.id.identity_card_number_tv)
	private EditText idCardEt;
	@ViewInject(id = R.id.phone_number_tv)
	private EditText phoneEt;

	@ViewInject(id = R.id.get_way_layout)
	private LinearLayout deliveryLayout;
	@ViewInject(id = R.id.get_way_divider)
	private View deliveryDivider;
	@ViewInject(id = R.id.radio_self)
	private RadioButton selfPickupRadio;
	@ViewInject(id = R.id.pick_up_address_tv)
	private TextView pickUpAddressTv;
	@ViewInject(id = R.id.pick_up_address_divider)
	private View pickUpAddressDivider;
	@ViewInject(id = R.id.radio_ems)
	private RadioButton emsRadio;
	@ViewInject(id = R.id.consignee_name_layout)
	private LinearLayout consigneeNameLayout;
	@ViewInject(id = R.id.consignee_name_tv)
	private EditText consigneeNameEt;
	@ViewInject(id = R.id.consignee_name_divider)
	private View consigneeNameDivider;
	@ViewInject(id = R.id.consignee_address_layout)
	private LinearLayout consigneeAddressLayout;
	@ViewInject(id = R.id.consignee_address_tv)
	private EditText consigneeAddressEt;
	@ViewInject(id = R.id.consignee_address_divider)
	private View consigneeAddressDivider;

	@ViewInject(id = R.id.area_tv)
	private TextView areaTv;
	@ViewInject(id = R.id.spinner_layout)
	private LinearLayout spinnerLayout;

	/**
	 * Filled from the appAttList reply. Positions in this list are the positions the adapter
	 * callbacks report.
	 */
	private ArrayList<AttachmentEntity> attachments = new ArrayList<AttachmentEntity>();
	/**
	 * Starts false, so the delivery section stays hidden until the apply info reply asks for it.
	 */
	private boolean deliveryVisible = false;

	/**
	 * The list most recently returned by the certificate picker under "zjCode".
	 */
	private List<OneCardCertificatesEntity> certificates = new ArrayList<OneCardCertificatesEntity>();

	/**
	 * Maps a slot's zzKey to the certificate list whose checked flags match what was last sent to
	 * the server. It is passed back to the picker so the picker opens in that state, and compared
	 * with the next result to find changes. Slots that share a zzKey share one entry.
	 */
	private Map<String, List<OneCardCertificatesEntity>> certificatesByZzKey = new HashMap<String, List<OneCardCertificatesEntity>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_apply);

		Bundle bundle = getIntent().getExtras();
		// Requires the launching intent to carry the "work_id" extra.
		workId = bundle.getString("work_id");
		Logger.log("WorkApplyActivity", "mWorkId = " + workId);

		// The handler is built on the thread that runs onCreate, so every ServerRequest reply
		// reaches handleMessage on the UI thread.
		handler = new Handler(this);
		requestUtil = new CommonUtils(this);
		imageUtil = new ImageStore(this);

		nameEt.setText(app.getUserName());
		phoneEt.setText(app.getMobile());
		idCardEt.setText(app.getIdCard());

		loadingDialog = new LoadingDialog(this, "加载中");

		// deliveryVisible is false at this point, which hides the section and detaches the radio
		// listeners.
		setDeliverySectionVisible(deliveryVisible);

		attachmentAdapter = new AttachmentAdapter(this, attachments);
		attachmentAdapter.setListener(this);

		// The dialog stays up through the whole region cascade. It stops when st_oid is empty,
		// when the community list arrives, when an area has no streets, or when a reply fails.
		if (!loadingDialog.isLoading()) {
			loadingDialog.startLoading();
		}
		attachmentListView.setAdapter(attachmentAdapter);
		// An adapter with items selects its first entry and fires this listener. So each area
		// reply starts the street request, and each street reply starts the community request,
		// without any user input.
		areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				areaPosition = position;
				loadRegions(areaCodes[position], MSG_LOAD_STREETS);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		areaSpinner.setClickable(false);
		streetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				streetPosition = position;
				loadRegions(streetCodes[position], MSG_LOAD_COMMUNITIES);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Communities are the last level, so this listener only records the index that submitApply
		// reads.
		communitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				communityPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Created before the first request, so that uploads made afterwards carry the same aoid as
		// the final submission.
		applyId = UUID.randomUUID().toString();
		loadApplyInfo(workId);
	}

	/**
	 * Sends serviceId and the user's ID card number. The map goes through toSingleEntryMaps into a
	 * list, is wrapped in a RequestData carrying the business type, and is serialised as the
	 * "data" parameter. Every request method in this class builds its call the same way. The reply
	 * arrives as MSG_LOAD_APPLY_INFO.
	 */
	private void loadApplyInfo(String serviceId) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("serviceId", serviceId);
		data.put("idcard", app.getIdCard());
		List<Map<String, String>> models = CommonUtils.toSingleEntryMaps(data);
		String biztype = "L1021";
		RequestData request = CommonUtils.createRequestWithNewId(biztype,
				new Gson().toJson(models));
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("key", "");
		parms.put("data", new Gson().toJson(request));
		new ServerRequest(this, "", parms, handler, MSG_LOAD_APPLY_INFO,
				AppConstants.MODE_ONE, false, "获取数据...").execute();

	}

	/**
	 * One business type serves all three region levels. An empty code asks for the top level, and
	 * msgType decides which spinner the reply fills.
	 */
	private void loadRegions(String areaCode, int msgType) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("areaCode", areaCode);
		List<Map<String, String>> models = CommonUtils.toSingleEntryMaps(data);
		String biztype = "M0361";
		RequestData request = CommonUtils.createRequestWithNewId(biztype,
				new Gson().toJson(models));
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("key", "");
		parms.put("data", new Gson().toJson(request));
		new ServerRequest(this, "", parms, handler, msgType,
				AppConstants.MODE_ONE, false, "获取数据...").execute();
	}

	/**
	 * Reads the form at the moment of the call. The consignee name falls back to the applicant
	 * name when it is empty. emsFlag is "0" only when self pickup is checked. The reply opens the
	 * result screen.
	 */
	private void submitApply() {		
		Map<String, String> data = new HashMap<String, String>();
		data.put("id", applyId);
		data.put("userId", app.getLoginUserId());
		data.put("oid", workId);
		data.put("applyName", nameEt.getText().toString()
				.trim());
		data.put("applyAddr", consigneeAddressEt.getText()
				.toString().trim());
		data.put("applyCardType", "1");
		data.put("applyCardNo", idCardEt.getText()
				.toString().trim());
		String applyLinkName = consigneeNameEt.getText().toString().trim();
		data.put(
				"applyLinkName",
				TextUtils.isEmpty(applyLinkName) ? nameEt.getText().toString()
						.trim() : applyLinkName);
		data.put("applyLinkTel", phoneEt.getText()
				.toString().trim());
		data.put("emsFlag", (selfPickupRadio.isChecked() ? "0"
				: "1"));
		if ("11".equals(serviceCategoryId)) {
			data.put("addrFlag", "0");
		} else {
			data.put("addrFlag", "1");
		}
		// streetPosition and communityPosition index into the code arrays from the latest replies.
		// A null array is sent as an empty code.
		if (streetCodes != null) {
			data.put("streetCode", streetCodes[streetPosition]);

		} else {
			data.put("streetCode", "");

		}
		if (communityCodes != null) {
			data.put("communityCode",
					communityCodes[communityPosition]);
		} else {
			data.put("communityCode",
					"");
		}
		List<Map<String, String>> models = CommonUtils.toSingleEntryMaps(data);
		String biztype = "M0317";
		RequestData request = CommonUtils.createRequestWithNewId(biztype,
				new Gson().toJson(models));
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("key", "");
		parms.put("data", new Gson().toJson(request));
		new ServerRequest(this, "", parms, handler, MSG_SUBMIT_APPLY,
				AppConstants.MODE_ONE, true, "获取数据...").execute();
	}

	@Override
	public void onClick(View view) {
		// The checks run in order and stop at the first failure with its own toast. The phone
		// number must be exactly 11 characters, and the ID card number 15 or 18.
		if (view.getId() == R.id.commit_btn) {
			if (TextUtils.isEmpty(nameEt.getText().toString())) {
				BaseToast.showToastNotRepeat(this, "请输入申请人姓名", 2000);
			} else if (TextUtils.isEmpty(phoneEt.getText().toString())) {
				BaseToast.showToastNotRepeat(this, "请输入申请人手机号", 2000);
			} else if (TextUtils.isEmpty(idCardEt.getText().toString())) {
				BaseToast.showToastNotRepeat(this, "请输入申请人身份证", 2000);
			} else if (phoneEt.getText().toString().length() != 11) {
				BaseToast.showToastNotRepeat(this, "请输入正确的手机号", 2000);

			} else if (idCardEt.getText().toString().length() != 18
					&& idCardEt.getText().toString().length() != 15) {
				BaseToast.showToastNotRepeat(this, "请输入正确的身份证号", 2000);
			} else if ("1".equals(isSendEms) && !selfPickupRadio.isChecked()
					&& (TextUtils.isEmpty(consigneeAddressEt.getText().toString())
							|| (TextUtils.isEmpty(consigneeNameEt.getText().toString()))))
			{
				if (TextUtils.isEmpty(consigneeNameEt.getText().toString())) {
					BaseToast.showToastNotRepeat(this, "请输入收件人姓名", 2000);
				} else if (TextUtils.isEmpty(consigneeAddressEt.getText()
						.toString())) {
					BaseToast.showToastNotRepeat(this, "请输入收件地址", 2000);

				}
			} else if (attachments.size() > 0) {
				// every attachment needs at least one file before submitting
				boolean isAttach = true;
				for (int i = 0; i < attachments.size(); i++) {
					if (attachments.get(i).getFileList().size() == 0) {
						isAttach = false;
						BaseToast.showToastNotRepeat(this, "请添加所有附件!",
								2000);
						break;
					}
				}
				if (isAttach) {
					submitApply();
				}
			} else {
				submitApply();
			}
		}
	}

	/**
	 * Both radios report here. Checking EMS or unchecking self pickup shows the consignee fields,
	 * and the reverse hides them. So the two callbacks fired by one switch agree.
	 */
	@Override
	public void onCheckedChanged(CompoundButton radioButton, boolean switched) {
		switch (radioButton.getId()) {
		case R.id.radio_ems:
			if (switched) {
				setConsigneeFieldsVisible(true);
			} else {
				setConsigneeFieldsVisible(false);
			}
			break;
		case R.id.radio_self:
			if (switched) {
				setConsigneeFieldsVisible(false);
			} else {
				setConsigneeFieldsVisible(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The pickup address line and the consignee fields are always shown in opposite states.
	 */
	public void setConsigneeFieldsVisible(boolean visible) {

		if (visible) {
			pickUpAddressTv.setVisibility(View.GONE);
			pickUpAddressDivider.setVisibility(View.GONE);
			consigneeNameLayout.setVisibility(View.VISIBLE);
			consigneeNameDivider.setVisibility(View.VISIBLE);
			consigneeAddressLayout.setVisibility(View.VISIBLE);
			consigneeAddressDivider.setVisibility(View.VISIBLE);

		} else {
			pickUpAddressTv.setVisibility(View.VISIBLE);
			pickUpAddressDivider.setVisibility(View.VISIBLE);
			consigneeNameLayout.setVisibility(View.GONE);
			consigneeNameDivider.setVisibility(View.GONE);
			consigneeAddressLayout.setVisibility(View.GONE);
			consigneeAddressDivider.setVisibility(View.GONE);

		}

	}

	/**
	 * Only RESULT_OK results are handled. Codes 1 and 3 upload a photo to the slot at
	 * selectedPosition. Code 21 applies the certificate picker's choices to currentAttachment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The camera result ignores the returned intent, because the image was written to
			// APPLY_IMAGE_PATH.
			case 1:
				attachmentPopup.dismiss();
				Bitmap bitmap = imageUtil.decodeSampledBitmap(APPLY_IMAGE_PATH);

				uploadPictureIfOnline(
						attachments.get(selectedPosition).getId(),
						ImageStore.bitmapToBase64(bitmap));
				break;
			case 3:
				attachmentPopup.dismiss();
				// A null path, or a picture that fails to decode, shows a toast instead of
				// uploading.
				String picturePath = getPicturePath(data);
				Logger.log("WorkApplyActivity", "picturePath = " + picturePath);
				Bitmap photoBitmap = picturePath == null ? null : imageUtil
						.decodeSampledBitmap(picturePath);
				if (photoBitmap == null) {
					BaseToast.showToastNotRepeat(this, "请选择图片上传~", 2000);
				} else {
					uploadPictureIfOnline(attachments.get(selectedPosition)
							.getId(), ImageStore.bitmapToBase64(photoBitmap));
				}

				break;
			case 21:
				// For each returned certificate, a checked one replaces any file entry in the slot
				// with the same random id, so checking it again adds no duplicate. An unchecked
				// one removes its entry, and the adapter is rebuilt.
				certificates = (List<OneCardCertificatesEntity>) data
						.getSerializableExtra("zjCode");
				if (certificates == null) {
					return;
				}

				if (currentAttachment == null) {
					return;
				}
				Logger.log("fw", "zjzKey=" + currentAttachment.getZzKey());
				List<OneCardCertificatesEntity> zjCodesByAttachment = certificatesByZzKey.get(currentAttachment.getZzKey());
				// certificates whose checked state changed and must be synced with the server
				List<OneCardCertificatesEntity> zjIds = new ArrayList<OneCardCertificatesEntity>();
				for (OneCardCertificatesEntity zjId : certificates) {
					if (zjId.isChecked()) {
						AttachFile file = new AttachFile();

						file.setFileName(zjId.getContentName());
						file.setRandomId(zjId.getUuid());
						currentAttachment.setFileStatus("1");
						for (AttachFile c : currentAttachment.getFileList()) {
							if (c.getRandomId().equals(file.getRandomId())) {
								currentAttachment.getFileList().remove(c);
								break;
							}
						}
						currentAttachment.getFileList().add(file);

						
						attachmentAdapter.notifyDataSetChanged();

					} else {
						AttachFile file = new AttachFile();
						file.setRandomId(zjId.getUuid());
						for (AttachFile c : currentAttachment.getFileList()) {
							if (c.getRandomId().equals(file.getRandomId())) {
								currentAttachment.getFileList().remove(c);
								break;
							}
						}
						attachmentAdapter = new AttachmentAdapter(this,
								attachments);
						attachmentAdapter.setListener(this);
						attachmentListView.setAdapter(attachmentAdapter);
					}
					// Finds what to send to the server. With no stored list, every checked
					// certificate is new. Otherwise entries with the same code are compared, only
					// flipped flags count, and the stored flags are updated in place. Example:
					// stored A checked and B unchecked, picker returns A unchecked and B checked,
					// so both go into zjIds.
					if (zjCodesByAttachment == null) {
						if (zjId.isChecked()) {
							zjIds.add(zjId);
						}
					} else {
						for (OneCardCertificatesEntity oldzjId : zjCodesByAttachment) {
							if (oldzjId.getCode().equals(zjId.getCode())) {
								if (zjId.isChecked()
										&& !oldzjId.isChecked()) {
									zjIds.add(zjId);
									oldzjId.setChecked(true);
								} else if (!zjId.isChecked()
										&& oldzjId.isChecked()) {
									zjIds.add(zjId);
									oldzjId.setChecked(false);
								}
							}
						}
					}
				}

				// On the first visit the picker's list is stored as is. Later visits keep the
				// stored list whose flags were just updated.
				if (zjCodesByAttachment == null) {

					certificatesByZzKey.put(currentAttachment.getZzKey(),
							certificates);
				} else {
					certificatesByZzKey.put(currentAttachment.getZzKey(),
							zjCodesByAttachment);
				}

				Logger.log("fw", "zjIds.size()=" + zjIds.size());
				// Checked items are saved using the certificate uuid as the record id. Unchecked
				// items are deleted by that same uuid, which is also the random id of the local
				// file entry.
				if (zjIds.size() > 0) {
					for (OneCardCertificatesEntity item : zjIds) {
						if (item.isChecked()) {

							saveCertificateAttachment(item,
									currentAttachment);
						} else {
							deleteCertificateFile(item.getUuid());
						}
					}

				}
				break;
			default:
				break;
			}
		}
		// The super call runs for every result, including cancelled ones.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Any result code other than "0000" shows the server message. Empty or "null" data is ignored.
	 * A missing JSON key throws, which is printed, and the rest of that reply is skipped. Each of
	 * these three also ends the loading dialog.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		ApiResult apiResult = (ApiResult) msg.obj;
		if (!"0000".equals(apiResult.getResultCode())) {
			if (loadingDialog.isLoading()) {
				loadingDialog.stopLoading();
			}
			BaseToast.showToastNotRepeat(this, apiResult.getResultMessage(),
					2000);
		} else {
			JSONArray json;
			String jsonStr = apiResult.getResultData().toString();
			if (TextUtils.isEmpty(jsonStr) || "null".equals(jsonStr)) {
				if (loadingDialog.isLoading()) {
					loadingDialog.stopLoading();
				}
				return false;
			}
			try {
				switch (msg.what) {
				// The reply object supplies the category, the EMS flag, the pickup address, st_oid
				// and the attachment slots. Each of these reads throws if its key is missing.
				case MSG_LOAD_APPLY_INFO:
					JSONObject application = new JSONObject(jsonStr);
					serviceCategoryId = application
							.getString("serviceCatageId");
					isSendEms = application.getString("isSendEMS");
					if ("1".equals(isSendEms)) {
						setDeliverySectionVisible(true);
						sendAddress = application.getString("sendAddress");
						if (StringUtils.isBlank(sendAddress)) {
							pickUpAddressTv.setVisibility(View.VISIBLE);
							pickUpAddressTv.setText("取件地址: 暂无，请电话咨询办理机构");

						} else {
							pickUpAddressTv.setText("取件地址: " + sendAddress);
						}

					} else {
						setDeliverySectionVisible(false);
					}

					// A non-empty st_oid starts the region cascade from the top level and keeps
					// the dialog up. An empty one hides the pickers and ends the dialog here.
					if (!"".equals(application.getString("st_oid"))) {
						areaOid = application.getString("st_oid");
						areaTv.setVisibility(View.VISIBLE);
						spinnerLayout.setVisibility(View.VISIBLE);
						loadRegions("", MSG_LOAD_REGIONS);
					} else {
						if (loadingDialog.isLoading()) {
							loadingDialog.stopLoading();
						}
						spinnerLayout.setVisibility(View.GONE);
					}

					// Each slot starts with fileStatus "2" and isMe "1", and is appended to the
					// shared list the adapter shows.
					JSONArray attachmentArray = application.getJSONArray("appAttList");

					for (int i = 0; i < attachmentArray.length(); i++) {
						JSONObject jsonAttachment = attachmentArray.getJSONObject(i);
						AttachmentEntity attachmentEntity = new AttachmentEntity();
						attachmentEntity.setId(jsonAttachment.getString("id"));

						attachmentEntity.setAppAttId(jsonAttachment
								.getString("appAttId"));

						attachmentEntity.setName(jsonAttachment
								.getString("appAttName"));


						attachmentEntity.setIsMe("1");
						attachmentEntity.setZzKey(jsonAttachment
								.getString("zzKey"));
						attachmentEntity.setHasDzzz(jsonAttachment
								.getString("hasDzzz"));
						attachmentEntity.setFileStatus("2");
						attachments.add(attachmentEntity);
					}
					attachmentAdapter.notifyDataSetChanged();
					break;
				// Rebuilds the area arrays and spinner, then selects the area whose code equals
				// areaOid. Example: codes [a, b, c] with areaOid b selects index 1, whose
				// selection event loads the streets of b. With no match, the first area stays
				// selected.
				case MSG_LOAD_REGIONS:
					json = new JSONArray(jsonStr);
					areaNames = new String[json.length()];
					areaCodes = new String[json.length()];
					for (int i = 0; i < json.length(); i++) {
						JSONObject area = json.getJSONObject(i);
						areaNames[i] = area.getString("areaName");
						areaCodes[i] = area.getString("areaCode");

					}
					ArrayAdapter<String> areaAdapter = new ArrayAdapter<String>(
							this, R.layout.adapter_area, areaNames);
					areaSpinner.setAdapter(areaAdapter);
					for (int i = 0; i < areaCodes.length; i++) {
						if (areaCodes[i].equals(areaOid)) {
							areaSpinner.setSelection(i);
						}
					}
					break;
				case MSG_LOAD_STREETS:
					json = new JSONArray(jsonStr);
					streetNames = new String[json.length()];
					streetCodes = new String[json.length()];
					for (int i = 0; i < json.length(); i++) {
						JSONObject street = json.getJSONObject(i);
						streetNames[i] = street.getString("areaName");
						streetCodes[i] = street.getString("areaCode");
					}
					ArrayAdapter<String> streetAdapter = new ArrayAdapter<String>(
							this, R.layout.adapter_area, streetNames);
					streetSpinner.setAdapter(streetAdapter);
					// An empty street list raises no selection event, so no community request
					// follows, and the dialog has to end here.
					if (streetNames.length == 0 && loadingDialog.isLoading()) {
						loadingDialog.stopLoading();
					}
					break;
				case MSG_LOAD_COMMUNITIES:
					json = new JSONArray(jsonStr);
					communityNames = new String[json.length()];
					communityCodes = new String[json.length()];
					for (int i = 0; i < json.length(); i++) {
						JSONObject community = json.getJSONObject(i);
						communityNames[i] = community.getString("areaName");
						communityCodes[i] = community.getString("areaCode");
					}
					ArrayAdapter<String> communityAdapter = new ArrayAdapter<String>(
							this, R.layout.adapter_area, communityNames);
					communitySpinner.setAdapter(communityAdapter);
					// The community reply is the last step of the cascade, so the dialog ends
					// here.
					if (loadingDialog.isLoading()) {
						loadingDialog.stopLoading();
					}
					break;
				// Hands appState, serviceNo and checkTime to WorkResultActivity. It then finishes,
				// so Back does not return to the submitted form.
				case MSG_SUBMIT_APPLY:
					JSONObject obj = new JSONObject(jsonStr);
					String appState = obj
							.getString("appState");
					String serviceNo = obj
							.getString("serviceNo");
					String checkTime = obj
							.getString("checkTime");
					Intent intent = new Intent(this, WorkResultActivity.class);
					intent.putExtra("appState", appState);
					intent.putExtra("serviceNo", serviceNo);
					intent.putExtra("checkTime", checkTime);
					startActivity(intent);
					finish();
					break;
				// The server returns the stored file name. A new entry with a fresh random UUID is
				// added to the slot at selectedPosition. saveAttachment then records it, using
				// that UUID as the record id.
				case MSG_UPLOAD_PICTURE:
					JSONObject imageNameObject = new JSONObject(jsonStr);
					String imageName = imageNameObject.getString("name");
					AttachmentEntity attachment = attachments
							.get(selectedPosition);
					AttachFile attachFile = new AttachFile();
					attachFile.setFileName(imageName);
					attachFile.setRandomId(UUID.randomUUID().toString());

					attachment.getFileList().add(attachFile);
					attachment.setFileStatus("1");
					attachment.setFileList(attachment.getFileList());
					attachmentAdapter.notifyDataSetChanged();
					saveAttachment(imageName, attachment);
					break;
				case 38:
					// certificate attachment save/delete result
					if (!"0000".equals(apiResult.getResultCode())) {
						BaseToast.showToastNotRepeat(this,
								"信息获取失败...", 2000);

					}
					break;

				case MSG_SAVE_ATTACHMENT:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (loadingDialog.isLoading()) {
					loadingDialog.stopLoading();
				}
			}
		}

		return false;
	}

	/**
	 * Starts a gallery pick for this slot. currentAttachment is not changed here.
	 */
	@Override
	public void onOpenFile(int position) {
		selectedPosition = position;
		pickPhoto(null);
	}

	/**
	 * Shows the option popup for this slot. Its buttons are handled by PhotoOptionListener.
	 */
	@Override
	public void onNameClick(int position) {
		Logger.log("WorchangeOpenStatuskApplyActivity", "changeOpenStatus---position = " + position);
		selectedPosition = position;
		currentAttachment = attachments.get(position);
		showAttachmentMenu(currentAttachment);
	}

	/**
	 * Each time the window gains focus, focus moves to the submit button.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			commitButton.requestFocus();
			commitButton.requestFocusFromTouch();
		}
	}

	/**
	 * Clears the stored checked flag of the certificate whose uuid matches the chosen file's
	 * random id, so the next picker session shows it unchecked. Then it asks the server to delete
	 * the file by that id.
	 */
	@Override
	public void onFilesReordered(int choicePosition, int position) {
		Logger.log("fw", "choicePosition=" + choicePosition + "position="
				+ position);
		AttachmentEntity currentAttachmentEntity = attachments
				.get(choicePosition);

		List<OneCardCertificatesEntity> zjCodeperPostionList = certificatesByZzKey
				.get(currentAttachmentEntity.getZzKey());

		if (zjCodeperPostionList != null) {
			for (OneCardCertificatesEntity zjCodeperPostion : zjCodeperPostionList) {
				if (zjCodeperPostion.getUuid().equals(
						currentAttachmentEntity.getFileList().get(position)
								.getRandomId())) {
					if (zjCodeperPostion.isChecked()) {
						zjCodeperPostion.setChecked(false);
						break;
					}
				}
			}
		}
		deleteUploadedFile(attachments.get(choicePosition).getFileList()
				.get(position).getRandomId());
	}

	/**
	 * Opens the certificate picker for this slot.
	 */
	@Override
	public void onLookClick(int position) {

		currentAttachment = attachments.get(position);

		Logger.log("fw", "attachmentEntity.getAppAttName()="
				+ currentAttachment.getAppAttName());
		openCertificatePicker(null, "");
	}

	/**
	 * Both fields are set before the camera starts, because the result handler reads
	 * selectedPosition.
	 */
	@Override
	public void onTakePhotoClick(int position) {
		selectedPosition = position;
		currentAttachment = attachments.get(position);
		takePhoto(null);
	}

	/**
	 * Toggles between "2" and "1". Any other status becomes "2".
	 */
	@Override
	public void onStatusClick(int position) {
		AttachmentEntity attachmentEntity = attachments.get(position);

		if ("2".equals(attachmentEntity.getFileStatus())) {
			attachmentEntity.setFileStatus("1");
		} else {
			attachmentEntity.setFileStatus("2");
		}

		attachmentAdapter.notifyDataSetChanged();

	}

	/**
	 * Handles the buttons of the attachment popup. The two photo buttons repeat the storage checks
	 * of pickPhoto and takePhoto. The gallery button also requires APPLY_IMAGE_PATH to be
	 * creatable, even though its result is read from the returned URI.
	 */
	private class PhotoOptionListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.select_photo:
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					BaseToast.showToastNotRepeat(WorkApplyActivity.this,
							"sd卡不可用，请重新安装sd卡", 2000);
					return;
				}
				if (!CommonUtils.createFileIfAbsent(APPLY_IMAGE_PATH)) {
					BaseToast.showToastNotRepeat(WorkApplyActivity.this,
							"选择图片上传出错", 2000);
					return;
				}
				Intent selectPicIntent = new Intent(Intent.ACTION_PICK);
				selectPicIntent.setType("image/*");
				startActivityForResult(selectPicIntent, 3);
				break;
			case R.id.take_photo:
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					BaseToast.showToastNotRepeat(WorkApplyActivity.this,
							"sd卡不可用，请重新安装sd卡", 2000);
					return;
				}
				if (!CommonUtils.createFileIfAbsent(APPLY_IMAGE_PATH)) {
					BaseToast.showToastNotRepeat(WorkApplyActivity.this,
							"拍照上传出错", 2000);
					return;
				}
				Intent takePhotoIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(APPLY_IMAGE_PATH)));
				startActivityForResult(takePhotoIntent, 1);
				break;
			case R.id.yulan_photo:
				openCertificatePicker(null, "");
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Deletes the server record with this id. The reply comes back as MSG_DELETE_PICTURE.
	 */
	public void deleteUploadedFile(String uploadId) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("id", uploadId);
		List<Map<String, String>> models = CommonUtils.toSingleEntryMaps(data);
		String biztype = "M0571";
		RequestData request = CommonUtils.createRequestWithNewId(biztype,
				new Gson().toJson(models));
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("key", "");
		parms.put("data", new Gson().toJson(request));
		new ServerRequest(this, "", parms, handler, MSG_DELETE_PICTURE,
				AppConstants.MODE_ONE, false, "正在上传图片...").execute();
	}

	/**
	 * oid is the slot's id and the image travels as base64. The reply is MSG_UPLOAD_PICTURE, which
	 * adds the file locally and records it.
	 */
	private void uploadPicture(String oid, String imageBase64) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("oid", oid);
		data.put("materialBase64", imageBase64);
		List<Map<String, String>> models = CommonUtils.toSingleEntryMaps(data);
		String biztype = "M0362";
		RequestData request = CommonUtils.createRequestWithNewId(biztype,
				new Gson().toJson(models));
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("key", "");
		parms.put("data", new Gson().toJson(request));
		new ServerRequest(this, "", parms, handler, MSG_UPLOAD_PICTURE,
				AppConstants.MODE_ONE, true, "正在上传图片...").execute();
	}

	/**
	 * A content URI is resolved by querying the media DATA column, and the cursor is closed in
	 * finally. No row or no column gives null. Any other scheme returns the URI's path component
	 * as it is.
	 */
	private String getPicturePath(Intent data) {
		Uri source = data.getData();
		String picPath;
		if (source.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(source, proj, null,
					null, null);
			picPath = null;
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						int column = cursor.getColumnIndex(proj[0]);
						if (column >= 0) {
							picPath = cursor.getString(column);
						}
					}
				} finally {
					cursor.close();
				}
			}
		} else {
			picPath = source.getPath();
		}
		return picPath;
	}

	/**
	 * With no network the upload is dropped after a toast, and the photo is not kept for a later
	 * retry.
	 */
	private void uploadPictureIfOnline(String id, String imageBase64) {
		Logger.log("updatePicToWeb", "oid = " + id);
		if (requestUtil.isNetworkAvailable()) {
			uploadPicture(id, imageBase64);
		} else {
			BaseToast.showToastNotRepeat(WorkApplyActivity.this,
					"网络未连接，请先连接网络", 2000);
		}
	}

	/**
	 * The record id is the random id of the last entry in the slot at selectedPosition, which is
	 * the entry just added by the upload reply. attaname is the text after the last '/':
	 * "dir/x.jpg" gives "x.jpg". A name without '/' gives lastIndexOf -1, plus one is 0, so the
	 * whole name is kept.
	 */
	private void saveAttachment(String imageName, AttachmentEntity attachment) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Map<String, String> data = new HashMap<String, String>();
		data.put("id", attachments.get(selectedPosition)
				.getFileList().get(attachment.getFileList().size() - 1)
				.getRandomId());
		data.put("aoid", applyId);
		data.put("affairid", workId);
		data.put("moid", attachment.getId());

		data.put("smmaterialoid", attachment.getAppAttId());
		data.put("smmaterialname", attachment.getName());
		String fileName = imageName.substring((imageName.lastIndexOf("/")) + 1);
		data.put("attaname", fileName);
		data.put("attapath", imageName);
		data.put("attadesc", "");
		data.put("attauploaddate",
				format.format(new Date()).toString());
		data.put("attatype", "1");
		data.put("attauploadnum", "1");
		data.put("zzkey", "");
		data.put("isdelete", "0");
		List<Map<String, String>> models = CommonUtils.toSingleEntryMaps(data);
		String biztype = "M0570";
		RequestData request = CommonUtils.createRequestWithNewId(biztype,
				new Gson().toJson(models));
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("key", "");
		parms.put("data", new Gson().toJson(request));
		new ServerRequest(this, "", parms, handler, MSG_SAVE_ATTACHMENT,
				AppConstants.MODE_ONE, false, "正在上传图片...").execute();
	}

	/**
	 * Same record layout as saveAttachment, except that the id is the certificate uuid, attapath
	 * is empty and zzkey carries the certificate code. A null argument returns before any request
	 * is built.
	 */
	private void saveCertificateAttachment(
			OneCardCertificatesEntity oneCardCertificatesEntity,
			AttachmentEntity attachmentEntity) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (oneCardCertificatesEntity == null || attachmentEntity == null) {
			return;
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("id", oneCardCertificatesEntity.getUuid());
		data.put("aoid", applyId);
		data.put("affairid", workId);
		data.put("moid", attachmentEntity.getId());

		data.put("smmaterialoid",
				attachmentEntity.getAppAttId());
		data.put("smmaterialname",
				attachmentEntity.getName());

		data.put("attaname",
				oneCardCertificatesEntity.getContentName());
		data.put("attapath", "");
		data.put("attadesc", "");
		data.put("attauploaddate",
				format.format(new Date()).toString());
		data.put("attatype", "1");
		data.put("attauploadnum", "1");
		data.put("zzkey", oneCardCertificatesEntity.getCode());
		data.put("isdelete", "0");
		List<Map<String, String>> models = CommonUtils.toSingleEntryMaps(data);
		String biztype = "M0570";
		RequestData request = CommonUtils.createRequestWithNewId(biztype,
				new Gson().toJson(models));
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("key", "");
		parms.put("data", new Gson().toJson(request));
		new ServerRequest(this, "", parms, handler, 38,
				AppConstants.MODE_ONE, true, "处理附件信息...").execute();

	}

	/**
	 * Shares the delete business type with deleteUploadedFile, but its reply comes back under 38.
	 */
	public void deleteCertificateFile(String uuid) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("id", uuid);
		List<Map<String, String>> models = CommonUtils.toSingleEntryMaps(data);
		String biztype = "M0571";
		RequestData request = CommonUtils.createRequestWithNewId(biztype,
				new Gson().toJson(models));
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("key", "");
		parms.put("data", new Gson().toJson(request));
		new ServerRequest(this, "", parms, handler, 38,
				AppConstants.MODE_ONE, true, "处理附件信息...").execute();
	}

	/**
	 * Creates the popup on first use so there is one to dismiss, and returns when no slot is
	 * chosen. On a slot's first visit the map has no entry, so "zjCode" is null. The picker's
	 * result returns with code 21.
	 */
	private void openCertificatePicker(Intent data, String picturePath) {
		if (attachmentPopup == null) {
			attachmentPopup = new PhotoPopupWindow(this,
					new PhotoOptionListener(), "onecard");

		}
		attachmentPopup.dismiss();
		if (currentAttachment == null) {
			return;
		}
		Logger.log("fw", "attachmentEntity.getZzKey()="
				+ currentAttachment.getZzKey());
		List<OneCardCertificatesEntity> zjCodesByAttachment = certificatesByZzKey
				.get(currentAttachment.getZzKey());

		Intent certificatesIntent = new Intent(WorkApplyActivity.this,
				CertificatesActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("zjCode", (Serializable) zjCodesByAttachment);
		bundle.putString("isOneself", currentAttachment.getIsMe());
		bundle.putString("zjzKey", currentAttachment.getZzKey());
		certificatesIntent.putExtras(bundle);
		startActivityForResult(certificatesIntent, 21);
	}

	/**
	 * Stops with a toast when storage is not mounted or APPLY_IMAGE_PATH cannot be created.
	 * Otherwise the camera writes the full image to that file and returns code 1.
	 */
	private void takePhoto(Intent data) {
		if (attachmentPopup == null) {
			attachmentPopup = new PhotoPopupWindow(this,
					new PhotoOptionListener(), "onecard");

		}
		attachmentPopup.dismiss();
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			BaseToast.showToastNotRepeat(WorkApplyActivity.this,
					"sd卡不可用，请重新安装sd卡", 2000);
			return;
		}
		if (!CommonUtils.createFileIfAbsent(APPLY_IMAGE_PATH)) {
			BaseToast.showToastNotRepeat(WorkApplyActivity.this, "拍照上传出错",
					2000);
			return;
		}
		Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(APPLY_IMAGE_PATH)));
		startActivityForResult(takePhotoIntent, 1);
	}

	/**
	 * Only checks that storage is mounted. The picked image comes back under code 3.
	 */
	private void pickPhoto(Intent data) {

		if (attachmentPopup == null) {
			attachmentPopup = new PhotoPopupWindow(this,
					new PhotoOptionListener(), "onecard");

		}
		attachmentPopup.dismiss();

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			BaseToast.showToastNotRepeat(WorkApplyActivity.this,
					"sd卡不可用，请重新安装sd卡", 2000);
			return;
		}

		Intent selectPicIntent = new Intent(Intent.ACTION_PICK);
		selectPicIntent.setType("image/*");
		startActivityForResult(selectPicIntent, 3);
	}

	/**
	 * Gives the popup the slot's hasDzzz value before showing it. The popup is shown only if it is
	 * not already visible.
	 */
	private void showAttachmentMenu(AttachmentEntity entity) {
		if (attachmentPopup == null) {
			attachmentPopup = new PhotoPopupWindow(this,
					new PhotoOptionListener(), "onecard");

		}
		if (entity == null) {
			return;
		}

		attachmentPopup.setHasDzzz(entity.getHasDzzz());

		if (!attachmentPopup.isShowing()) {
			View parent = LayoutInflater.from(this).inflate(
					R.layout.activity_work_apply, null);
			attachmentPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * When shown, self pickup is the default and the consignee fields are hidden. The listeners
	 * are attached before setChecked, so the checked changes reach onCheckedChanged. When hidden,
	 * the listeners are removed, so radio changes no longer toggle the fields.
	 */
	private void setDeliverySectionVisible(boolean visible) {
		if (visible) {
			deliveryLayout.setVisibility(View.VISIBLE);
			deliveryDivider.setVisibility(View.VISIBLE);

			pickUpAddressTv.setVisibility(View.VISIBLE);
			pickUpAddressDivider.setVisibility(View.VISIBLE);

			consigneeNameLayout.setVisibility(View.GONE);
			consigneeNameDivider.setVisibility(View.GONE);
			consigneeAddressLayout.setVisibility(View.GONE);
			consigneeAddressDivider.setVisibility(View.GONE);

			selfPickupRadio.setOnCheckedChangeListener(this);
			emsRadio.setOnCheckedChangeListener(this);
			selfPickupRadio.setChecked(true);
			emsRadio.setChecked(false);
		} else {
			deliveryLayout.setVisibility(View.GONE);
			deliveryDivider.setVisibility(View.GONE);

			pickUpAddressTv.setVisibility(View.GONE);
			pickUpAddressDivider.setVisibility(View.GONE);

			consigneeNameLayout.setVisibility(View.GONE);
			consigneeNameDivider.setVisibility(View.GONE);
			consigneeAddressLayout.setVisibility(View.GONE);
			consigneeAddressDivider.setVisibility(View.GONE);

			selfPickupRadio.setOnCheckedChangeListener(null);
			emsRadio.setOnCheckedChangeListener(null);
		}

	}
}
