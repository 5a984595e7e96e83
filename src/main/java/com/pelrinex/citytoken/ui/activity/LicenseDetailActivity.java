/*
 * Shows the image files of one certificate and can save them to storage. onCreate reads
 * certificateId and certificateName from the intent extras and sends a ServerRequest. The reply
 * comes back to handleMessage under WHAT_LOAD_LICENSES. There, each record's fileContent string
 * goes into downloadPathList, which feeds the LicensePicAdapter grid and is also the input for
 * saving. The title bar's right text is shown only once that list is non-empty. Tapping it opens a
 * ConfirmDialog whose confirm button starts DownloadLicenseImagesTask. The task turns each string
 * into a Bitmap through ImageStore off the UI thread, writes it with saveBitmapToFile, and
 * recycles the bitmaps in onPostExecute.
 */
package com.pelrinex.citytoken.ui.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.adapter.LicensePicAdapter;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.ui.widget.NoScrollGridView;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.smartxycustomview.ConfirmDialog;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 证照详情
 */
public class LicenseDetailActivity extends BaseCityActivity implements
		Handler.Callback, View.OnClickListener {

	// 加载证照列表
	private static final int WHAT_LOAD_LICENSES = 0;

	/**
	 * The four annotated views are bound from these layout ids, and onCreate uses titleBar and
	 * licenseNameText directly after setContentView.
	 */
	@ViewInject(id = R.id.title_bar)
	private TitleBar titleBar;
	@ViewInject(id = R.id.license_name_tv)
	private TextView licenseNameText;
	@ViewInject(id = R.id.pic_grid_view)
	private NoScrollGridView picGridView;
	@ViewInject(id = R.id.nodata)
	private TextView noDataView;

	private LicensePicAdapter imageAdapter;
	/**
	 * Holds the fileContent strings in server order and is only ever appended to. The grid adapter
	 * shares this same list instance, and the download task iterates it.
	 */
	private ArrayList<String> downloadPathList = new ArrayList<String>();
	private ConfirmDialog confirmDialog;

	private Handler handler;
	/**
	 * Filled by doInBackground with one entry per content string, null where decoding failed, and
	 * emptied of pixel memory by onPostExecute.
	 */
	private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
	private ImageStore imageStore;
	/**
	 * Appears only in the confirmation dialog's message text.
	 */
	private static final String CITY_TOKEN_DIR = Environment
			.getExternalStorageDirectory() + "/CityToken/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license_detail);
		handler = new Handler(this);
		imageStore = new ImageStore(this);

		// The starting intent must carry extras, since getExtras() returns null otherwise and the
		// chained getString call would throw.
		String certificateId = getIntent().getExtras().getString("certificateId");
		String certificateName = getIntent().getExtras().getString("certificateName");

		// 设置标题
		titleBar.setTitle("我的证照");
		// The download action stays hidden until handleMessage finds at least one file.
		titleBar.setRightTextVisibility(View.GONE);
		// Clicks reach onClick, which reacts only to the id right_function_text_1.
		titleBar.setRightTextClickListener(this);

		licenseNameText.setText(certificateName);

		// 加载证照数据
		loadLicenseData(certificateId);
	}

	/**
	 * 加载证照数据
	 */
	private void loadLicenseData(String certificateId) {
		Map<String, String> userParams = new HashMap<String, String>();
		userParams.put("userId", app.getLoginUserId());
		userParams.put("certificateType", certificateId);//证照类型
		// The user and type pairs become a list of maps, which Gson serializes as the payload of
		// request code M0109.
		List<Map<String, String>> listMap = CommonUtils.toSingleEntryMaps(userParams);

		Gson jsonConverter = new Gson();
		RequestData request = CommonUtils.createRequestWithNewId(
				"M0109",
				jsonConverter.toJson(listMap));

		jsonConverter = new Gson();

		// The outer envelope sends an empty key and the JSON of the whole RequestData under
		// "data".
		Map<String, String> mainParams = new HashMap<String, String>();
		mainParams.put("key", "");
		mainParams.put("data", jsonConverter.toJson(request));

		// The handler was built with this activity as its callback, so the reply arrives in
		// handleMessage with what set to WHAT_LOAD_LICENSES.
		new ServerRequest(this, "",
				mainParams, handler, WHAT_LOAD_LICENSES,
				AppConstants.MODE_ONE, true, "获取数据...").sendRequest();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message is cast to ApiResult before its what value is checked.
		ApiResult result = (ApiResult) msg.obj;

		// 加载证照信息
		if (msg.what == WHAT_LOAD_LICENSES) {
			// The code "0000" means success; any other code only shows the server's message as a
			// toast and leaves the views untouched.
			if ("0000".equals(result.getCode())) {
				String fileArrays = result.getData().toString();

				// An empty string or the literal text "null" skips parsing, so the list stays
				// empty and the no-data view appears.
				if (!TextUtils.isEmpty(fileArrays) && !"null".equals(fileArrays)) {
					try {
						// Each element needs both fileName and fileContent. A missing key throws
						// JSONException, which ends the loop but keeps the entries already added;
						// with three records and the second lacking fileContent, the list holds
						// one.
						JSONArray jsonArray = new JSONArray(fileArrays);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);

							String fileName = jsonObject.getString("fileName");
							String contents = jsonObject.getString("fileContent");
							downloadPathList.add(contents);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Logger.log("LicenseDetailActivity", "mDownloadPathList = " + downloadPathList);
				// An empty list shows the no-data text and keeps the download action hidden;
				// otherwise the grid gets an adapter over the collected strings.
				if(downloadPathList.size() == 0){
					noDataView.setVisibility(View.VISIBLE);
					titleBar.setRightTextVisibility(View.GONE);
				}else{
					titleBar.setRightTextVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
					imageAdapter = new LicensePicAdapter(this, downloadPathList);
					picGridView.setAdapter(imageAdapter);
				}
			} else {
				BaseToast.showToastNotRepeat(this, result.getMessage(), 2000);
			}
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_function_text_1:

			// The click is ignored when there is nothing to save or a dialog is already showing,
			// so dialogs never stack.
			if (downloadPathList.size() > 0
					&& (confirmDialog == null || !confirmDialog.isShowing())) {

				confirmDialog = new ConfirmDialog("确认下载", "文件将被下载到" + CITY_TOKEN_DIR + ", 下载文件较大，需要较长时间", "取消",
						"确定", this, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						// Running on THREAD_POOL_EXECUTOR keeps this task from queueing behind
						// other AsyncTasks on the default serial executor.
						DownloadLicenseImagesTask task = new DownloadLicenseImagesTask();
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});

				// A freshly inflated copy of this screen's layout serves only as the anchor view
				// for centering the dialog.
				View rootLayout = LayoutInflater.from(this).inflate(R.layout.activity_license_detail, null);
				confirmDialog.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 下载证照图片（AsyncTask）
	 */
	private class DownloadLicenseImagesTask extends
			AsyncTask<Void, Void, Void> {
		/**
		 * Created together with the task; it is shown on the UI thread in onPreExecute and
		 * dismissed in onPostExecute.
		 */
		private LoadingDialog progressDialog = new LoadingDialog(
				LicenseDetailActivity.this, "正在下载图片...");

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			ImageStore mImageStore = new ImageStore(LicenseDetailActivity.this);
			for (String content : downloadPathList) {
				// Names come from the current time in milliseconds, so the ".jpg" suffix makes
				// saveBitmapToFile choose JPEG; two images handled in the same millisecond get the
				// same name.
				String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
				Bitmap bitmap = mImageStore.decodeBase64ToBitmap(content);//参数为图片content
				// The returned path is not used, and a null bitmap returns before any file is
				// created.
				saveBitmapToFile(mImageStore, bitmap, fileName);
				// Null results are added as well, which is why onPostExecute checks each entry
				// before recycling.
				bitmapList.add(bitmap);
			}
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Recycling runs only after every file has been written, because doInBackground
			// finishes before onPostExecute starts.
			for (int i = 0; i < bitmapList.size(); i++) {
				// 解码失败的图片为null
				if (bitmapList.get(i) != null) {
					bitmapList.get(i).recycle();
				}
			}
			BaseToast.showToastNotRepeat(LicenseDetailActivity.this, "下载成功", 2000);

		}
	}


	/**
	 * 将图片保存到文件中
	 */
	private String saveBitmapToFile(ImageStore mImageStore, Bitmap bitmap, String fileName) {
		// The result is null for a null bitmap, an empty string when external storage is not
		// mounted, and otherwise the path, even if writing failed.
		String imgPath = "";
		if (bitmap == null) {
			return null;
		}
		int bW = bitmap.getWidth();
		int bH = bitmap.getHeight();
		// The height-to-width ratio defaults to 1.0 when either side is 0, which avoids dividing
		// by zero; an image 800 wide and 600 high gives 0.75.
		Double heightRatio = 1.0;
		if (bW != 0 && bH != 0) {
			heightRatio = Double.valueOf((double) bH / bW);
		}
		String localPath = mImageStore.getRootPath() + fileName;
		File f = new File(localPath);
		// Missing parent directories and an empty file are created first. A creation failure is
		// only logged, and the FileOutputStream below still tries to open the path.
		if (!f.exists()) {
			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
			try {
				f.createNewFile();
			} catch (IOException e) {
				Log.i("file", "拍照文件创建失败");
			}
		}

		// Writing happens only while external storage is mounted; otherwise any empty file created
		// above is left as it is.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			imgPath = StringUtils.isNotBlank(localPath) ? localPath : "";
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(imgPath);
				int count = bitmap.getByteCount();
				// A ".png" suffix selects PNG and anything else selects JPEG. The quality of 80
				// affects JPEG, while PNG compression is lossless and ignores it.
				Bitmap.CompressFormat format = localPath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
				bitmap.compress(format, 80, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases the stream even when compress throws.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			Log.d("TestFile", "SD card is not avaiable/writeable right now.");
		}
		return imgPath;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter exists only if the load returned at least one file; it releases the bitmaps
		// it holds for the grid.
		if (imageAdapter != null) {
			imageAdapter.recycleBitmaps();
		}
	}
}
