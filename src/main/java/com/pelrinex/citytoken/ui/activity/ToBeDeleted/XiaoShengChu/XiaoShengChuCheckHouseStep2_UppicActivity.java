/*
 * Lets the user attach images of property documents for an already verified student record, which
 * is shown in read-only fields filled from the two serializable extras. Each image comes from the
 * camera (request 1) or the gallery (request 3). It is decoded, Base64-encoded and uploaded. When
 * the server replies, the image is added to attachFiles, the list behind the AttachAdapter.
 * Deleting an image asks the server first and drops the list entry only on reply. Results come
 * back to handleMessage keyed by what codes 16 to 19, and the picture fields written before a
 * request are read again when its reply arrives.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.base.BaseActivity;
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
 * 描述: 上传产权证，户口卡，房产证等证件
 */
public class XiaoShengChuCheckHouseStep2_UppicActivity extends BaseActivity implements Handler.Callback, 
										View.OnClickListener, AttachAdapter.OnItemDeleteListener {
    @ViewInject(id = R.id.nextstep, listenerName = "onClick", methodName = "onClick")
    public Button nextStepButton;

    @ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
    public TextView backText;

    /**
     * Tapping this image opens the camera/gallery popup, unless ten images are already attached.
     */
    @ViewInject(id = R.id.up_cqzpic_img, listenerName = "onClick", methodName = "onClick")
    private ImageView upPicImage;

    @ViewInject(id = R.id.hukou_list)
	private ListViewInScrollView pictureList;
    
    /**
     * Computed once when the class loads; camera output files go here as "<uuid>.jpg".
     */
    private static final String photoDir = Environment.getExternalStorageDirectory().getPath()
		+ File.separator + "citytoken" + File.separator + ".xscImg" + File.separator;
    
    /**
     * Pending image state, written before an upload starts and read by handleMessage case 16 to
     * build the AttachFile, so it must not change until the upload reply arrives.
     */
    private String pictureId = "";
	private String pictureName = "";
	private String picturePath = "";

	@ViewInject(id = R.id.rl_base_name)
	private RelativeLayout nameLayout;// 名称布局

	@ViewInject(id = R.id.txt_xsc_name)
	private TextView nameText;// 名称

	@ViewInject(id = R.id.rl_base_school)
	private RelativeLayout schoolLayout;// 学校布局

	@ViewInject(id = R.id.txt_xsc_school)
	private TextView schoolText;// 学校

	@ViewInject(id = R.id.rl_base_identitycard)
	private RelativeLayout identityCardLayout;// 身份证布局

	@ViewInject(id = R.id.txt_xsc_identitycard)
	private TextView identityCardText;// 身份证

	@ViewInject(id = R.id.rl_base_order)
	private RelativeLayout orderLayout;// 录取通知书编号布局

	@ViewInject(id = R.id.txt_xsc_order)
	private TextView orderText;// 录取通知书编号
    
	@ViewInject(id = R.id.txt_house_number)
	private TextView houseNumberText;// 房屋编号
	
	@ViewInject(id = R.id.txt_house_owner)
	private TextView houseOwnerText;// 房主名字

    private com.google.gson.Gson gson = new com.google.gson.Gson();
	/**
	 * Position in attachFiles of the item whose delete is in flight; case 17 of handleMessage
	 * removes that position.
	 */
	private int selectedIndex = 0;
	
	private PhotoPopupWindow photoPopup;
	private CommonUtils networkUtil;
	private ImageStore bitmapUtil;
	/**
	 * Attached images, shared by reference with the adapter; the adapter must be notified after
	 * every change.
	 */
	private ArrayList<AttachFile> attachFiles;
	private Handler handler;
	private AttachAdapter adapter;
	private XiaoShengChuDao dao;
	
    private XiaoshengchuVerifyEntity verifyEntity;// 验证证件之后所返回的实体类

    private XiaoShengChuInfo submitInfo;// 最终要提交的实体类
    
    /**
     * Reads both extras before showInfo so the header fields can be filled, then binds the empty
     * attachment list to the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiao_sheng_chu_check_house_step2_uppic);
        app.addActivity(this);
        handler = new Handler(this);
        networkUtil = new CommonUtils(this);
        bitmapUtil = new ImageStore(this);
        attachFiles = new ArrayList<AttachFile>();
        dao = new XiaoShengChuDao(this);

		verifyEntity = (XiaoshengchuVerifyEntity) getIntent().getSerializableExtra("xscinfo");// 接收传递过来的信息
        submitInfo = (XiaoShengChuInfo) getIntent().getSerializableExtra("xscsubmitinfo");// 接收传递过来的信息
        showInfo(submitInfo);// 更新显示

		adapter = new AttachAdapter(this, attachFiles, 1);
		adapter.setOnItemDeleteListener(this);
		pictureList.setAdapter(adapter);
    }

    /**
     * 将验证之后的信息进行显示
     * @param info
     */
    private void showInfo(XiaoShengChuInfo info){
    	
		if (info != null) {
			nameText.setText(info.getName());
			schoolText.setText(info.getSchool());
			identityCardText.setText(info.getIdcard());
			orderText.setText(info.getEnrollment());
			Logger.d("fw","info.getCommonHouseCode()="+info.getCommonHouseCode());
			houseNumberText.setText(info.getCommonHouseCode());
			houseOwnerText.setText(info.getCommonHoldername());

			// The identity card and admission number rows are hidden when their value is blank, so
			// a record without them shows no empty rows.
			if (StringUtils.isBlank(info.getIdcard())) {
				identityCardLayout.setVisibility(View.GONE);
			} else {
				identityCardLayout.setVisibility(View.VISIBLE);
			}
			if (StringUtils.isBlank(info.getEnrollment())) {
				orderLayout.setVisibility(View.GONE);
			} else {
				orderLayout.setVisibility(View.VISIBLE);
			}
		}
    	
    }
    
	private void addDemoAttachFiles() {
		AttachFile f1 = new AttachFile();
		f1.setRandomId(UUID.randomUUID().toString());
		f1.setFileName(f1.getRandomId().substring(0, 7) + ".jpg");
		f1.setLocalpach(
				"/storage/emulated/0/citytoken/xscImg/ccc085b9-de0c-4911-92f4-c99ae8af5805.jpg");

		AttachFile f2 = new AttachFile();
		f2.setRandomId(UUID.randomUUID().toString());
		f2.setFileName(f2.getRandomId().substring(0, 7) + ".jpg");
		f2.setLocalpach(
				"/storage/emulated/0/citytoken/xscImg/ccc085b9-de0c-4911-92f4-c99ae8af5805.jpg");

		AttachFile f3 = new AttachFile();
		f3.setRandomId(UUID.randomUUID().toString());
		f3.setFileName(f2.getRandomId().substring(0, 7) + ".jpg");
		f3.setLocalpach(
				"/storage/emulated/0/citytoken/xscImg/ccc085b9-de0c-4911-92f4-c99ae8af5805.jpg");

		attachFiles.add(f1);
		attachFiles.add(f2);
		attachFiles.add(f3);
	}
	
	/**
	 * Only records the index and sends the delete request; the row stays in the list until the
	 * server answers with what 17.
	 */
	@Override
	public void onItemDelete(int type, int index, String id) {

		selectedIndex = index;
		deletePicture(id);
	}
	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextstep:
            	// Going forward needs at least one uploaded image; the state flag is set to "0"
            	// and both extras are passed on unchanged.
            	if (attachFiles.size()==0) {
					BaseToast.showToastNotRepeat(this, "请上传房产证明材料...", 2000);
				}
            	else {
					submitInfo.setStateFCZM("0");
					Intent intent = new Intent(this, XiaoShengChuCheckHouseStep2_Uppic_OtherInfo_Activity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("xscinfo", verifyEntity);
					bundle.putSerializable("xscsubmitinfo", submitInfo);
					intent.putExtras(bundle);
					startActivity(intent);
				}
            	break;
            
            // Before a list-upload request is sent, the activity finishes; submitPictures sends
            // nothing when no image is attached.
            case R.id.back_tv:
                finish();
                submitPictures(submitInfo.getId());
                break;
            case R.id.up_cqzpic_img:
            	// The check runs before the popup opens, so with 9 images one more may be added,
            	// reaching 10.
            	if (attachFiles.size() >= 10) {
					BaseToast.showToastNotRepeat(this, "最多只能上传10张图片...", 2000);
					break;
				}

				// The popup is created lazily and reused; the anchor view is inflated only to give
				// showAtLocation a window to attach to at the bottom.
				if (photoPopup == null) {
					photoPopup = new PhotoPopupWindow(this, new PhotoChoiceListener(), "update");
				}
				if (!photoPopup.isShowing()) {
					View parent = LayoutInflater.from(this).inflate(
							R.layout.activity_xiao_sheng_chu_check_house_step1__no_parent, null);
					photoPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				}
                break;
            default:
                break;
        }
    }

	/**
	 * Each request passes its own what code, and the reply's obj is always cast to ApiResult.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		ApiResult result = (ApiResult) msg.obj;
		String code = result.getCode();
		// Only the "0000" code updates state; a reply that is not valid JSON throws JSONException
		// in case 16, so no attachment is added.
		if ("0000".equals(code)) {
			String data = result.getData().toString();
			try {
				switch (msg.what) {
				case 16:
					// The parsed object is discarded; parsing only checks that the reply data is
					// JSON before the image is recorded.
					new JSONObject(data);
					AttachFile attachFile = new AttachFile();
		            attachFile.setFileName(pictureName);
		            attachFile.setRandomId(pictureId);
		            attachFile.setLocalpach(picturePath);
		            
		            // Builds the entry from the pending fields set when the photo was taken or
		            // picked.
		            if (attachFiles == null) {
		                attachFiles = new ArrayList<AttachFile>();
		            }
		            attachFiles.add(attachFile);
					adapter.notifyDataSetChanged();
					break;
				// Relies on selectedIndex still matching the row tapped in onItemDelete.
				case 17:
					attachFiles.remove(selectedIndex);
					adapter.notifyDataSetChanged();
					break;
				case 18:
					finish();
					break;
				case 19:
					startActivity(new Intent(this, XiaoShengChuCheckHouseStep3Activity.class));
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ("1001".equals(code)) {
			Intent intent = new Intent(this, XiaoShengChuCheckHouseStep2_UppicActivity.class);
			Bundle bundle = new Bundle();
	        bundle.putSerializable("xscinfo",verifyEntity);
	        bundle.putSerializable("xscsubmitinfo", submitInfo);
            intent.putExtras(bundle);
			startActivity(intent);
		} else {
			// On other codes a failed upload shows a fixed size message, while other requests show
			// the server's message.
			if (msg.what == 16) {
				BaseToast.showToastNotRepeat(this, "上传资源过大，请重新选择...", 5000);
			} else {
				BaseToast.showToastNotRepeat(this, result.getMessage(), 5000);
			}
		}
		// Returning false lets the Handler also run its own handleMessage.
		return false;
	}

	/**
	 * The back key sends the list-upload request (when images exist) before finishing; the event
	 * still goes on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			submitPictures(submitInfo.getId());
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
    
	/**
	 * The local picturePath shadows the field; the camera case reads the field set when the
	 * capture was launched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String picturePath = "";
		Bitmap pictureBitmap = null;

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 拍照
				if (photoPopup == null) {
					photoPopup = new PhotoPopupWindow(this, new PhotoChoiceListener(), "update");
				}
				photoPopup.dismiss();
				Logger.d("fw", "tmpPicPath==>" + this.picturePath);
				// A null bitmap means the camera wrote nothing readable to the prepared file, so
				// no upload starts.
				pictureBitmap = bitmapUtil.decodeSampledBitmap(this.picturePath);
				if (pictureBitmap == null) {
					BaseToast.showToastNotRepeat(this, "拍照上传出错", 2000);
				} else {
					uploadPicture(pictureId, verifyEntity, ImageStore.bitmapToBase64(pictureBitmap), pictureName);
				}
				break;
			case 3:// 从相册选择
				if (photoPopup == null) {
					photoPopup = new PhotoPopupWindow(this, new PhotoChoiceListener(), "update");
				}
				photoPopup.dismiss();
				// The field is replaced only after a decode succeeds, along with a new id and
				// name. For a UUID starting "3f2a9c1e-", the name becomes "3f2a9c1.jpg".
				picturePath = getPicturePath(data);

                Logger.d("fw","picturePath = "+picturePath);
				pictureBitmap = bitmapUtil.decodeSampledBitmap(picturePath);
				if (pictureBitmap == null) {
					BaseToast.showToastNotRepeat(this, "请选择图片上传~", 2000);
				} else {
					pictureId = UUID.randomUUID().toString();
					pictureName = pictureId.substring(0, 7) + ".jpg";
                    this.picturePath = picturePath;
					uploadPicture(pictureId, verifyEntity, ImageStore.bitmapToBase64(pictureBitmap), pictureName);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Content URIs are resolved through the MediaStore DATA column, and other schemes use the URI
	 * path directly. The result is null when the cursor is null, has no rows or lacks the column.
	 */
	private String getPicturePath(Intent data) {
		Uri uri = data.getData();
		String picturePath = null;
		if (uri.getScheme().equals("content")) {
			String[]  filePathColumn = {MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						if (columnIndex >= 0) {
							picturePath = cursor.getString(columnIndex);
						}
					}
				} finally {
					// Closed in finally so the cursor is released even if reading the row throws.
					cursor.close();
				}
			}
		} else {
			picturePath = uri.getPath();
		}
		return picturePath;
	}

	/**
	 * Shows a toast and sends nothing when CommonUtils reports no network.
	 */
	private void uploadPicture(String oid, final XiaoshengchuVerifyEntity verifyInfo, final String picBase64String, final String picName) {
		Logger.d("updatePicToWeb", "oid = " + oid);
		if (networkUtil.isNetworkAvailable()) {
			sendUploadRequest(oid, verifyInfo, picBase64String, picName);
		} else {
			BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络", 2000);
		}
	}

	/**
	 * The body is passed through CommonUtils.toSingleEntryMaps and serialized with Gson into a
	 * RequestData for service XSC002. That RequestData is then serialized again into the "data"
	 * entry next to an empty "key". The reply is posted to handler with what 16.
	 */
	private void sendUploadRequest(String oid, final XiaoshengchuVerifyEntity verifyInfo, final String picBase64String, final String picName) {
		Map<String, String> body = new HashMap<>();
		body.put("id", oid);
		body.put("studentId", verifyInfo.getStuid());
		body.put("materialBase64", picBase64String);
		body.put("imageName", picName);
		body.put("type", "1");
        List<Map<String, String>> bodyList = CommonUtils.toSingleEntryMaps(body);
        RequestData requestData = CommonUtils.createRequestWithNewId("XSC002", new com.google.gson.Gson().toJson(bodyList));

		Map<String, String> requestMap = new HashMap<>();
		requestMap.put("key", "");
		requestMap.put("data", new com.google.gson.Gson().toJson(requestData));
		new ServerRequest(this, "", requestMap, handler, 16,
				AppConstants.MODE_ONE, true, "正在上传图片...").start();
	}

	/**
	 * Same two-layer encoding as the upload, with service XSC003 and only the id; the reply
	 * arrives as what 17.
	 */
	private void deletePicture(String id) {
		Map<String, String> body = new HashMap<>();
		body.put("id", id);
        List<Map<String, String>> bodyList = CommonUtils.toSingleEntryMaps(body);
        RequestData requestData = CommonUtils.createRequestWithNewId("XSC003", new com.google.gson.Gson().toJson(bodyList));
		Map<String, String> requestMap = new HashMap<>();
		requestMap.put("key", "");
		requestMap.put("data", new com.google.gson.Gson().toJson(requestData));
		new ServerRequest(this, "", requestMap, handler, 17, AppConstants.MODE_ONE, true, "正在删除图片...").start();
	}
	
	/**
	 * Does nothing when the list is empty. Otherwise it sets the state flag to "1" and sends
	 * service XSC013 for the student with type "1"; a "0000" reply (what 18) finishes the
	 * activity.
	 */
	private void submitPictures(String studentId) {
		if (attachFiles.size() != 0) {
			submitInfo.setStateFCZM("1");
			Map<String, String> body = new HashMap<>();
			body.put("studentId", studentId);
			body.put("type", "1");
			List<Map<String, String>> bodyList = CommonUtils.toSingleEntryMaps(body);
			RequestData requestData = CommonUtils.createRequestWithNewId("XSC013", new com.google.gson.Gson().toJson(bodyList));
			Map<String, String> requestMap = new HashMap<>();
			requestMap.put("key", "");
			requestMap.put("data", new com.google.gson.Gson().toJson(requestData));
			new ServerRequest(this, "", requestMap, handler, 18, AppConstants.MODE_ONE, true,"正在删除图片...").start();
		}
	}
	
	/**
	 * Handles the popup's two buttons; both require mounted external storage.
	 */
	private class PhotoChoiceListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.take_photo:
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					pictureId = UUID.randomUUID().toString();
					pictureName = pictureId.substring(0, 7) + ".jpg";
					// Fields are set before the camera starts because onActivityResult for request
					// 1 reads them back.
					picturePath = photoDir + pictureId + ".jpg";

					// The camera writes into this pre-created file through EXTRA_OUTPUT; if the
					// file can't be created, the pending fields are cleared and no capture starts.
					if (CommonUtils.createFileIfAbsent(picturePath)) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picturePath)));
						startActivityForResult(intent, 1);
					} else {
						pictureId = "";
						pictureName	= "";
						picturePath = "";
						BaseToast.showToastNotRepeat(XiaoShengChuCheckHouseStep2_UppicActivity.this, "拍照上传出错", 2000);
					}
				} else {
					BaseToast.showToastNotRepeat(XiaoShengChuCheckHouseStep2_UppicActivity.this, "sd卡不可用，请重新安装sd卡", 2000);
				}
				break;
			case R.id.select_photo:
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// The picked image URI comes back to onActivityResult as request 3.
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, 3);
				} else {
					BaseToast.showToastNotRepeat(XiaoShengChuCheckHouseStep2_UppicActivity.this, "sd卡不可用，请重新安装sd卡", 2000);
				}
				break;
			}
		}

	}
}
