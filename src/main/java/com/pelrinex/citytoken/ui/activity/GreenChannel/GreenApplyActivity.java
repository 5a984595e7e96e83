/*
 * Runs an application form: the user picks a plate type and reason from two spinners, types plate,
 * route, name and phone, sets an event date and time through chained date and time dialogs, and
 * attaches two photos. Each photo is taken by the camera into a fixed file or picked from the
 * gallery, then decoded, Base64-encoded and uploaded at once. The returned URL is kept per slot,
 * and photoType tells every callback which slot it serves. Upload and submit replies both arrive
 * through one Handler, keyed by codes 16 and 17; a successful submit opens
 * GreenApplyResultActivity and finishes.
 */
package com.pelrinex.citytoken.ui.activity.GreenChannel;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.DateTimeUtils;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.imageviewutil.ImagePagerActivity;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class GreenApplyActivity extends BaseCityActivity implements Handler.Callback, OnClickListener {

	/**
	 * Display labels only; submitApply turns the selected label back into a code by its position
	 * here, so reordering or renaming entries changes what is sent.
	 */
	private static final String[] PLATE_TYPES = new String[]{"小型汽车","大型汽车"};
	/**
	 * Matched by position in submitApply: the first label sends qksm "1", the second "2", the
	 * third "3".
	 */
	private static final String[] APPLY_REASONS = new String[]{"救助危急病人","应急抢险","突发紧急救助"};
    /**
     * Camera target for slot "1"; take_photo writes here and request code 1 in onActivityResult
     * decodes from this same path.
     */
    private static final String CAR_PHOTO_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + ".citytoken" + File.separator + "headImg"
    + File.separator + "";
    /**
     * Camera target for slot "2", written by take_photo and read back in onActivityResult when
     * photoType is "2".
     */
    private static final String PERSON_PHOTO_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + ".citytoken" + File.separator + "headImg"
            + File.separator + "person.jpg";

	@ViewInject(id = R.id.sp_shenbao)
	private Spinner reasonSpinner;

	private ArrayAdapter<String> plateAdapter;
	private ArrayAdapter<String> reasonAdapter;

	/**
	 * Both are reset on each tap of the time row; each dialog callback acts only while its flag is
	 * false and then sets it, so a repeated callback from the same dialog opens no second time
	 * dialog and rewrites nothing.
	 */
	private boolean dateChosen;
	private boolean timeChosen;

	@ViewInject(id = R.id.submit_btn, listenerName = "onClick", methodName = "onClick")
	private Button submitButton;

	@ViewInject(id = R.id.et_tel)
	private EditText phoneEdit;

	@ViewInject(id = R.id.et_name)
	private EditText nameEdit;

	/**
	 * Built in onCreate with this activity as its callback, so ServerRequest replies are handled
	 * by handleMessage.
	 */
	private Handler handler;

	@ViewInject(id = R.id.et_haopai)
	private EditText plateEdit;
	
	@ViewInject(id = R.id.et_end)
	private EditText endEdit;

	@ViewInject(id = R.id.et_start)
	private EditText startEdit;

    private PhotoPopupWindow photoPopup;
    private ImageStore imageHelper;

    // "1": vehicle licence photo (iv_car), "2": driving licence photo (iv_person)
    private String photoType = "1";
    /**
     * Empty until an upload for its slot succeeds; validateForm blocks submission while either URL
     * is empty, and showPhotoPopup offers the preview variant once one is set.
     */
    private String carImageUrl = "";
    private String personImageUrl = "";
    /**
     * Last decoded photo, shared between onActivityResult and handleMessage: it is shown in the
     * slot's view only when the upload reply reports success.
     */
    private Bitmap photoBitmap = null;

    @ViewInject(id = R.id.ll_haopai, listenerName = "onClick", methodName = "onClick")
	private RelativeLayout plateLayout;
	
	@ViewInject(id = R.id.ll_time, listenerName = "onClick", methodName = "onClick")
	private RelativeLayout timeLayout;

	@ViewInject(id = R.id.ll_shenbao, listenerName = "onClick", methodName = "onClick")
	private RelativeLayout reasonLayout;
	
	@ViewInject(id = R.id.sp_haopai)
	private Spinner plateSpinner;

	private DatePickerDialog datePicker;
	private TimePickerDialog timePicker;

	/**
	 * Picker state, seeded with the current moment in onCreate and overwritten by the dialogs, so
	 * the next dialog reopens on the last choice; month is zero-based as in Calendar.
	 */
	private int year, month, dayOfMonth, hourOfDay, minute;

	@ViewInject(id = R.id.tv_time)
	private TextView timeText;

	@ViewInject(id = R.id.iv_car, listenerName = "onClick", methodName = "onClick")
    private ImageView carImageView;

    @ViewInject(id = R.id.iv_person, listenerName = "onClick", methodName = "onClick")
    private ImageView personImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_green_apply_next);

		handler= new Handler(this);
		
		// Prefilled from the logged-in user; both stay editable and are checked after trimming in
		// validateForm.
		nameEdit.setText(app.getUserName());
		phoneEdit.setText(app.getUserPhone());

		// Default event time is now; submitApply sends this text as fssj even if the dialogs are
		// never opened.
		timeText.setText(DateTimeUtils.currentDateMinute());

        imageHelper = new ImageStore(this);

        year = Calendar.getInstance().get(Calendar.YEAR);
		month = Calendar.getInstance().get(Calendar.MONTH);
		dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		minute = Calendar.getInstance().get(Calendar.MINUTE);
		
		plateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, PLATE_TYPES);
		plateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		plateSpinner.setAdapter(plateAdapter);
		// Index 0 is preselected, so the spinner always has a selected item and submitApply always
		// finds one of its labels.
		plateSpinner.setSelection(0);

		reasonAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, APPLY_REASONS);
		reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		reasonSpinner.setAdapter(reasonAdapter);
		reasonSpinner.setSelection(0);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message's obj is cast to ApiResult, whatever its what code. A result code of
		// "0000" counts as success; any other code shows the server's message as a toast.
		// Returning false lets the Handler continue its own handling.
		ApiResult result = (ApiResult) msg.obj;
		switch (msg.what) {
		
		case 16:
		    if ("0000".equals(result.getResultCode())) {
                // The result data's string form is the stored image URL; it goes into whichever
                // slot photoType names when the reply arrives.
                String imageUrl = result.getResultData().toString();

                if (photoType.equals("1")) {
                    carImageView.setImageBitmap(photoBitmap);
                    carImageUrl = imageUrl;
                } else if (photoType.equals("2")) {
                    personImageView.setImageBitmap(photoBitmap);
                    personImageUrl = imageUrl;
                    }
            }else {
                BaseToast.showToastNotRepeat(GreenApplyActivity.this,result.getResultMessage(), 2000);
            }
        break;

		case 17:
			if ("0000".equals(result.getResultCode())) {
				// The success payload is read as a JSON string; a missing key becomes an empty
				// string through the default argument. Finishing afterwards keeps Back from
				// returning to the filled form.
				Object resultObj = result.getResultData();
				String message = resultObj.toString();
				String checkId = JSONUtils.getString(message, "checkid", "");
				String checkPwd = JSONUtils.getString(message, "checkpwd", "");
				String greenChannelId = JSONUtils.getString(message, "greenChannelId", "");
				
				Intent intent = new Intent(GreenApplyActivity.this, GreenApplyResultActivity.class);
				intent.putExtra("checkid", checkId);
				intent.putExtra("checkpwd",checkPwd);
				intent.putExtra("greenChannelId",greenChannelId);
				startActivity(intent);
				finish();
			} else {
				BaseToast.showToastNotRepeat(GreenApplyActivity.this, result.getResultMessage(), 2000);
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.iv_car:
			CommonUtils.hideKeyboard(GreenApplyActivity.this);
            // Set before anything else so the permission result, the popup buttons and
            // onActivityResult all act on this slot.
            photoType = "1";
            if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
                showPhotoPopup(photoType);
            } else {
                // Without camera permission, code 123 is requested; onRequestPermissionsResult
                // then opens the popup for the stored photoType.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 123);
            }
            break;

        case R.id.iv_person:
			CommonUtils.hideKeyboard(GreenApplyActivity.this);
            photoType = "2";
            if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
                showPhotoPopup(photoType);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 123);
            }
            break;

		case R.id.ll_time:
			// Reset both guards so this tap's date and time dialogs each act once.
			dateChosen = false;
			timeChosen = false;
			datePicker = new DatePickerDialog(this, android.app.AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					if (!dateChosen) {
						GreenApplyActivity.this.year = year;
						GreenApplyActivity.this.month = monthOfYear;
						GreenApplyActivity.this.dayOfMonth = dayOfMonth;

						// Builds yyyy-MM-dd with zero padding; months are zero-based, so month
						// index 2 and day 5 give "-03-05". The text waits in dateText until the
						// time is chosen.
						dateText = GreenApplyActivity.this.year + "-" + ((GreenApplyActivity.this.month + 1) < 10 ? 
								"0" + (GreenApplyActivity.this.month + 1) :
									(GreenApplyActivity.this.month + 1)) + 
								"-" + (GreenApplyActivity.this.dayOfMonth < 10 ? "0" + GreenApplyActivity.this.dayOfMonth :
					        GreenApplyActivity.this.dayOfMonth);

						// The time dialog opens only after a date is set, seeded with the last
						// hour and minute, in 24-hour mode.
						timePicker = new TimePickerDialog(GreenApplyActivity.this, android.app.AlertDialog.THEME_HOLO_LIGHT,
								new TimePickerDialog.OnTimeSetListener() {

									@Override
									public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
										if (!timeChosen) {

											Logger.log("TimePickerDialog");
											GreenApplyActivity.this.hourOfDay = hourOfDay;
											GreenApplyActivity.this.minute = minute;
											// Appends HH:mm, e.g. hour 9 and minute 7 give "
											// 09:07". timeText changes only here, so cancelling
											// the time dialog keeps the old text while the date
											// fields are already updated.
											timeText.setText(dateText + " " + (GreenApplyActivity.this.hourOfDay < 10 ? "0" + GreenApplyActivity.this.hourOfDay : GreenApplyActivity.this.hourOfDay) +
													":" + (GreenApplyActivity.this.minute < 10 ? "0" + GreenApplyActivity.this.minute : GreenApplyActivity.this.minute));

										}
										timeChosen = true;
									}
								}, GreenApplyActivity.this.hourOfDay, GreenApplyActivity.this.minute, true);
						timePicker.show();
					}
					dateChosen = true;
				}
			}, year, month, dayOfMonth);

			datePicker.show();

			break;
		case R.id.submit_btn:
			// && short-circuits: the network is checked only once every field passes validation.
			if (validateForm() && commUtils.isNetworkAvailable()) {
				submitApply();
			}
			break;
		default:
			break;
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is read, matching the single camera permission requested; a
        // denial does nothing.
        if (requestCode == 123 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showPhotoPopup(photoType);
        }
    }

	/**
	 * The bitmap's Base64 text goes under "imageStr", is reshaped by toSingleEntryMaps, serialized
	 * with Gson, wrapped by createRequestWithNewId and serialized again as the "data" parameter;
	 * the reply returns as what 16.
	 */
	private void uploadImage(Bitmap bitmap) {
	    Map<String, String> map = new HashMap<String, String>();
        map.put("imageStr", ImageStore.bitmapToBase64(bitmap));
        List<Map<String, String>> mapList = CommonUtils.toSingleEntryMaps(map);

        RequestData requestData = CommonUtils.createRequestWithNewId("", new Gson().toJson(mapList));

        Map<String, String> mapParam = new HashMap<String, String>();
        mapParam.put("key", "");
        mapParam.put("data", new Gson().toJson(requestData));

        ServerRequest request = new ServerRequest(this, AppConstants.url("https://api.example/mserver/rest/ms/"), mapParam, handler, 16, AppConstants.MODE_ONE, true, "");
        request.send();
    }

	/**
	 * Reads the fields at submit time; the plate is trimmed and uppercased as validateForm checked
	 * it, while the route and time texts are sent as typed.
	 */
	private void submitApply() {
        Map<String, String> map = new HashMap<>();
        map.put("userid", app.getLoginUserId());
		map.put("xsztp", carImageUrl);//行驶证照片
		map.put("jsztp", personImageUrl);//驾驶证照片
        map.put("sjhm", phoneEdit.getText().toString().trim());
        map.put("sqrxm", nameEdit.getText().toString().trim());
		if(reasonSpinner.getSelectedItem().toString().equals(APPLY_REASONS[0])){
			map.put("qksm", "1");
		}else if(reasonSpinner.getSelectedItem().toString().equals(APPLY_REASONS[1])){
			map.put("qksm", "2");
		}else if(reasonSpinner.getSelectedItem().toString().equals(APPLY_REASONS[2])){
			map.put("qksm", "3");
		}
		map.put("fssj", timeText.getText().toString());
		map.put("mddd", endEdit.getText().toString());
		map.put("qsdd", startEdit.getText().toString());
        map.put("hphm", plateEdit.getText().toString().trim().toUpperCase());//车牌号
		// The first plate type sends hpzl "02" and the second "01", the reverse of their
		// positions.
		if(plateSpinner.getSelectedItem().toString().equals(PLATE_TYPES[0])){
			map.put("hpzl", "02");//车牌类型
		}else if(plateSpinner.getSelectedItem().toString().equals(PLATE_TYPES[1])){
			map.put("hpzl", "01");
		}

		// Same double-JSON envelope as uploadImage; the reply returns as what 17 and leads to the
		// result screen.
		List<Map<String, String>> mapList = CommonUtils.toSingleEntryMaps(map);
        RequestData requestData = CommonUtils.createRequestWithNewId("", new Gson().toJson(mapList));
		Map<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("key", "");
		mapParam.put("data", new Gson().toJson(requestData));
		ServerRequest request = new ServerRequest(GreenApplyActivity.this, AppConstants.url("https://api.example/mserver/rest/ms/"),
				mapParam, handler, 17, AppConstants.MODE_ONE, true, "");
		request.send();
	}

    private void showPhotoPopup(String photo) {
        // When the slot already has an uploaded URL, the "yulan" variant is built; its
        // R.id.yulan_photo button is handled by PhotoOptionsListener to preview that URL.
        if ((photo.equals("1") && !carImageUrl.equals("")) ||
                (photo.equals("2") && !personImageUrl.equals(""))) {
            photoPopup = new PhotoPopupWindow(this, new PhotoOptionsListener(), "yulan");
        } else {
            photoPopup = new PhotoPopupWindow(this, new PhotoOptionsListener());
            photoPopup.setTitle("");
        }
        if (!photoPopup.isShowing()) {
            // The inflated layout serves only as the parent view for showAtLocation, which places
            // the popup at the bottom with no offset.
            View view = LayoutInflater.from(this).inflate(R.layout.activity_my_info, null);
            photoPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored and the popup stays open. Code 1 is a camera
        // capture written to the slot's fixed file, code 3 a gallery pick; both are started only
        // from the popup, so photoPopup is set by then.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                photoPopup.dismiss();
                photoBitmap = null;

                if (photoType.equals("1")) {
                    // The capture is read from the file, not from the returned intent; a null
                    // decode, such as an empty file, shows a prompt instead of uploading.
                    photoBitmap = imageHelper.decodeSampledBitmap(CAR_PHOTO_PATH);
                    if (photoBitmap == null) {
                        BaseToast.showToastNotRepeat(GreenApplyActivity.this, "请选择图片上传~", 2000);
                    } else {
                        uploadImage(photoBitmap);
                    }
                } else if (photoType.equals("2")) {
                    photoBitmap = imageHelper.decodeSampledBitmap(PERSON_PHOTO_PATH);
                    if (photoBitmap == null) {
                        BaseToast.showToastNotRepeat(GreenApplyActivity.this, "请选择图片上传~", 2000);
                    } else {
                        uploadImage(photoBitmap);
                    }
                }
                break;
            case 3:
                photoPopup.dismiss();
                // The picked content URI is turned into a file path before decoding, and the image
                // goes to whichever slot photoType names.
                String imagePath = ImageStore.getPathFromUri(this, data.getData());
                photoBitmap = imageHelper.decodeSampledBitmap(imagePath);

                if (photoBitmap == null) {
                    BaseToast.showToastNotRepeat(GreenApplyActivity.this, "请选择图片上传~", 2000);
                } else {
                    uploadImage(photoBitmap);
                }
                break;

            default:
                break;
        }
    }

	/**
	 * Checks run in a fixed order and stop at the first failure with a toast, so the user sees one
	 * problem at a time and nothing is sent.
	 */
	private boolean validateForm() {
		if (plateEdit.getText().toString().equals("")) {
			BaseToast.showToastNotRepeat(GreenApplyActivity.this, "", 2 * 1000);
			return false;
		}
		
		// One CJK ideograph from U+4E00 to U+9FA5, one uppercase letter, then five uppercase
		// letters or digits, seven characters in all; the input is trimmed and uppercased first,
		// so lowercase letters pass.
		String regex = "^[\u4e00-\u9fa5][A-Z][A-Z0-9]{5}$";
		if (!(plateEdit.getText().toString().trim().length() == 7 && plateEdit.getText().toString().trim().toUpperCase().matches(regex))) {
			BaseToast.showToastNotRepeat(GreenApplyActivity.this, "", 2 * 1000);
			return false;
		}

        if (carImageUrl.equals("")) {
            BaseToast.showToastNotRepeat(GreenApplyActivity.this, "请上传行驶证照片", 2 * 1000);
            return false;
        }

        if (personImageUrl.equals("")) {
            BaseToast.showToastNotRepeat(GreenApplyActivity.this, "请上传驾驶证照片", 2 * 1000);
            return false;
        }

		if (startEdit.getText().toString().trim().equals("")) {
			BaseToast.showToastNotRepeat(GreenApplyActivity.this, "请填写起始地点", 2 * 1000);
			return false;
		}
		
		if (endEdit.getText().toString().trim().equals("")) {
			BaseToast.showToastNotRepeat(GreenApplyActivity.this, "请填写目的地点", 2 * 1000);
			return false;
		}
		
		if (nameEdit.getText().toString().trim().equals("")) {
			BaseToast.showToastNotRepeat(GreenApplyActivity.this, "请填写申请人姓名", 2 * 1000);
			return false;
		}
		
		if (phoneEdit.getText().toString().trim().equals("")) {
			BaseToast.showToastNotRepeat(GreenApplyActivity.this, "请填写申请人手机号码", 2 * 1000);
			return false;
		} else {
			// Only the trimmed length is checked: any eleven characters pass.
			if (phoneEdit.getText().toString().trim().length() != 11) {
				BaseToast.showToastNotRepeat(GreenApplyActivity.this, "请填写正确的手机号码", 2 * 1000);
				return false;
			}
		}
		return true;
	}

    /**
     * Formatted date from onDateSet, held until onTimeSet appends the time to it.
     */
    private String dateText = "";

    /**
     * Handles the popup's buttons; every branch reads photoType to pick the slot.
     */
    private class PhotoOptionsListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.select_photo:
                    // Both pick and capture need mounted external storage because the photo files
                    // live under the external storage directory.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        BaseToast.showToastNotRepeat(GreenApplyActivity.this, "", 2 * 1000);
                        return;
                    }

                    if (!CommonUtils.createFileIfAbsent(CAR_PHOTO_PATH)) {
                        BaseToast.showToastNotRepeat(GreenApplyActivity.this, "选择图片上传出错", 2 * 1000);
                        return;
                    }

                    // The picked image's URI comes back in onActivityResult under request code 3.
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 3);

                    break;
                case R.id.take_photo:
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        BaseToast.showToastNotRepeat(GreenApplyActivity.this, "", 2 * 1000);
                        return;
                    }

                    if (photoType.equals("1")) {
                        if (!CommonUtils.createFileIfAbsent(CAR_PHOTO_PATH)) {
                            BaseToast.showToastNotRepeat(GreenApplyActivity.this, "拍照上传出错", 2 * 1000);
                            return;
                        }

                        Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                        if (Build.VERSION.SDK_INT >= 24) {
                            captureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri uri = FileProvider.getUriForFile(GreenApplyActivity.this, GreenApplyActivity.this.getPackageName() + ".fileProvider",
                                    new File(CAR_PHOTO_PATH));
                            captureIntent.putExtra("output", uri);
                        } else {
                            captureIntent.putExtra("output", Uri.fromFile(new File(CAR_PHOTO_PATH)));
                        }
                        // Code 1 makes onActivityResult read this slot's file back from
                        // CAR_PHOTO_PATH.
                        startActivityForResult(captureIntent, 1);
                    } else if (photoType.equals("2")) {
                        if (!CommonUtils.createFileIfAbsent(PERSON_PHOTO_PATH)) {
                            BaseToast.showToastNotRepeat(GreenApplyActivity.this, "拍照上传出错", 2 * 1000);
                            return;
                        }

                        Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                        if (Build.VERSION.SDK_INT >= 24) {
                            captureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri uri = FileProvider.getUriForFile(GreenApplyActivity.this, GreenApplyActivity.this.getPackageName() + ".fileProvider",
                                    new File(PERSON_PHOTO_PATH));
                            captureIntent.putExtra("output", uri);
                        } else {
                            captureIntent.putExtra("output", Uri.fromFile(new File(PERSON_PHOTO_PATH)));
                        }
                        startActivityForResult(captureIntent, 1);
                    }

                    break;
                case R.id.yulan_photo:
                        // The preview gets the slot's server URL, not the local file, as a
                        // one-item list opened at index 0.
                        ArrayList<String> files = new ArrayList<>();
                        if (photoType.equals("1")) {
                            files.add(carImageUrl);
                        } else if (photoType.equals("2")) {
                            files.add(personImageUrl);
                        }

                        Intent previewIntent = new Intent(GreenApplyActivity.this, ImagePagerActivity.class);
                        previewIntent.putExtra("image_urls", files);
                        previewIntent.putExtra("image_index", 0);
                        startActivity(previewIntent);
                        photoPopup.dismiss();
                    break;
            }
        }
    }

}
