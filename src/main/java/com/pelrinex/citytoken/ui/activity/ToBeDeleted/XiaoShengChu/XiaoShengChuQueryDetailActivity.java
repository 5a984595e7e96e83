/*
 * Shows one student's application details, fetched with the studentId extra, and lets the user
 * open attached material images. onCreate requests the detail. The MSG_LOAD_DETAIL response fills
 * a StudentQueryDetailEntity, splits the attachments by type into householdFiles and houseFiles,
 * creates the download folders, and then showDetail fills in or hides each view. Tapping an
 * attachment calls openFile, which stores downloadPath before requesting the image. The
 * MSG_DOWNLOAD_MATERIAL response decodes it, saves it to that path and opens it in an image
 * viewer. Because downloadPath is a single field, the response is saved to whichever attachment
 * was tapped last.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted.XiaoShengChu;

import android.widget.AdapterView;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.base.BaseActivity;
import com.pelrinex.citytoken.entity.AttachFile;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.StudentQueryDetailEntity;
import com.pelrinex.citytoken.ui.adapter.AttachAdapter;
import com.pelrinex.citytoken.ui.widget.ListViewInScrollView;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiaoShengChuQueryDetailActivity extends BaseActivity implements Handler.Callback{

	/**
	 * Message codes passed to ServerRequest; handleMessage routes each response by them.
	 */
	private static final int MSG_LOAD_DETAIL = 0;
	
	private static final int MSG_DOWNLOAD_MATERIAL = 1;
	
	@ViewInject(id = R.id.hukou_list)
	private ListViewInScrollView householdListView;
	
	@ViewInject(id = R.id.fang_list)
	private ListViewInScrollView houseListView; 
	
	@ViewInject(id = R.id.status_tv)
	private TextView statusText;
	
	@ViewInject(id = R.id.status_im)
	private ImageView statusImage;
	
	@ViewInject(id = R.id.txt_xsc_name)
	private TextView nameText;
	
	@ViewInject(id = R.id.txt_xsc_identitycard)
	private TextView idcardText;
	
	@ViewInject(id = R.id.txt_xsc_school)
	private TextView schoolText;
	
	@ViewInject(id = R.id.txt_xsc_order)
	private TextView enrollmentText;
	
	@ViewInject(id = R.id.txt_xsc_name2)
	private TextView fatherNameText;
	
	@ViewInject(id = R.id.txt_xsc_identitycard2)
	private TextView fatherIdcardText;
	
	@ViewInject(id = R.id.txt_xsc_school2)
	private TextView motherNameText;
	
	@ViewInject(id = R.id.txt_xsc_order2)
	private TextView motherIdcardText;
	
	@ViewInject(id = R.id.txt_xsc_orde)
	private TextView mobileText;
	
	@ViewInject(id = R.id.rl_base_name2)
	private RelativeLayout fatherNameLayout;
	
	@ViewInject(id = R.id.rl_base_identitycard2)
	private RelativeLayout fatherIdcardLayout;
	
	@ViewInject(id = R.id.rl_base_school2)
	private RelativeLayout motherNameLayout;
	
	@ViewInject(id = R.id.rl_base_order22)
	private RelativeLayout motherIdcardLayout;
	
	@ViewInject(id = R.id.ll_fang)
	private LinearLayout houseLayout;
	
	@ViewInject(id = R.id.rl_chanquan)
	private RelativeLayout commonHouseCodeLayout;
	
	@ViewInject(id = R.id.rl_fangaddress)
	private RelativeLayout commonAddressLayout;
	
	@ViewInject(id = R.id.rl_chanquanren)
	private RelativeLayout commonHoldernameLayout;
	
	@ViewInject(id = R.id.rl_address)
	private RelativeLayout addressLayout;
	
	@ViewInject(id = R.id.ll_huji)
	private LinearLayout householdLayout;
	
	@ViewInject(id = R.id.ll_fang2)
	private LinearLayout commonHouseLayout;
	
	@ViewInject(id = R.id.txt_address_fang)
	private TextView commonAddressText;
	
	@ViewInject(id = R.id.txt_xsc_chanquan)
	private TextView commonHouseCodeText;
	
	@ViewInject(id = R.id.txt_xsc_chanquanren)
	private TextView commonHoldernameText;
	
	@ViewInject(id = R.id.hukou_pic)
	private TextView householdPicText;
	
	@ViewInject(id = R.id.txt_address_orde)
	private TextView addressText;
	
	@ViewInject(id = R.id.txt_xsc_chanquan2)
	private TextView otherPropertyTypeText;
	
	@ViewInject(id = R.id.txt_xsc_chanquanren2)
	private TextView otherHolderText;
	
	protected Handler handler;  
	
	/**
	 * Attachments of type "0"; this list is also what the household list's adapter and click
	 * listener index into.
	 */
	List<AttachFile> householdFiles = new ArrayList<AttachFile>();
	
	/**
	 * Attachments of type "1", indexed the same way by the house list's adapter and listener.
	 */
	List<AttachFile> houseFiles = new ArrayList<AttachFile>();
	
	/**
	 * Also names the per-student download subfolder under DOWNLOAD_DIR.
	 */
	String studentId = "";
	
	private StudentQueryDetailEntity detailEntity;
	
	/**
	 * Fixed once, when the class loads, under the external storage root; downloads go to
	 * DOWNLOAD_DIR/<studentId>/<fileName>.
	 */
	static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "citytoken" + File.separator + "download";
	
	/**
	 * Decodes base64 material into bitmaps and writes them to files.
	 */
	private ImageStore imageSaver;
	
	/**
	 * Target file for the pending download; openFile sets it and the MSG_DOWNLOAD_MATERIAL
	 * response reads it.
	 */
	String downloadPath = "";

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xscquery_detail);
		handler = new Handler(this);
		imageSaver = new ImageStore(this);
		studentId = getIntent().getStringExtra("studentId");
		// A null or empty id sends no request, so the layout stays as inflated.
		if(studentId!=null && !studentId.equals("")){
			loadDetail(studentId);
		}
	}

	/**
	 * 处理不同的handler信息
	 */
	@Override
	public boolean handleMessage(Message msg) {
		ApiResult result = (ApiResult) msg.obj;
		switch (msg.what) {
		case MSG_LOAD_DETAIL:
			// Only "0000" counts as success; any other code just toasts the server message.
			if ("0000".equals(result.getCode())) {
				String responseData = result.getData().toString();
				
				detailEntity = new StudentQueryDetailEntity();
				// Each field is read with "" as the default value, so showDetail's equals("")
				// checks treat missing fields as empty.
				detailEntity.setState(JSONUtils.getString(responseData, "state", ""));
				detailEntity.setName(JSONUtils.getString(responseData, "name", ""));
				detailEntity.setSchool(JSONUtils.getString(responseData, "school", ""));
				detailEntity.setIdcard(JSONUtils.getString(responseData, "idcard", ""));
				detailEntity.setEnrollment(JSONUtils.getString(responseData, "enrollment", ""));
				detailEntity.setfName(JSONUtils.getString(responseData, "fName", ""));
				detailEntity.setfIdcard(JSONUtils.getString(responseData, "fIdcard", ""));
				detailEntity.setmName(JSONUtils.getString(responseData, "mName", ""));
				detailEntity.setmIdcard(JSONUtils.getString(responseData, "mIdcard", ""));
				detailEntity.setMobilephone(JSONUtils.getString(responseData, "mobilephone", ""));
				detailEntity.setAddress(JSONUtils.getString(responseData, "address", ""));
				detailEntity.setCommonAddress(JSONUtils.getString(responseData, "commonAddress", ""));
				detailEntity.setCommonHoldername(JSONUtils.getString(responseData, "commonHoldername", ""));
				detailEntity.setCommonHouseCode(JSONUtils.getString(responseData, "commonHouseCode", ""));
				detailEntity.setHouseType(JSONUtils.getString(responseData, "houseType", ""));
				detailEntity.setOtheType(JSONUtils.getString(responseData, "otheType", ""));
				detailEntity.setJzzAddress(JSONUtils.getString(responseData, "jzzAddress", ""));
				
				try {
					// Attachments are read from "stuAttrVo"; types other than "0" and "1" are
					// dropped. A JSON error stops the loop but keeps the files already added, and
					// the detail is still shown.
					JSONArray array = new JSONObject(responseData).getJSONArray("stuAttrVo");
					for (int i = 0; i < array.length(); i++) {
						AttachFile entity = new AttachFile();
						JSONObject object = array.getJSONObject(i);
						entity.setRandomId(object.getString("id"));
						entity.setFileName(object.getString("fileName"));
						entity.setLocalpach(object.getString("path"));
						if(object.getString("type").equals("0"))
							householdFiles.add(entity);
						else if(object.getString("type").equals("1"))
							houseFiles.add(entity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Folders are created before display so that later downloads have somewhere to be
				// saved.
				prepareDownloadDirs();
				showDetail(detailEntity);
			} else {
				BaseToast.showToastNotRepeat(this, result.getMessage(), 2000);
			}
			break;
		case MSG_DOWNLOAD_MATERIAL:
			if ("0000".equals(result.getCode())) {
				String data = result.getData().toString();
				// The base64 image is decoded and saved at the path that openFile chose for the
				// tapped attachment.
				Bitmap userpic = imageSaver.decodeBase64ToBitmap(JSONUtils.getString(data, "materialBase64", ""));
				imageSaver.saveBitmap(downloadPath, userpic);

				// 跳转Gallery查看下载得图片
				Intent imageIntent = new Intent(Intent.ACTION_VIEW);
				File file = new File(downloadPath);
				String type = "image/*";
				imageIntent.setDataAndType(Uri.fromFile(file), type);
				startActivity(imageIntent);
			} else {
				BaseToast.showToastNotRepeat(this, result.getMessage(), 2000);
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	private void showDetail(StudentQueryDetailEntity detailEntity){
		// State "0", "1" and "2" map to pending, approved and rejected; any other value leaves the
		// status views as inflated.
		if(detailEntity.getState().equals("0")){
			statusText.setText("待审核");
			statusImage.setImageResource(R.mipmap.icon_zhuangtai);
		}
		else if(detailEntity.getState().equals("1")){
			statusText.setText("审核通过");
			statusImage.setImageResource(R.mipmap.icon_tongguo);
		}
		else if(detailEntity.getState().equals("2")){
			statusText.setText("审核不通过");
			statusImage.setImageResource(R.mipmap.icon_weitongguo);
		}
		// houseType "0" hides the ll_fang2 block and fills the ll_fang rows, hiding each row whose
		// value is empty. Any other houseType hides ll_fang and fills the other-housing rows.
		if(detailEntity.getHouseType().equals("0")){
			commonHouseLayout.setVisibility(View.GONE);
			if(detailEntity.getCommonAddress().equals(""))
				commonAddressLayout.setVisibility(View.GONE);
			else
				commonAddressText.setText(detailEntity.getCommonAddress());
			if(detailEntity.getCommonHouseCode().equals(""))
				commonHouseCodeLayout.setVisibility(View.GONE);
			else
				commonHouseCodeText.setText(detailEntity.getCommonHouseCode());
			if(detailEntity.getCommonHoldername().equals(""))
				commonHoldernameLayout.setVisibility(View.GONE);
			else
				commonHoldernameText.setText(detailEntity.getCommonHoldername());
		}
		else{
			//其他住房情况
			houseLayout.setVisibility(View.GONE);
			// otheType codes "0" to "4" each map to a fixed label; for "4" the second row shows
			// jzzAddress, otherwise commonAddress.
			if(detailEntity.getOtheType().equals("0"))
				otherPropertyTypeText.setText("拆迁安置房");
			else if(detailEntity.getOtheType().equals("1"))
				otherPropertyTypeText.setText("实际入住未领产权证");
			else if(detailEntity.getOtheType().equals("2"))
				otherPropertyTypeText.setText("租赁房屋");
			else if(detailEntity.getOtheType().equals("3"))
				otherPropertyTypeText.setText("其他情况");
			else if(detailEntity.getOtheType().equals("4"))
				otherPropertyTypeText.setText("居住证");
			if(detailEntity.getOtheType().equals("4"))
				otherHolderText.setText(detailEntity.getJzzAddress());
			else
				otherHolderText.setText(detailEntity.getCommonAddress());
		}
		// The whole household block is hidden only when there is no address and no household file;
		// with files but no address, only the address row is hidden.
		if(detailEntity.getAddress().equals("") && householdFiles.size()==0){
			householdLayout.setVisibility(View.GONE);
		}
		else if(detailEntity.getAddress().equals(""))
			addressLayout.setVisibility(View.GONE);
		else
			addressText.setText(detailEntity.getAddress());
		// An adapter is set only when there are files; with no household files, the picture label
		// is hidden instead.
		if(householdFiles.size()>0){
			AttachAdapter adapter = new AttachAdapter(this, householdFiles);
			householdListView.setAdapter(adapter);
		}
		else
			householdPicText.setVisibility(View.GONE);
		if(houseFiles.size()>0){
			AttachAdapter adapter = new AttachAdapter(this, houseFiles);
			houseListView.setAdapter(adapter);
		}
		// Name, school, id card, enrollment and mobile number are always set; the parent rows
		// below are hidden when empty.
		nameText.setText(detailEntity.getName());
		schoolText.setText(detailEntity.getSchool());
		idcardText.setText(detailEntity.getIdcard());
		enrollmentText.setText(detailEntity.getEnrollment());
		if(detailEntity.getfName().equals(""))
			fatherNameLayout.setVisibility(View.GONE);
		else
			fatherNameText.setText(detailEntity.getfName());
		if(detailEntity.getmName().equals(""))
			motherNameLayout.setVisibility(View.GONE);
		else
			motherNameText.setText(detailEntity.getmName());
		if(detailEntity.getfIdcard().equals(""))
			fatherIdcardLayout.setVisibility(View.GONE);
		else
			fatherIdcardText.setText(detailEntity.getfIdcard());
		if(detailEntity.getmIdcard().equals(""))
			motherIdcardLayout.setVisibility(View.GONE);
		else
			motherIdcardText.setText(detailEntity.getmIdcard());
		mobileText.setText(detailEntity.getMobilephone());
		// Listeners index into the same lists the adapters show, so a click position maps to the
		// tapped attachment.
		householdListView.setOnItemClickListener(new HouseholdFileClickListener(this));
		houseListView.setOnItemClickListener(new HouseFileClickListener(this));
	}
	
	/**
	 * 加载学生详情
	 */
	private void loadDetail(String studentId) {

		// Same request wrapping as downloadMaterial, under service "XSC010"; the result is
		// delivered as MSG_LOAD_DETAIL.
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("studentId", studentId);
		
		List<Map<String, String>> arrayData = CommonUtils.toSingleEntryMaps(dataMap);

		RequestData requestData = CommonUtils.createRequestWithNewId(
				"XSC010", new com.google.gson.Gson()
						.toJson(arrayData));

		Map<String, String> map = new HashMap<String, String>();
		map.put("key", "");
		map.put("data", new com.google.gson.Gson().toJson(requestData));
		new ServerRequest(this, "", map, this.handler, MSG_LOAD_DETAIL,
				AppConstants.MODE_ONE, true, "获取数据...").request();
	}
	
	/**
	 * 下载材料图片数据
	 */
	final void downloadMaterial(String path) {

		// Sends the attachment's server path under service "XSC004"; the image comes back as
		// MSG_DOWNLOAD_MATERIAL.
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("path", path);
		
		List<Map<String, String>> arrayData = CommonUtils.toSingleEntryMaps(dataMap);

		RequestData requestData = CommonUtils.createRequestWithNewId(
				"XSC004", new com.google.gson.Gson()
						.toJson(arrayData));

		Map<String, String> map = new HashMap<String, String>();
		map.put("key", "");
		map.put("data", new com.google.gson.Gson().toJson(requestData));
		new ServerRequest(this, "", map, this.handler, MSG_DOWNLOAD_MATERIAL,
				AppConstants.MODE_ONE, true, "加载中...").request();
	}
	
	
	/**
	 * 为下载功能准备本地目录
	 */
	private void prepareDownloadDirs() {
		// mkdir creates only the final folder, so this succeeds only if the citytoken parent
		// already exists.
		File downloadDir = new File(DOWNLOAD_DIR);
		if (!downloadDir.exists()) {
			downloadDir.mkdir();
		}

		// A per-student subfolder is made only when there is at least one attachment to download.
		if (householdFiles.size() > 0 || houseFiles.size() > 0) {
			downloadDir = new File(DOWNLOAD_DIR + File.separator
					+ studentId);
			if (!downloadDir.exists()) {
				downloadDir.mkdir();
			}
		}

	}

	private void openFile(AttachFile file) {
		// Example: studentId "42" and fileName "a.jpg" give DOWNLOAD_DIR/42/a.jpg. This path must
		// be stored before the request, because the response reads it.
		downloadPath = DOWNLOAD_DIR + File.separator + studentId + File.separator + file.getFileName();
		downloadMaterial(file.getLocalpach());
	}

	private class HouseholdFileClickListener implements AdapterView.OnItemClickListener {
		HouseholdFileClickListener(XiaoShengChuQueryDetailActivity activity) {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes householdFiles directly.
			openFile(householdFiles.get(position));
		}
	}

	private class HouseFileClickListener implements AdapterView.OnItemClickListener {
		HouseFileClickListener(XiaoShengChuQueryDetailActivity activity) {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes houseFiles directly.
			openFile(houseFiles.get(position));
		}
	}
}
