/*
 * Hosts a web page in a browser core and links it to native steps for attaching materials to an
 * affair. The page calls the registered "oneCardComponents" bridge. The bridge stores the chosen
 * material in currentAttachment, then opens a camera, a gallery picker, a certificate picker or a
 * choice popup. onActivityResult takes the outcome and sends server requests, whose replies arrive
 * in handleMessage by what code: 19 for the Base64 image upload, which chains into a 34 attachment
 * record, and 35 for path-less records and deletions. Picker selections are cached per certificate
 * type key in certificatesByKey, so a later open can work out which certificates were added or
 * removed.
 */
package com.pelrinex.citytoken.ui.activity.abs;

import android.content.Context;
import android.content.Intent;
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
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.base.BaseAbsVer1;
import com.pelrinex.citytoken.entity.AttachmentEntity;
import com.pelrinex.citytoken.entity.OneCardCertificatesEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.OneCardSolution.CertificatesActivity;
import com.pelrinex.citytoken.ui.activity.SearchActivity;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow2;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCoreListener;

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
import org.json.JSONObject;

/**
 * LT事项Abs
 */
public class AbsStandardWorkActivity extends BaseAbsVer1 implements Handler.Callback,
		View.OnClickListener {

	/**
	 * Looked up by id in onCreate. Its left image is shown only while the web view has history to
	 * go back to.
	 */
	protected TitleBar titleBar4;

	@ViewInject(id = R.id.abs_webview)
	protected LinearLayout webContainer;
	@ViewInject(id = R.id.ll_jiazai)
	protected LinearLayout loadingLayout;
	@ViewInject(id = R.id.progressDialog)
	protected LinearLayout progressLayout;
	/**
	 * Bound to this activity's onClick, where it steps back through web history before finishing.
	 */
	@ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
	protected TextView backButton;

	// 证照列表，按证照类型分组
	private Map<String, List<OneCardCertificatesEntity>> certificatesByKey = new HashMap<>();
	// 选中的证照
	private List<OneCardCertificatesEntity> selectedCertificates = new ArrayList<>();
	// 证照附件列表
	private ArrayList<AttachmentEntity> attachments = new ArrayList<>();
	// 当前附件
	private AttachmentEntity currentAttachment;
	// 上传文件或图片的服务器路径
	private String uploadPath = "";

	/**
	 * These ids are echoed to the page by getWorkId and sent in attachment records. aoId starts
	 * from the "workDetId" extra and is replaced by the "uuid" of each one_card_id, one_card_photo
	 * and one_card_file request.
	 */
	private String aoId = "";
	private String workId = "";
	/**
	 * Becomes "0" when the "isGet" extra is blank.
	 */
	private String getFlag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_base_ver1_abs);

		titleBar4 = (TitleBar) findViewById(R.id.title_bar);
		// Stays hidden until onPageFinished finds back history.
		titleBar4.setLeftImage1Visibility(View.GONE);

		setupTitleBar();

		// A non-blank inherited title fixes the bar text. When it is blank, the listener below
		// copies the page's own title on progress and title events.
		if (!StringUtils.isBlank(title)) {
			titleBar4.setTitle(title);
		}

		webView.setBrowserCoreListenerListener(new BrowserCoreListener() {

			@Override
			public void onProgressChanged(WebView wView, int newProgress) {
				if (StringUtils.isBlank(title)) {
					String newTitle = wView.getTitle();
					titleBar4.setTitle(newTitle);
				}
			}

			@Override
			public void onPageStarted(WebView wView, String url, Bitmap favicon) {
				// The inherited checkCommUtils chooses between the page container and the loading
				// layout. When it passes, the progress layout stays visible until onPageFinished
				// hides it.
				if (!checkCommUtils()) { // 暂无数据
					webContainer.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
				} else {
					webContainer.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView wView, String url) {
				if (wView.canGoBack()) {
					titleBar4.setLeftImage1Visibility(View.VISIBLE);
				} else {
					titleBar4.setLeftImage1Visibility(View.GONE);
				}
				if (!checkCommUtils()) { // 暂无数据
					webContainer.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
				} else {
					webContainer.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView wView, String url) {
				return false;
			}

			@Override
			public boolean onReceivedError(WebView wView, int errorCode,
					String description, String failingUrl) {
				return false;
			}

			@Override
			public void onLoadResource(WebView wView, String url) {
			}

			@Override
			public boolean onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				return false;
			}

			@Override
			public void onReceivedTitle(WebView wView, String title) {
				if (StringUtils.isBlank(AbsStandardWorkActivity.this.title)) {
					titleBar4.setTitle(title);
				}
			}
		});

		// 初始化JavaScript接口组件
		webView.registerComponents("oneCardComponents",
				new OneCardComponents());

		// webContainer装载WebView容器
		webContainer.addView(webView);

		// getExtras() can return null, so the launching intent must carry extras. Blank values
		// fall back to "", or to "0" for isGet.
		Bundle bundle = getIntent().getExtras();

		workId = StringUtils.isBlank(bundle.getString("workId")) ? "" : bundle
				.getString("workId");
		getFlag = StringUtils.isBlank(bundle.getString("isGet")) ? "0" : bundle
				.getString("isGet");
		aoId = StringUtils.isBlank(bundle.getString("workDetId")) ? "" : bundle
				.getString("workDetId");

	}

	/**
	 * Handles the popup items. The certificate item opens the picker with flag "2", so its result
	 * returns as request 23. The other two items start the camera or the gallery.
	 */
	private class MenuClickListener implements View.OnClickListener {

		Intent pendingIntent = null;

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.rl_extend:
				openCertificates(pendingIntent, "2");
				break;
			case R.id.take_photo:
				takePhoto(pendingIntent);
				break;
			case R.id.select_photo:
				pickPhoto(pendingIntent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * JavaScript bridge registered in onCreate. Each call stores its callBackMethod in the
	 * inherited callbackMethod field, which the requests built afterwards hand to ServerRequest.
	 */
	public class OneCardComponents extends AbsComponents {

		@Override
		protected ComponentsResult onExec(String service, String callBackMethod,
				JSONArray params) throws Exception {
			Logger.debug("", "AbsStandardWorkActivity_action====>" + service);
			Logger.debug("", "AbsStandardWorkActivity_callBackMethod====>"
					+ callBackMethod);
			Logger.debug("", "AbsStandardWorkActivity_params====>" + params);

			AbsStandardWorkActivity.this.callbackMethod = callBackMethod;

			// Only "appClick" is acted on. params[0] names the action and params[1] is a JSON
			// string read with JSONUtils; missing keys become "".
			if ("appClick".equals(service)) {
				String componentsMethod = params.getString(0);
				String componentsMethodParams = params.getString(1);
				// Each material action replaces currentAttachment, so a later onActivityResult
				// applies to the most recently chosen material.
				if ("one_card_id".equals(componentsMethod)) {

					currentAttachment = new AttachmentEntity();
					// 一证通材料名称
					currentAttachment.setAppAttName(JSONUtils.getString(
							componentsMethodParams, "appAttName", ""));
					// 一证通材料id
					currentAttachment.setAppAttId(JSONUtils.getString(
							componentsMethodParams, "appAttId", ""));
					// 年证照材料id
					currentAttachment.setId(JSONUtils.getString(
							componentsMethodParams, "id", ""));
					// 证照类型key
					currentAttachment.setZzKey(JSONUtils.getString(
							componentsMethodParams, "zzKey", ""));
					// 是否是本人办理(0：非本人，1：本人)
					currentAttachment.setIsMe(JSONUtils.getString(
							componentsMethodParams, "isMe", ""));

					aoId = JSONUtils.getString(componentsMethodParams, "uuid",
							"");

					// Flag "1" launches the picker with request 21, whose result is answered
					// through the page's one_card_id function.
					openCertificates((Intent) null, "1");

				} else if ("one_card_photo".equals(componentsMethod)) {

					currentAttachment = new AttachmentEntity();
					// 一证通材料名称
					currentAttachment.setAppAttName(JSONUtils.getString(
							componentsMethodParams, "appAttName", ""));
					// 一证通材料id
					currentAttachment.setAppAttId(JSONUtils.getString(
							componentsMethodParams, "appAttId", ""));
					// 年证照材料id
					currentAttachment.setId(JSONUtils.getString(
							componentsMethodParams, "id", ""));
					// 证照类型key
					currentAttachment.setZzKey(JSONUtils.getString(
							componentsMethodParams, "zzKey", ""));
					// 是否是本人办理(0：非本人，1：本人)
					currentAttachment.setIsMe(JSONUtils.getString(
							componentsMethodParams, "isMe", ""));

					aoId = JSONUtils.getString(componentsMethodParams, "uuid",
							"");

					takePhoto((Intent) null);

				} else if ("one_card_file".equals(componentsMethod)) {

					currentAttachment = new AttachmentEntity();
					// 一证通材料名称
					currentAttachment.setAppAttName(JSONUtils.getString(
							componentsMethodParams, "appAttName", ""));
					// 一证通材料id
					currentAttachment.setAppAttId(JSONUtils.getString(
							componentsMethodParams, "appAttId", ""));
					// 年证照材料id
					currentAttachment.setId(JSONUtils.getString(
							componentsMethodParams, "id", ""));
					// 证照类型key
					currentAttachment.setZzKey(JSONUtils.getString(
							componentsMethodParams, "zzKey", ""));
					// 是否是本人办理(0：非本人，1：本人)
					currentAttachment.setIsMe(JSONUtils.getString(
							componentsMethodParams, "isMe", ""));

					aoId = JSONUtils.getString(componentsMethodParams, "uuid",
							"");

					pickPhoto((Intent) null);

				} else if ("one_card_delete".equals(componentsMethod)) {

					// Unchecks only the first checked cached certificate with this uuid in its
					// key's group, so the picker shows it unselected next time. It then asks the
					// server to delete the certificate, passing the page callback.
					String uuid = JSONUtils.getString(componentsMethodParams,
							"uuid", "");

					String zzKey = JSONUtils.getString(componentsMethodParams,
							"zzKey", "");

					List<OneCardCertificatesEntity> zjcodes = certificatesByKey
							.get(zzKey);

					if (zjcodes != null) {
						for (OneCardCertificatesEntity zjcode : zjcodes) {
							if (zjcode.getUuid().equals(uuid) && zjcode.isChecked()) {
								zjcode.setChecked(false);
								break;
							}
						}
					}

					deleteAttachmentWithCallback(uuid);

				} else if ("one_card_clpop".equals(componentsMethod)) {

					currentAttachment = new AttachmentEntity();
					// 一证通材料名称
					currentAttachment.setAppAttName(JSONUtils.getString(
							componentsMethodParams, "appAttName", ""));
					// 一证通材料id
					currentAttachment.setAppAttId(JSONUtils.getString(
							componentsMethodParams, "appAttId", ""));
					// 年证照材料id
					currentAttachment.setId(JSONUtils.getString(
							componentsMethodParams, "id", ""));
					// 证照类型key
					currentAttachment.setZzKey(JSONUtils.getString(
							componentsMethodParams, "zzKey", ""));
					// 是否是本人办理(0：非本人，1：本人)
					currentAttachment.setIsMe(JSONUtils.getString(
							componentsMethodParams, "isMe", ""));
					currentAttachment.setHasDzzz(JSONUtils.getString(
							componentsMethodParams, "", ""));

					// Example: isMe "1" with hasDzzz "2" gives cl "1", a popup that also offers
					// the certificate picker. Every other pair gives "0", the photo choices only.
					String cl = "0";
					if ("1".equals(currentAttachment.getIsMe())
							&& "2".equals(currentAttachment.getHasDzzz())) {
						cl = "1";
					}

					showPopupMenu(cl);
				}
			}

			// Returns null for every service. Outcomes reach the page later through
			// loadJavaScript.
			return null;
		}

		@Override
		protected void onInit(Context context, BrowserCore webView) {
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the web view from its container after the base class has run its own teardown.
		if (webView != null && webContainer != null) {
			webContainer.removeView(webView);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK skip all handling, but still reach
		// super.onActivityResult.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request 1 is the camera. takePhoto had the photo written to pageTag; it is decoded
			// with sampling, given a fresh pageKey and uploaded as Base64 when the network is up.
			case 1:
				Logger.debug("", "tmpPicPath==>" + pageTag);
				Bitmap bimmap = pageHelper.decodeSampledBitmap(pageTag);
				pageKey = UUID.randomUUID().toString();
				if (commUtils.isNetworkAvailable()) {
					String bitmapStr = ImageStore.bitmapToBase64(bimmap);
					uploadMaterialBase64(pageKey, bitmapStr);
				} else {
					BaseToast.showToastNotRepeat(this, "",
							2000);
				}
				break;
			case 3:

				// Request 3 is the gallery pick. The image path is resolved from the result
				// intent, and a null decode shows a toast instead of uploading.
				String picturePath = ImageStore.getPathFromIntent(this, data);
				Logger.debug("", "picturePath = " + picturePath);

				Bitmap bitmap = pageHelper.decodeSampledBitmap(picturePath);
				if (bitmap == null) {
					BaseToast.showToastNotRepeat(this, "\u8bf7\u9009\u62e9\u56fe\u7247\u4e0a\u4f20~",
							2000);
				} else {
					// pageKey ties this upload across two server round trips: handleMessage 19
					// uses it as the certificate uuid, and 34 returns it to the page.
					pageKey = UUID.randomUUID().toString();
					// 判断网络
					if (commUtils.isNetworkAvailable()) {
						String bitmapStr = ImageStore.bitmapToBase64(bitmap);
						uploadMaterialBase64(pageKey, bitmapStr);
					} else {
						BaseToast.showToastNotRepeat(this, "",
								2000);
					}
				}

				break;
			// Request 21 falls through to 23. Both carry the picker's full list back under
			// "zjCode" and differ only in the JavaScript function called at the end.
			case 21:

			case 23:

				selectedCertificates = (List<OneCardCertificatesEntity>) data
						.getSerializableExtra("zjCode");
				// These early returns also skip the super.onActivityResult call at the end.
				if (selectedCertificates == null) {
					return;
				}

				if (currentAttachment == null) {
					return;
				}

				Logger.debug("", "" + currentAttachment.getZzKey());
				List<OneCardCertificatesEntity> currentCertificates = certificatesByKey
						.get(currentAttachment.getZzKey());

				// zjIds collects certificates whose checked state changed. zjCodes collects every
				// checked one for the page.
				List<OneCardCertificatesEntity> zjIds = new ArrayList<OneCardCertificatesEntity>();
				List<OneCardCertificatesEntity> zjCodes = new ArrayList<OneCardCertificatesEntity>();
				for (OneCardCertificatesEntity sc : selectedCertificates) {
					if (sc.isChecked()) {
						zjCodes.add(sc);
					}

					// On the first open for this key there is no cache, so every checked entry
					// counts as newly added.
					if (currentCertificates == null) { // 第一次打开
						if (sc.isChecked()) { // 选中
							zjIds.add(sc);
						}
					} else { // 不是第一次打开
						// Otherwise each returned entry is matched by code against the cache, and
						// only a state flip is recorded, which also updates the cached flag.
						// Example: cache A checked, B unchecked; result A unchecked, B checked
						// gives zjIds [A, B], cache A false, B true, and zjCodes [B].
						for (OneCardCertificatesEntity cc : currentCertificates) {
							if (!cc.getCode().equals(sc.getCode())) {
								continue;
							}
							if (sc.isChecked()) { // 选中
								if (!cc.isChecked()) {
									zjIds.add(sc);
									cc.setChecked(true);
								}
							} else { // 未选中
								if (cc.isChecked()) {
									zjIds.add(sc);
									cc.setChecked(false);
								}
							}
						}
					}
				}

				// The first result list itself becomes the cache. Later results only change flags
				// on the cached objects, so returned entries whose code is not cached are not
				// stored.
				if (currentCertificates == null) {
					certificatesByKey.put(currentAttachment.getZzKey(),
							selectedCertificates);
				} else {
					certificatesByKey.put(currentAttachment.getZzKey(),
							currentCertificates);
				}

				Logger.debug("", "zjIds.size()=" + zjIds.size());
				if (zjIds.size() > 0) {
					// Checked changes become records without a file path, and unchecked ones are
					// deleted by uuid. Neither passes a page callback.
					for (OneCardCertificatesEntity sc : zjIds) {
						if (sc.isChecked()) {
							uploadCertificateWithoutPath(sc, currentAttachment);
						} else {
							deleteAttachment(sc.getUuid());
						}

					}
				}

				// The page receives a JSON array of all certificates checked in this result, plus
				// '1' on the popup route.
				if (requestCode == 21) {
					webView.loadJavaScript("one_card_id(" + gson.toJson(zjCodes)
							+ ")");
				} else if (requestCode == 23) {

					webView.loadJavaScript("one_card_clpop(" + gson.toJson(zjCodes)
							+ ",'1')");
				}

				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * cl is "0" or "1"; any other value leaves item visibility unchanged. The popup is created
	 * once and reused.
	 */
	private void showPopupMenu(String cl) {

		// 实例化选择菜单
		if (popupDialog == null) {
			popupDialog = new PhotoPopupWindow2(this, "",
					new MenuClickListener(), 0, "");
		}

		if ("0".equals(cl)) { // 拍照或选择
			popupDialog.setItemVisibility("", View.GONE);
			popupDialog.setItemVisibility("", View.VISIBLE);
			popupDialog.setItemVisibility("", View.VISIBLE);

		} else if ("1".equals(cl)) { // 拍照或选择或证照

			popupDialog.setItemVisibility("", View.VISIBLE);
			popupDialog.setItemVisibility("", View.VISIBLE);
			popupDialog.setItemVisibility("", View.VISIBLE);
		}
		
		// 显示窗口
		if (!popupDialog.isShowing()){
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.activity_base_ver1_abs, null);
			popupDialog.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
		}
	}

	private void takePhoto(Intent data) {
		if (popupDialog == null) {
			// 实例化选择菜单
			popupDialog = new PhotoPopupWindow2(this, "",
					new MenuClickListener(), 0, "");
		}

		// Closes the popup first, because this also runs from a popup item.
		popupDialog.dismiss();

		// 判断SDkard是否存在
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			BaseToast.showToastNotRepeat(this, "",
					2000);
			return;
		}

		// Every capture reuses one file name under imageUploadDir, so a new photo replaces the
		// previous one.
		pageTag =imageUploadDir + "zj.jpg";

		// On failure pageTag is cleared and no camera starts.
		if (!CommonUtils.createFileIfAbsent(pageTag)) {
			pageTag = "";
			BaseToast.showToastNotRepeat(this, "\u62cd\u7167\u4e0a\u4f20\u51fa\u9519",
					2000);
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to that file, which is why case 1
		// reads pageTag rather than the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pageTag)));
		AbsStandardWorkActivity.this.startActivityForResult(intent,
				1);
	}

	private void pickPhoto(Intent data) {
		if (popupDialog == null) {
			popupDialog = new PhotoPopupWindow2(this, "",
					new MenuClickListener(), 0, "");
		}

		popupDialog.dismiss();

		// 判断外部存储器是否存在
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			BaseToast.showToastNotRepeat(this, "",
					2000);
			return;
		}

		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		AbsStandardWorkActivity.this.startActivityForResult(intent,
				3);
	}

	private void openCertificates(Intent data, String flag) {
		if (popupDialog == null) {
			popupDialog = new PhotoPopupWindow2(this, "",
					new MenuClickListener(), 0, "");
		}

		popupDialog.dismiss();

		// Without a chosen material there is no key to look up, so nothing opens.
		if (currentAttachment == null) {
			return;
		}

		// 证照附件类型key
		String zzKey = currentAttachment.getZzKey();

		// 证照类型对应的证照列表
		List<OneCardCertificatesEntity> certificates = certificatesByKey
				.get(zzKey);

		Intent intent = new Intent(this, CertificatesActivity.class);
		Bundle bundle = new Bundle();
		// 证照列表
		bundle.putSerializable("zjCode", (Serializable) certificates);
		bundle.putString("isOneself", currentAttachment.getIsMe());
		bundle.putString("zjzKey", currentAttachment.getZzKey());
		intent.putExtras(bundle);

		// Flag "2" (popup route) uses request 23 and flag "1" (one_card_id route) uses 21. Any
		// other flag starts nothing.
		if ("2".equals(flag)) {
			AbsStandardWorkActivity.this.startActivityForResult(intent,
					23);
		} else if ("1".equals(flag)) {
			AbsStandardWorkActivity.this.startActivityForResult(intent,
					21);
		}
	}

	/**
	 * 生成证照附件上传
	 */
	private void uploadCertificateAttachment(
			OneCardCertificatesEntity certificate, AttachmentEntity info) {
		// A null certificate or material sends nothing.
		if (certificate == null || info == null) {
			return;
		}

		// A new formatter is made per call. attauploaddate is the device's local time to the
		// second.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Fields match uploadCertificateWithoutPath except attapath, which carries uploadPath from
		// the last 19 reply. The reply comes back as what 34, and callbackMethod is passed to
		// ServerRequest.
		Map<String, String> maps = new HashMap<>();
		maps.put("id", certificate.getUuid()); // uuid
		maps.put("aoid", aoId); // app的事项id
		maps.put("affairid", workId); // 一证通的事项id
		maps.put("moid", info.getId()); // 年证照材料id
		maps.put("smmaterialoid", info.getAppAttId()); // 一证通材料id
		maps.put("smmaterialname", info.getAppAttName()); // 一证通材料名称
		maps.put("attaname", certificate.getContentName()); // 附件名称
		if (StringUtils.isBlank(uploadPath)) {
			maps.put("attapath", ""); // 附件路径
		} else {
			maps.put("attapath", uploadPath); // 附件路径
		}
		maps.put("attadesc", "");
		maps.put("attauploaddate", format.format(new Date()));
		maps.put("attatype", "1");
		maps.put("attauploadnum", "1");
		maps.put("zzkey", certificate.getCode()); // 附件类型id(证照类型的key)
		maps.put("isdelete", "0");

		// The field map is converted by CommonUtils and wrapped in a RequestData with a new id.
		// Its JSON becomes the "data" parameter beside "key"; the request builders below use the
		// same envelope.
		List<Map<String, String>> fields = CommonUtils
				.toSingleEntryMaps(maps);
		RequestData request = CommonUtils
				.createRequestWithNewId("", new Gson().toJson(fields));
		Map<String, String> params = new HashMap<>();
		params.put("key", "");
		params.put("data", new Gson().toJson(request));
		ServerRequest req = new ServerRequest(this, "",
				params, handler, 34, AppConstants.MODE_ONE, true, "",
				callbackMethod);
		req.send();

	}

	/**
	 * 证照附件（没有url）上传
	 */
	private void uploadCertificateWithoutPath(
			OneCardCertificatesEntity certificate, AttachmentEntity info) {
		// Used for certificates checked in the picker, which have no uploaded file. attapath is
		// therefore empty, no callbackMethod is passed, and the reply comes back as what 35.
		if (certificate == null || info == null) {
			return;
		}

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Map<String, String> maps = new HashMap<>();
		maps.put("id", certificate.getUuid()); // uuid
		maps.put("aoid", aoId); // app的事项id
		maps.put("affairid", workId); // 一证通的事项id
		maps.put("moid", info.getId()); // 年证照材料id
		maps.put("smmaterialoid", info.getAppAttId()); // 一证通材料id
		maps.put("smmaterialname", info.getAppAttName()); // 一证通材料名称
		maps.put("attaname", certificate.getContentName()); // 附件名称
		maps.put("attapath", ""); // 附件路径
		maps.put("attadesc", "");
		maps.put("attauploaddate", format.format(new Date()));
		maps.put("attatype", "1");
		maps.put("attauploadnum", "1");
		maps.put("zzkey", certificate.getCode()); // 附件类型id(证照类型的key)
		maps.put("isdelete", "0");

		List<Map<String, String>> fields = CommonUtils
				.toSingleEntryMaps(maps);
		RequestData request = CommonUtils
				.createRequestWithNewId("", new Gson().toJson(fields));
		Map<String, String> params = new HashMap<>();
		params.put("key", "");
		params.put("data", new Gson().toJson(request));
		ServerRequest req = new ServerRequest(this, "",
				params, handler, 35, AppConstants.MODE_ONE, true, "");
		req.send();

	}

	/**
	 * 附件删除
	 */
	public void deleteAttachment(String critId) {
		// Only the uuid is sent. Called for certificates unchecked in the picker; the reply shares
		// what 35.
		Map<String, String> maps = new HashMap<>();
		maps.put("id", critId); // uuid

		List<Map<String, String>> fields = CommonUtils
				.toSingleEntryMaps(maps);
		RequestData request = CommonUtils
				.createRequestWithNewId("", new Gson().toJson(fields));
		Map<String, String> params = new HashMap<>();
		params.put("key", "");
		params.put("data", new Gson().toJson(request));
		ServerRequest req = new ServerRequest(this, "",
				params, handler, 35, AppConstants.MODE_ONE, true, "");
		req.send();
	}

	/**
	 * Same request as deleteAttachment, except that callbackMethod is passed. Used when the page
	 * itself asks for a delete.
	 */
	public void deleteAttachmentWithCallback(String critId) {
		Map<String, String> maps = new HashMap<>();
		maps.put("id", critId);

		List<Map<String, String>> fields = CommonUtils
				.toSingleEntryMaps(maps);
		RequestData request = CommonUtils
				.createRequestWithNewId("", new Gson().toJson(fields));
		Map<String, String> params = new HashMap<>();
		params.put("key", "");
		params.put("data", new Gson().toJson(request));
		ServerRequest req = new ServerRequest(this, "",
				params, handler, 35, AppConstants.MODE_ONE, true, "",
				callbackMethod);
		req.send();

	}

	/**
	 * base64图片上传
	 * 
	 * @param fileid
	 * @param bitmapStr
	 */
	private void uploadMaterialBase64(String fileid, String bitmapStr) {
		// First step of the photo flow: the login user id and the Base64 image go out with what
		// 19, and handleMessage takes the reply's "name" as uploadPath.
		Map<String, String> maps = new HashMap<>();
		maps.put("oid", app.getLoginUserId()); // 上传者ID
		maps.put("materialBase64", bitmapStr); // 文件base64编码

		List<Map<String, String>> fields = CommonUtils
				.toSingleEntryMaps(maps);
		RequestData request = CommonUtils
				.createRequestWithNewId("", new Gson().toJson(fields));
		Map<String, String> params = new HashMap<>();
		params.put("key", "");
		params.put("data", new Gson().toJson(request));
		ServerRequest req = new ServerRequest(this, AppConstants.url("https://server.example/mserver/rest/ms/"),
				params, handler, 19, AppConstants.MODE_ONE, true, "",
				callbackMethod);
		req.send();
	}

	/**
	 * 消息处理
	 */
	@Override
	public boolean handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) { // 获取msg里的请求，根据不同的请求走不同的case
		// Success needs code "0000" and non-blank data. Example: name "a/b/c.jpg" is stored as
		// uploadPath, and "c.jpg" becomes pageParam and the content name before the attachment is
		// recorded. A name without "/" is used whole. Failure clears uploadPath.
		case 19: {
			ApiResult result = (ApiResult) msg.obj;
			String jsMethod = msg.getData().getString("jsMethod");
			if ("0000".equals(result.getResultCode())
					&& !StringUtils.isBlank(result.getResultData())) {
				// 上传成功
				uploadPath = JSONUtils.getString(
						result.getResultData().toString(), "name", "");
				OneCardCertificatesEntity certificate = new OneCardCertificatesEntity();
				Logger.debug("", "" + pageKey);
				certificate.setUuid(pageKey);
				if (!StringUtils.isBlank(uploadPath)) { // 设置证照名称
					pageParam = uploadPath.substring(
							uploadPath.lastIndexOf("/") + 1,
							uploadPath.length());
					certificate.setContentName(pageParam);
				}
				if (currentAttachment != null) {
					uploadCertificateAttachment(certificate,
							currentAttachment);
				}
			} else {
				uploadPath = "";
				BaseToast.showToastNotRepeat(this, "",
						2000);
			}
		}
			break;
		// On "0000" the page function named by jsMethod gets the certificate rebuilt from pageKey
		// and pageParam, plus '0'. Otherwise the jsMethod string is loaded as it stands and a
		// toast is shown.
		case 34: {
			ApiResult result = (ApiResult) msg.obj;
			String jsMethod = msg.getData().getString("jsMethod");
			if ("0000".equals(result.getResultCode())) {
				OneCardCertificatesEntity certificate = new OneCardCertificatesEntity();
				certificate.setUuid(pageKey);
				certificate.setContentName(pageParam);
				webView.loadJavaScript(jsMethod + "(" + gson.toJson(certificate)
						+ ",'0')");
			} else {
				webView.loadJavaScript(jsMethod + "");
				BaseToast.showToastNotRepeat(this, "",
						2000);
			}
		}
			break;
		// Shared by path-less records and both deletes. On success the jsMethod string is loaded
		// as it stands.
		case 35: {
			ApiResult result = (ApiResult) msg.obj;
			String jsMethod = msg.getData().getString("jsMethod");
			if ("0000".equals(result.getResultCode())) {
				webView.loadJavaScript(jsMethod + "");
			} else {
				BaseToast.showToastNotRepeat(this, "",
						2000);
			}
		}
			break;

		// Shows a toast when the result code is not "0000" and does nothing else.
		case 36: {
			ApiResult result = (ApiResult) msg.obj;
			String jsMethod = msg.getData().getString("jsMethod");
			if (!"0000".equals(result.getResultCode())) {
				BaseToast.showToastNotRepeat(this, "",
						2000);
			}
		}
			break;
		}

		// Returns false after every case.
		return false;
	}

	@Override
	public void onClick(View v) {
		// back_tv walks web history first and finishes the activity only when none is left.
		switch (v.getId()) {
		case R.id.back_tv:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		// The right image, whose listener setupTitleBar sets, opens SearchActivity.
		case R.id.right_function_image_1:

			Intent intent = new Intent(AbsStandardWorkActivity.this,
					SearchActivity.class);
			AbsStandardWorkActivity.this.startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 服务调用(网站 to app)
	 * 
	 * @param configs
	 * @param params
	 * @param callbackMethod
	 */
	@Override
	protected boolean handleValueRequest(List<String> configs,
			Map<String, String> params, String callbackMethod) {
		// The result of super is ignored. Only the "getWorkId" value type is answered here.
		super.handleValueRequest(configs, params, callbackMethod);

		if (params != null && params.size() != 0) {
			String valueTypeValue = params.get("valueType");
			Logger.debug("", "Child_valueTypeValue==>" + valueTypeValue);

			// Calls the page's callBackMethod with a JSON object literal of workId, isGet and
			// workDetId, each escaped by jsonStringContent.
			if ("getWorkId".equals(valueTypeValue)) {
				this.callbackMethod = params.get("callBackMethod");


				String msg = "{\"workId\":\"" + jsonStringContent(workId) + "\",\"isGet\":\"" + jsonStringContent(getFlag)
						+ "\",\"workDetId\":\"" + jsonStringContent(aoId) + "\"}";

				webView.loadJavaScript(this.callbackMethod + "(" + msg + ")");

			}
		} else {
			// Null or empty params return true; all other params return false.
			return true;
		}

		return false;
	}

	/**
	 * Escapes a value for use inside double quotes in script. JSONObject.quote adds escapes and
	 * surrounding quotes, and the substring drops the quotes. Example: a"b becomes a\"b, and null
	 * becomes "". U+2028 and U+2029 are escaped too, because older JavaScript engines treat them
	 * as line breaks inside string literals.
	 */
	private static String jsonStringContent(String value) {
		String quoted = JSONObject.quote(value == null ? "" : value);
		return quoted.substring(1, quoted.length() - 1)
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}

	/**
	 * 页面跳转(网站 to app)
	 * 
	 * @param params
	 */
	@Override
	protected boolean handleJumpRequest(Map<String, String> params) {
		super.handleJumpRequest(params);

		// Only logs jumpType and performs no jump. Empty or null params return true.
		if (params != null && params.size() != 0) {
			String jumpTypeValue = params.get("jumpType");
			Logger.debug("", "Child_jumpTypeValue==>" + jumpTypeValue);
		} else {
			return true;
		}

		return false;
	}

	protected void setupTitleBar() {
		// "1" shows the right function area, setting the image and text only when configured, and
		// both click into onClick. "2" hides the area. Other values leave the bar as it is.
		if ("1".equals(titleShowType)) {
			// 标题显示左侧和右侧图片，文字按钮
			titleBar4.setRightFunctionLayoutVisibility(View.VISIBLE);
			if (rightImage != 0) {
				titleBar4.setRightImage1(rightImage);
				titleBar4.setRightImage1ClickListener(this);
			}
			if (!StringUtils.isBlank(rightText)) {
				titleBar4.setRightText(rightText);
				titleBar4.setRightTextClickListener(this);
			}
		} else if ("2".equals(titleShowType)) {
			// 标题中显示文字按钮
			titleBar4.setRightFunctionLayoutVisibility(View.GONE);

		}
	}

}
