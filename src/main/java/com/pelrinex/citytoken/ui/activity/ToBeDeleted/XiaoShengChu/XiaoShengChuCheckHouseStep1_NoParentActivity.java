/*
 * Handles a student whose parent data is missing: it shows the student and parent details,
 * collects a household address and uploads between one and ten proof images, then continues to
 * XiaoShengChuCheckHouseStep1Activity. Images come from the camera (request 1) or the gallery
 * (request 3) through a PhotoPopupWindow. onActivityResult decodes each image, base64-encodes it
 * and posts it with ServerRequest, and the reply reaches handleMessage through the Handler
 * callback. The pending image's id, name and path sit in fields from the moment it is picked until
 * the reply arrives, and are saved with the instance state. The attachment list changes only after
 * the server returns success.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted.XiaoShengChu;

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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseActivity;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.dao.XiaoShengChuDao;
import com.pelrinex.citytoken.entity.AttachFile;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.XiaoShengChuInfo;
import com.pelrinex.citytoken.entity.XiaoshengchuVerifyEntity;
import com.pelrinex.citytoken.ui.adapter.AttachAdapter;
import com.pelrinex.citytoken.ui.widget.ListViewInScrollView;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生家长缺失
 * 
 */
public class XiaoShengChuCheckHouseStep1_NoParentActivity extends BaseActivity implements Handler.Callback,View.OnClickListener,AttachAdapter.OnItemDeleteListener{
	/**
	 * Camera captures are written into this folder on external storage as the full random UUID
	 * plus ".jpg".
	 */
	private static final String IMAGE_DIR = Environment
			.getExternalStorageDirectory().getPath() + File.separator
			+ "citytoken" + File.separator + ".xscImg" + File.separator;

	/**
	 * Built with this activity as its Callback, so every ServerRequest reply passed to it runs
	 * handleMessage on the main thread.
	 */
	private Handler handler;
	/**
	 * Built over attachFiles and refreshed with notifyDataSetChanged after each change to that
	 * list.
	 */
	private AttachAdapter picAdapter;
	private XiaoShengChuDao dao;

	// 要办申请的学生信息
	private XiaoshengchuVerifyEntity verifyEntity;
	// 要提交的申请信息
	private XiaoShengChuInfo submitInfo;

	@ViewInject(id = R.id.nextstep, listenerName = "onClick", methodName = "onClick")
	public Button nextButton;
	
	// 拍照上传图片
	@ViewInject(id = R.id.up_hjpic_img, listenerName = "onClick", methodName = "onClick")
	private ImageView houseImageButton;

	@ViewInject(id = R.id.file_list_view)
	private ListViewInScrollView fileListView;

	/**
	 * Created on the first upload tap and reused for later ones.
	 */
	private PhotoPopupWindow picPopup;

	@ViewInject(id = R.id.rl_base_name)
	private RelativeLayout nameLayout;
	// 学生姓名
	@ViewInject(id = R.id.txt_xsc_name)
	private TextView nameText;

	@ViewInject(id = R.id.rl_base_school)
	private RelativeLayout schoolLayout;
	// 就读学校
	@ViewInject(id = R.id.txt_xsc_school)
	private TextView schoolText;

	@ViewInject(id = R.id.rl_base_identitycard)
	private RelativeLayout idCardLayout;
	// 身份证号
	@ViewInject(id = R.id.txt_xsc_identitycard)
	private TextView idCardText;

	@ViewInject(id = R.id.rl_base_order)
	private RelativeLayout orderLayout;
	// 申请序列号
	@ViewInject(id = R.id.txt_xsc_order)
	private TextView orderText;

	// 学生父亲姓名
	@ViewInject(id = R.id.rl_parent_fq_name)
	private RelativeLayout parentFqNameLayout;
	@ViewInject(id = R.id.txt_parent_fq_name)
	private TextView parentFqNameText;

	// 学生父亲身份证号
	@ViewInject(id = R.id.rl_parent_fq_identityCard)
	private RelativeLayout parentFqIdLayout;
	@ViewInject(id = R.id.txt_parent_fq_identityCard)
	private TextView parentFqIdText;

	// 学生母亲姓名
	@ViewInject(id = R.id.rl_parent_mq_name)
	private RelativeLayout parentMqNameLayout;
	@ViewInject(id = R.id.txt_parent_mq_name)
	private TextView parentMqNameText;

	// 学生母亲身份证号
	@ViewInject(id = R.id.rl_parent_mq_identityCard)
	private RelativeLayout parentMqIdLayout;
	@ViewInject(id = R.id.txt_parent_mq_identityCard)
	private TextView parentMqIdText;

	// 学生户籍地址
	@ViewInject(id = R.id.house_address_tv)
	private EditText houseAddressEdit;

	private CommonUtils networkHelper;
	private ImageStore imageHelper;
	// 已上传的户籍证明图片
	private ArrayList<AttachFile> attachFiles;
	/**
	 * fileRandomId, fileName and localPath describe the single image currently being uploaded; the
	 * upload reply copies them into the new AttachFile.
	 */
	private String fileRandomId = "";
	private String fileName = "";
	private String localPath = "";
	/**
	 * Row position taken from the adapter's delete callback, used when the delete reply arrives.
	 */
	private int removeIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiao_sheng_chu_check_house_step1__no_parent);
		app.addActivity(this);
		dao = new XiaoShengChuDao(this);
		handler = new Handler(this);
		networkHelper = new CommonUtils(this);
		imageHelper = new ImageStore(this);
		attachFiles = new ArrayList<AttachFile>();
		// The camera app can cause this activity to be recreated; restoring the pending id, name
		// and path lets the request-1 result still find the captured file.
		if (savedInstanceState != null) {
			fileRandomId = savedInstanceState.getString("fileRandomId", "");
			fileName = savedInstanceState.getString("fileName", "");
			localPath = savedInstanceState.getString("localPath", "");
		}

		// A student must be passed under "xscinfo": submitPicture reads its student id for every
		// upload.
		verifyEntity = (XiaoshengchuVerifyEntity) getIntent()
				.getSerializableExtra("xscinfo");
		if (submitInfo == null) {
			submitInfo = new XiaoShengChuInfo();
		}
		submitInfo.CopyxscInfo(verifyEntity);
		showInfo(submitInfo);

		// The adapter reports a row's delete action through onItemDelete.
		picAdapter = new AttachAdapter(this, attachFiles, 1);
		picAdapter.setOnItemDeleteListener(this);
		fileListView.setAdapter(picAdapter);
	}
	/**
	 * Saves the pending image fields that onCreate restores.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("fileRandomId", fileRandomId);
		outState.putString("fileName", fileName);
		outState.putString("localPath", localPath);
	}

	/**
	 * Like the plain step-1 screen, but it also fills the parent rows, hiding each father or
	 * mother row whose value is blank.
	 */
	private void showInfo(XiaoShengChuInfo info) {
		nameText.setText(info.getName());
		schoolText.setText(info.getSchool());
		idCardText.setText(info.getIdcard());
		orderText.setText(info.getEnrollment());
		parentFqNameText.setText(info.getfName());
		parentFqIdText.setText(info.getfIdcard());
		parentMqNameText.setText(info.getmName());
		parentMqIdText.setText(info.getmIdcard());
		if (StringUtils.isBlank(info.getIdcard())) {
			idCardLayout.setVisibility(View.GONE);
		} else {
			idCardLayout.setVisibility(View.VISIBLE);
		}
		if (StringUtils.isBlank(info.getEnrollment())) {
			orderLayout.setVisibility(View.GONE);
		} else {
			orderLayout.setVisibility(View.VISIBLE);
		}

		if (StringUtils.isBlank(info.getfName())) {
			parentFqNameLayout.setVisibility(View.GONE);
		} else {
			parentFqNameLayout.setVisibility(View.VISIBLE);
		}
		if (StringUtils.isBlank(info.getmName())) {
			parentMqNameLayout.setVisibility(View.GONE);
		} else {
			parentMqNameLayout.setVisibility(View.VISIBLE);
		}
		if (StringUtils.isBlank(info.getfIdcard())) {
			parentFqIdLayout.setVisibility(View.GONE);
		} else {
			parentFqIdLayout.setVisibility(View.VISIBLE);
		}
		if (StringUtils.isBlank(info.getmIdcard())) {
			parentMqIdLayout.setVisibility(View.GONE);
		} else {
			parentMqIdLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void addSamplePictures() {
		AttachFile file1 = new AttachFile();
		AttachFile file2 = new AttachFile();
		file1.setRandomId(UUID.randomUUID().toString());
		file1.setFileName(file1.getRandomId().substring(0, 7) + ".jpg");
		file1.setLocalpach("/storage/emulated/0/citytoken/xscImg/ccc085b9-de0c-4911-92f4-c99ae8af5805.jpg");
		file2.setRandomId(UUID.randomUUID().toString());
		file2.setFileName(file2.getRandomId().substring(0, 7) + ".jpg");
		file2.setLocalpach("/storage/emulated/0/citytoken/xscImg/ccc085b9-de0c-4911-92f4-c99ae8af5805.jpg");

		attachFiles.add(file1);
		attachFiles.add(file2);
	}

	/**
	 * Only the position is recorded here; the row stays in the list until the server confirms the
	 * delete with a 17 reply.
	 */
	@Override
	public void onItemDelete(int type, int position, String id) {
		removeIndex = position;
		deletePicture(id);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextstep:
			// 下一步
			if (StringUtils.isBlank(houseAddressEdit.getText().toString())) {
				BaseToast.showToastNotRepeat(
						XiaoShengChuCheckHouseStep1_NoParentActivity.this,
						"请输入学生户籍地址...", 2000);
			} else if (attachFiles.size() == 0) {
				BaseToast.showToastNotRepeat(
						XiaoShengChuCheckHouseStep1_NoParentActivity.this,
						"请上传户籍证明材料...", 2000);
			} else {
				// submitInfo goes out under "xscsubmitinfo", so the next screen keeps this address
				// and state instead of rebuilding the submission.
				submitInfo.setAddress(houseAddressEdit.getText().toString());
				submitInfo.setStateHJZM("0");
				// 无其它户籍或户籍复印件，直接跳转到下一步
				Intent intent = new Intent(
						XiaoShengChuCheckHouseStep1_NoParentActivity.this,
						XiaoShengChuCheckHouseStep1Activity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("xscinfo", verifyEntity);
				bundle.putSerializable("xscsubmitinfo", submitInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.up_hjpic_img:
			// 上传户籍证明材料
			if (attachFiles.size() >= 10) {
				BaseToast
						.showToastNotRepeat(
								XiaoShengChuCheckHouseStep1_NoParentActivity.this,
								"最多只能上传10张图片...", 2000);
			} else {
				if (picPopup == null) {
					picPopup = new PhotoPopupWindow(
							XiaoShengChuCheckHouseStep1_NoParentActivity.this,
							new PhotoChooserListener(), "update");
				}
				if (!picPopup.isShowing()) {
					View parentView = LayoutInflater.from(XiaoShengChuCheckHouseStep1_NoParentActivity.this).inflate(
							R.layout.activity_xiao_sheng_chu_check_house_step1__no_parent,null);
					picPopup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				}
			}
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// msg.what 16 is an upload response and 17 is a delete response. These match the ids given
		// to ServerRequest below.
		ApiResult result = (ApiResult) msg.obj;
		// Success is the code "0000". For an upload, the new AttachFile is built from the pending
		// fields, not from the reply; if the reply data is not a JSON object, the JSONException
		// skips the add and is only printed.
		if ("0000".equals(result.getCode())) {
			String resultString = result.getData().toString();
			try {
				switch (msg.what) {
				case 16:
					// 添加图片
					JSONObject picJson = new JSONObject(resultString);

					AttachFile newFile = new AttachFile();
					newFile.setFileName(fileName);
					newFile.setRandomId(fileRandomId);
					newFile.setLocalpach(localPath);
					if (attachFiles == null) {
						attachFiles = new ArrayList<AttachFile>();
					}
					attachFiles.add(newFile);
					picAdapter.notifyDataSetChanged();
					break;
				case 17:
					// 删除图片
					attachFiles.remove(removeIndex);
					picAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// A failed upload always shows a fixed too-large message; any other failure shows the
			// server's message.
			if (msg.what == 16) {
				BaseToast.showToastNotRepeat(
						XiaoShengChuCheckHouseStep1_NoParentActivity.this,
						"上传资源过大，请重新选择...", 2000);
			} else {
				BaseToast.showToastNotRepeat(
						XiaoShengChuCheckHouseStep1_NoParentActivity.this,
						result.getMessage(), 2000);
			}

		}
		// Returning false lets the Handler's own handleMessage run as well, which does nothing for
		// a plain Handler.
		return false;
	}
	
	/**
	 * Handles the two choices inside the photo popup.
	 */
	private class PhotoChooserListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.take_photo:
				// 拍摄上传
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// For example, a UUID starting "3f2a9c1b" gives the name "3f2a9c1.jpg", while
					// localPath uses the full UUID under IMAGE_DIR.
					fileRandomId = UUID.randomUUID().toString();// 生成随机文件id
					fileName = fileRandomId.substring(0, 7) + ".jpg";// 最后文件名7位+后缀名
					localPath = IMAGE_DIR + fileRandomId + ".jpg";
					// The target file is created first and handed to the camera through
					// EXTRA_OUTPUT. If it cannot be created, the pending fields are cleared so the
					// old values are not reused.
					if (CommonUtils.createFileIfAbsent(localPath)) {
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(localPath)));// 产生图片保存路径
						startActivityForResult(intent, 1);
					} else {
						fileRandomId = "";
						fileName = "";
						localPath = "";
						BaseToast.showToastNotRepeat(
								XiaoShengChuCheckHouseStep1_NoParentActivity.this,
								"拍照上传出错", 2000);
					}
				} else {
					BaseToast.showToastNotRepeat(
							XiaoShengChuCheckHouseStep1_NoParentActivity.this,
							"sd卡不可用，请重新安装sd卡", 2000);
				}
				break;
			case R.id.select_photo:
				// 从相册中选取
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					intent = new Intent();
					intent.setAction(Intent.ACTION_PICK);
					intent.setType("image/*");
					// Request code 3 is matched by the gallery branch of onActivityResult.
					startActivityForResult(intent, 3);
				} else {
					BaseToast.showToastNotRepeat(
							XiaoShengChuCheckHouseStep1_NoParentActivity.this,
							"sd卡不可用，请重新安装sd卡", 2000);
				}
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick shows nothing and leaves the popup open.
		if (RESULT_OK != resultCode) {
			// 取消或失败时不提示信息
		} else {
			String picturePath = "";
			Bitmap bitmap;
			switch (requestCode) {
			case 1:
				// 拍照上传
				if (picPopup != null) {
					picPopup.dismiss();
				}
				Logger.log("fw", "tmpPicPath==>" + localPath);
				// 加载图片，上传
				bitmap = imageHelper.decodeSampledBitmap(localPath);
				uploadPicture(fileRandomId,verifyEntity,ImageStore.bitmapToBase64(bitmap), fileName);
				break;
			case 3:
				// 相册上传
				if (picPopup != null) {
					picPopup.dismiss();
				}
				// For the gallery, a new id and name are generated only after the bitmap decodes,
				// so a pick that cannot be read leaves the pending fields unchanged.
				picturePath = this.getPathFromIntent(data);
				Logger.log("fw", "picturePath = " + picturePath);
				bitmap = imageHelper.decodeSampledBitmap(picturePath);
				if (bitmap == null) {
					BaseToast
							.showToastNotRepeat(
									XiaoShengChuCheckHouseStep1_NoParentActivity.this,
									"请选择图片上传~", 2000);
				} else {
					fileRandomId = UUID.randomUUID().toString();// 生成随机文件id
					fileName = fileRandomId.substring(0, 7) + ".jpg";// 最后文件名7位+后缀名
					localPath = picturePath;
					uploadPicture(fileRandomId, verifyEntity,ImageStore.bitmapToBase64(bitmap), fileName);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * For a content URI, returns the MediaStore DATA column of the first row, or "" when there is
	 * no cursor, no row or no such column. The cursor is closed in finally. Any other scheme
	 * yields the URI's own path.
	 */
	private String getPathFromIntent(Intent data) {
		String result = "";
		Cursor cursor = null;
		Uri uri = data.getData();
		if (uri.getScheme().equals("content")) {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = getContentResolver().query(uri, proj,
					null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						int column_index = cursor
								.getColumnIndex(MediaStore.Images.Media.DATA);
						if (column_index >= 0) {
							result = cursor.getString(column_index);
						}
					}
				} finally {
					cursor.close();
				}
			}
		} else {
			result = uri.getPath();
		}
		return result;
	}

	/***************************************************************************
	 * 网络部分
	 **************************************************************************/

	private void uploadPicture(String oid, XiaoshengchuVerifyEntity xiaoshengchuVerifyEntity,
			String pictureStr, String pictureName) {
		// With no network, only a toast is shown: no request is sent, and the pending fields keep
		// their values.
		Logger.log("updatePicToWeb", "oid = " + oid);
		if(networkHelper.isNetworkAvailable()){
			submitPicture(oid,xiaoshengchuVerifyEntity,pictureStr,pictureName);
		}else{
			BaseToast.showToastNotRepeat(XiaoShengChuCheckHouseStep1_NoParentActivity.this, "网络未连接，请先连接网络",
					2000);
		}
		
	}
	
	private void submitPicture(String oid, XiaoshengchuVerifyEntity xiaoshengchuVerifyEntity,
			String pictureStr, String pictureName) {
		// The fields go into a map that CommonUtils turns into a list, which Gson serializes as
		// the XSC002 request body. That request is then serialized again into the "data" entry
		// sent to the server.
		Map<String, String> baseDataMap = new HashMap<String, String>();
		baseDataMap.put("id", oid);
		baseDataMap.put("studentId", xiaoshengchuVerifyEntity.getStuid());
		baseDataMap.put("materialBase64", pictureStr);
		baseDataMap.put("imageName", pictureName);
		baseDataMap.put("type", "0");

		List<Map<String, String>> baseDataMapList = CommonUtils
				.toSingleEntryMaps(baseDataMap);
		RequestData requestData = CommonUtils.createRequestWithNewId(
				"XSC002", new com.google.gson.Gson()
						.toJson(baseDataMapList));
		Map<String, String> requestInfo = new HashMap<String, String>();
		requestInfo.put("key", "");
		requestInfo.put("data", new com.google.gson.Gson().toJson(requestData));
		// what 16 routes the reply to the upload branch of handleMessage; the message text is
		// shown while the request runs.
		new ServerRequest(this, "",
				requestInfo, handler, 16,
				AppConstants.MODE_ONE, true, "正在上传图片...").execute();
	}
	
	/**
	 * The id is the AttachFile random id reported by the adapter; the reply comes back as what 17.
	 */
	private void deletePicture(String oid) {
		Map<String, String> baseDataMap = new HashMap<String, String>();
		baseDataMap.put("id", oid);

		List<Map<String, String>> baseDataMapList = CommonUtils
				.toSingleEntryMaps(baseDataMap);
		RequestData requestData = CommonUtils.createRequestWithNewId(
				"XSC003", new com.google.gson.Gson()
						.toJson(baseDataMapList));
		Map<String, String> requestInfo = new HashMap<String, String>();
		requestInfo.put("key", "");
		requestInfo.put("data", new com.google.gson.Gson().toJson(requestData));
		new ServerRequest(this, "",
				requestInfo, handler, 17,
				AppConstants.MODE_ONE, true, "正在删除图片...").execute();
	}
	
}
