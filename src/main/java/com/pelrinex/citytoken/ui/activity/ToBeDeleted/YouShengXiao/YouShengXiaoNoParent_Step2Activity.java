/*
 * For a ward with no guardian record, shows the ward and parent details entered earlier and
 * collects a household address plus up to ten photos of household proof. Photos come either from
 * the camera (request code 1, written to a new file under IMAGE_DIR) or from the gallery (request
 * code 3). onActivityResult decodes a sampled bitmap, encodes it as Base64 and posts it to the
 * server. Replies arrive in handleMessage keyed by what: 16 for uploads, which append an
 * AttachFile built from the pending picture fields, and 17 for deletions, which remove the row at
 * selectedIndex. Once an address and at least one attachment are in place, the record moves on to
 * the screen that chooses the household proof route.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted.YouShengXiao;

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
 * @ClassName: YouShengXiaoNoParent_Step2Activity
 * @Description: 无监护人，上传户籍证明资料界面
 */
public class YouShengXiaoNoParent_Step2Activity extends BaseActivity implements Handler.Callback,View.OnClickListener ,AttachAdapter.OnItemDeleteListener{

	//1、被监护人信息
	@ViewInject(id = R.id.rl_base_name)
	private RelativeLayout nameLayout;
	@ViewInject(id = R.id.txt_xsc_name)
	private TextView nameText;
	@ViewInject(id = R.id.rl_base_identitycard)
	private RelativeLayout identityCardLayout;
	@ViewInject(id = R.id.txt_xsc_identitycard)
	private TextView identityCardText;
		
	//2、监护人信息
	@ViewInject(id=R.id.rl_parent_fq_name)
	private RelativeLayout fqNameLayout;
	@ViewInject(id=R.id.txt_parent_fq_name)
	private TextView fqNameText;
	@ViewInject(id=R.id.rl_parent_fq_identityCard)
	private RelativeLayout fqIdCardLayout;
	@ViewInject(id=R.id.txt_parent_fq_identityCard)
	private TextView fqIdCardText;
	
	@ViewInject(id=R.id.rl_parent_mq_name)
	private RelativeLayout mqNameLayout;
	@ViewInject(id=R.id.txt_parent_mq_name)
	private TextView mqNameText;
	@ViewInject(id=R.id.rl_parent_mq_identityCard)
	private RelativeLayout mqIdCardLayout;
	@ViewInject(id=R.id.txt_parent_mq_identityCard)
	private TextView mqIdCardText;
	
	
	@ViewInject(id=R.id.house_address_tv)
	private EditText houseAddressEdit;

	@ViewInject(id = R.id.nextstep, listenerName = "onClick", methodName = "onClick")
	public Button nextButton;
	
	//户口面页
	@ViewInject(id=R.id.up_hjpic_img,listenerName="onClick",methodName="onClick")
	private ImageView householdPicView;
	
	@ViewInject(id = R.id.file_list_view)
	private ListViewInScrollView fileListView;
	
	/**
	 * Computed once, when the class is loaded, from the external storage root; camera captures are
	 * saved here as <uuid>.jpg.
	 */
	private static final String IMAGE_DIR = Environment
			.getExternalStorageDirectory().getPath() + File.separator + "citytoken" + File.separator + ".xscImg" + File.separator;
	
	private AttachAdapter adapter;
	
	private PhotoPopupWindow photoPopup;
	
	private XiaoShengChuInfo submitInfo;
	private XiaoShengChuDao dao;
	private XiaoshengchuVerifyEntity verifyEntity;
	private CommonUtils networkHelper;
	private Handler handler;
	private ImageStore bitmapHelper;
	/**
	 * pictureId, pictureName and picturePath describe the upload most recently started. They are
	 * set before the request is sent and read back when reply 16 arrives.
	 */
	private String pictureId = "";
	private String pictureName = "";
	private String picturePath = "";
	private ArrayList<AttachFile> attachFiles;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_you_sheng_xiao_no_parent__step2);
		
		app.addActivity(this);
		handler = new Handler(this);
		networkHelper = new CommonUtils(this);
		bitmapHelper = new ImageStore(this);
		// Must exist before the adapter is built and before any reply arrives, since handleMessage
		// appends to it and onClick checks its size.
		attachFiles = new ArrayList<AttachFile>();
		
		verifyEntity = (XiaoshengchuVerifyEntity) getIntent()
				.getSerializableExtra("xscinfo");
		
		// This screen requires the record; showInfo dereferences it directly.
		submitInfo = (XiaoShengChuInfo) getIntent()
				.getSerializableExtra("xscsubmitinfo");
		
		showInfo(submitInfo);
		
		adapter = new AttachAdapter(this, attachFiles, 1);
		adapter.setOnItemDeleteListener(this);
		fileListView.setAdapter(adapter);
	}
	
	private void showInfo(XiaoShengChuInfo info) {
		nameText.setText(info.getName());
		identityCardText.setText(info.getIdcard());
		
		fqNameText.setText(info.getfName());
		fqIdCardText.setText(info.getfIdcard());
		
		mqNameText.setText(info.getmName());
		mqIdCardText.setText(info.getmIdcard());
		
		// Each row is hidden on its own when its value is blank. For example, a father with a name
		// but no ID shows the name row and hides the ID row.
		if (StringUtils.isBlank(info.getIdcard())) {
			identityCardLayout.setVisibility(View.GONE);
		} else {
			identityCardLayout.setVisibility(View.VISIBLE);
		}
		
		if (StringUtils.isBlank(info.getfName())) {
			fqNameLayout.setVisibility(View.GONE);
		} else {
			fqNameLayout.setVisibility(View.VISIBLE);
		}
		
		if (StringUtils.isBlank(info.getmName())) {
			mqNameLayout.setVisibility(View.GONE);
		} else {
			mqNameLayout.setVisibility(View.VISIBLE);
		}
		
		if (StringUtils.isBlank(info.getfIdcard())) {
			fqIdCardLayout.setVisibility(View.GONE);
		} else {
			fqIdCardLayout.setVisibility(View.VISIBLE);
		}
	
		if (StringUtils.isBlank(info.getmIdcard())) {
			mqIdCardLayout.setVisibility(View.GONE);
		} else {
			mqIdCardLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void addSampleAttachments() {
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
	 * Position of the row awaiting a delete reply; it is set in onItemDelete and used when reply
	 * 17 arrives.
	 */
	private int selectedIndex = 0;
	@Override
	public void onItemDelete(int type, int pos,String id) {
		// The row is not removed here; removal waits for the server's success reply, so a failed
		// delete leaves the list unchanged.
		selectedIndex = pos;
		deletePicture(id);
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.nextstep:
			// The address is checked first, then the attachment count; the address is stored as
			// typed, without trimming.
			if(StringUtils.isBlank(houseAddressEdit.getText().toString())){
				BaseToast.showToastNotRepeat(this, "请输入学生户籍地址...", 2000);
			}
			else if(attachFiles.size() == 0){
				BaseToast.showToastNotRepeat(this, "请上传户籍证明材料...", 2000);
			}
			else{
				submitInfo.setAddress(houseAddressEdit.getText().toString());
				submitInfo.setStateHJZM("0");
				// The record goes back to the route-choice screen, together with the verification
				// entity, under the keys the earlier screens use.
				Intent intent = new Intent(this, YouShengXiaoHasParent_Step1Activity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("xscinfo", verifyEntity);
				bundle.putSerializable("xscsubmitinfo", submitInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.up_hjpic_img:
			
			// Ten attachments is the limit: with ten already listed, the toast shows and the photo
			// chooser is not opened.
			if(attachFiles.size() >= 10){
				BaseToast.showToastNotRepeat(this, "最多只能上传10张图片...", 2000);
			}
			else{
				// The popup is created on first use and then reused; its buttons are handled by
				// PhotoOptionListener.
				if (photoPopup == null) {
					photoPopup = new PhotoPopupWindow(this,
							new PhotoOptionListener(), "update");
				}
				if (!photoPopup.isShowing()) {
					// The inflated layout only supplies a view for showAtLocation to anchor the
					// popup at the bottom of the screen.
					View parent = LayoutInflater.from(this).inflate(
							R.layout.activity_xiao_sheng_chu_check_house_step1__no_parent,
							null);
					photoPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				}
				break;
			}

		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		ApiResult baseResult = (ApiResult) msg.obj;
		// A code of "0000" counts as success. Any other code shows a toast and leaves attachFiles
		// unchanged.
		if ("0000".equals(baseResult.getCode())) {
			String resultJson = baseResult.getData().toString();
			try {
				switch (msg.what) {
				case 16:
					// 校验返回内容是否为 JSON
					new JSONObject(resultJson);
					AttachFile attach = new AttachFile();
					attach.setFileName(pictureName);
					attach.setRandomId(pictureId);
					attach.setLocalpach(picturePath);
					
					if(attachFiles == null)
						attachFiles = new ArrayList<AttachFile>();
					
					attachFiles.add(attach);
					adapter.notifyDataSetChanged();
					break;
				case 17:
					// The row is removed by its stored position, not by id, so that position must
					// still point at the row that was deleted.
					attachFiles.remove(selectedIndex);
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Upload failures always show the fixed oversize message; other failures show the
			// server's own message.
			if(msg.what == 16){
				BaseToast.showToastNotRepeat(this, "上传资源过大，请重新选择...", 2000);
			}
			else
				BaseToast.showToastNotRepeat(this, baseResult.getMessage(), 2000);
		}
		// Returning false lets the Handler's own handleMessage run as well, as Handler.Callback
		// specifies.
		return false;
	}


	 private class PhotoOptionListener implements View.OnClickListener {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.take_photo:
					// 执行拍照前，应该先判断SD卡是否存在
					String SDState = Environment.getExternalStorageState();
					// The camera path goes ahead only while external storage is mounted, because
					// the photo file lives there.
					if (SDState.equals(Environment.MEDIA_MOUNTED)) {
						pictureId = UUID.randomUUID().toString();
						// Example: a UUID beginning "0f8e7d6c-" gives the display name
						// "0f8e7d6.jpg", while the file on disk uses the full UUID plus ".jpg".
						pictureName = pictureId.substring(0, 7) + ".jpg";
						picturePath = IMAGE_DIR + pictureId + ".jpg";
						boolean isCreateSuccess = CommonUtils.createFileIfAbsent(picturePath);
						// When the target file can't be prepared, the pending fields are cleared
						// so no stale id is uploaded later.
						if (isCreateSuccess) {
							Intent cameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							Uri outputUri = Uri.fromFile(new File(picturePath));
							// 将拍照结果保存至output对应的uri中，不保存到data中
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
							startActivityForResult(cameraIntent, 1);
						} else {
							pictureId = "";
							pictureName = "";
							picturePath = "";
							BaseToast.showToastNotRepeat(
									YouShengXiaoNoParent_Step2Activity.this,
									"拍照上传出错", 2000);
						}
					} else {
						BaseToast.showToastNotRepeat(
								YouShengXiaoNoParent_Step2Activity.this,
								"sd卡不可用，请重新安装sd卡", 2000);
					}
					break;
				case R.id.select_photo:
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType("image/*");
						// Request code 3 routes the result to the gallery branch of
						// onActivityResult.
						startActivityForResult(intent, 3);
					} else {
						BaseToast.showToastNotRepeat(
								YouShengXiaoNoParent_Step2Activity.this,
								"sd卡不可用，请重新安装sd卡", 2000);
					}
					break;
				default:
					break;
				}
			}
		 }
	 
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Cancelled or failed results skip both branches, so nothing is uploaded and the popup
			// stays open.
			if (resultCode == RESULT_OK) {
				Bitmap bitmap;
				switch (requestCode) {
				case 1:// 拍照
					photoPopup.dismiss();
					Logger.debug("fw", "tmpPicPath==>" + picturePath);
					// The camera branch reads the file path and id chosen before launch; the
					// result Intent is not used, because the image was written to that file.
					bitmap = bitmapHelper.decodeSampledBitmap(picturePath);
					String base64 = ImageStore.bitmapToBase64(bitmap);
					uploadPicture(pictureId, verifyEntity, base64, pictureName);
					break;
				case 3:// 相册
					photoPopup.dismiss();
					// This local picturePath shadows the field, which is updated only after a
					// bitmap decodes successfully.
					String picturePath = getPathFromUri(data);
					Logger.debug("fw","picturePath = " + picturePath);
					// A null path, for example when the cursor has no row or no DATA column, gives
					// a null bitmap and the "select a picture" toast instead of an upload.
					bitmap = picturePath == null ? null : bitmapHelper.decodeSampledBitmap(picturePath);
					if (bitmap != null) {
						
						// Each gallery pick gets a new id. No copy is made: the picked file's own
						// path is recorded as the local path.
						pictureId = UUID.randomUUID().toString();
						pictureName = pictureId.substring(0, 7) + ".jpg";
						this.picturePath = picturePath;
						String sBase64 = ImageStore.bitmapToBase64(bitmap);
						uploadPicture(pictureId, verifyEntity, sBase64, pictureName);
					} else {
						BaseToast.showToastNotRepeat(this, "请选择图片上传~", 2000);
					}
					break;
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	    private String getPathFromUri(Intent data) {
	        Uri uri = data.getData();
	        String path;
	         // Content URIs are resolved through the MediaStore DATA column; any other scheme,
	         // such as file, uses the URI's path part directly.
	         if (uri.getScheme().equals("content")){
	             String [] filePathColumn = { MediaStore.MediaColumns.DATA };
	              Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
	              try {
	                  int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	                  path = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
	              } finally {
	                  // Closed in finally so the cursor is released even when reading the column
	                  // fails.
	                  cursor.close();
	              }
	         }else{
	              path = uri.getPath();
	         }
	         return path;
	    }
	    
	    private void uploadPicture(String oid, XiaoshengchuVerifyEntity verify,String base64,String imgName) {
			Logger.debug("updatePicToWeb", "oid = " + oid);
			// When offline, only a toast shows and no request is sent, so no reply 16 arrives for
			// this picture.
			if (networkHelper.isNetworkAvailable()) {
				uploadPictureToServer(oid, verify, base64, imgName);
			} else {
				BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络", 2000);
			}
		}
		private void uploadPictureToServer(String oid, XiaoshengchuVerifyEntity verify,String base64,String imgName) {
			// The fields go through toSingleEntryMaps and are serialized to JSON inside a
			// RequestData tagged "YSX002". That RequestData is then serialized again as the "data"
			// value.
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", oid);
			map.put("studentId", verify.getStuid());
			map.put("materialBase64", base64);
			map.put("imageName", imgName);
			map.put("type", "0");
			List<Map<String, String>> requestParams = CommonUtils.toSingleEntryMaps(map);
			RequestData rd = CommonUtils.createRequestWithNewId("YSX002", new com.google.gson.Gson().toJson(requestParams));
			
			Map<String, String> keyValues = new HashMap<String, String>();
			keyValues.put("key", "");
			keyValues.put("data", new com.google.gson.Gson().toJson(rd));
			
			// The reply is delivered to this activity's handler with what 16, which handleMessage
			// treats as an upload result.
			new ServerRequest(this, "", keyValues, handler, 16,
					AppConstants.MODE_ONE, true, "正在上传图片...").send();
		}
		
		private void deletePicture(String id) {
			// A delete sends only the attachment id under "YSX003"; its reply comes back with what
			// 17.
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", id);
			List<Map<String, String>> requestParams = CommonUtils.toSingleEntryMaps(map);
			RequestData rd = CommonUtils.createRequestWithNewId("YSX003", new com.google.gson.Gson().toJson(requestParams));
			Map<String, String> keyValues = new HashMap<String, String>();
			keyValues.put("key", "");
			keyValues.put("data", new com.google.gson.Gson().toJson(rd));
			new ServerRequest(this, "", keyValues, handler, 17,
					AppConstants.MODE_ONE, true, "正在删除图片...").send();
		}

}
