/*
 * Captures a face photo and submits it, together with the logged-in user's phone, id number and
 * real name, to an identity collection service. A button tap triggers capturePicture and shows the
 * loading dialog. The camera listener later receives the JPEG bytes, Base64-encodes them and posts
 * them with AsyncHttpClient. On a positive status, a dialog's confirm button opens the voice
 * collection step with the returned collection code; otherwise a dialog shows the text mapped from
 * the error code. The camera starts in onCreate and onResume, stops in onPause and is released in
 * onDestroy.
 */
package com.pelrinex.citytoken.ui.activity.LivingRecognize;


import com.pelrinex.citytoken.util.AppConstants;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.iflytek.android.framework.annotation.ViewInject;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.SizeSelector;
import com.otaliastudios.cameraview.SizeSelectors;
import com.otaliastudios.cameraview.CameraListener;

import org.apache.http.Header;
import org.json.JSONObject;

public class LivingCollectionRegistFaceActivity extends BaseCityActivity implements View.OnClickListener {
    @ViewInject(id = R.id.verifier_face_camera_view)
    private CameraView cameraView;
    @ViewInject(id = R.id.btn_camera, listenerName = "onClick", methodName = "onClick")
    private Button cameraBtn;

    /**
     * Created in onCreate and used only for its network check, both before showing the loading
     * dialog and before submitting.
     */
    private CommonUtils requestHelper;

    private LoadingDialog loadingDialog;

    /**
     * Codes the service may return in its "code" field; getErrorMessage maps some of them to text.
     */
    public static final int ERROR_CODE_DEFAULT                      =  -999999;// 默认错误
    public static final int ERROR_CODE_100000                       =  -100000;
    public static final int ERROR_CODE_100001                       =  -100001;
    public static final int ERROR_CODE_FACE_COLLECT_FAILED          =  -100002;// 人脸采集失败
    public static final int ERROR_CODE_100003                       =  -100003;
    public static final int ERROR_CODE_100005                       =  -100005;
    public static final int ERROR_CODE_100006                       =  -100006;
    public static final int ERROR_CODE_FACE_SCORE_LOW               =  -100007;// 人脸采集失败，比分过低
    public static final int ERROR_CODE_ID_NUMBER_EMPTY              =  -100008;// 身份证不能为空

    // 拍照回调，拿到照片后提交
    private CameraListener pictureCallback = new CameraListener() {
        // Runs after capturePicture completes, not inside onClick; the photo is submitted only if
        // the network is still available at that moment.
        @Override
        public void onPictureTaken(byte[] jpeg) {
            super.onPictureTaken(jpeg);
            // The JPEG travels as Base64 text in the photoFlow form field.
            final String picture = Base64.encodeToString(jpeg, Base64.DEFAULT);
            if (requestHelper.isNetworkAvailable()){
                submitPhoto(picture);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Starting here as well as in onCreate restarts the preview after onPause stopped it.
        startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera view after the last stop in onPause.
        cameraView.destroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_living_regist_face);
        requestHelper = new CommonUtils(this);
        // The size selector and listener are set before the first start at the end of onCreate.
        cameraView.setPictureSize(getPictureSize());
        cameraView.addCameraListener(pictureCallback);
        loadingDialog= new LoadingDialog(this,"");
        startCamera();
    }

    private SizeSelector getPictureSize() {
        // Both selectors must hold, so only sizes at least 800 pixels wide and 800 pixels high
        // qualify.
        return SizeSelectors.and(SizeSelectors.minWidth(800),SizeSelectors.minHeight(800));
    }

    /**
     * 打开摄像头
     */
    private void startCamera() {
        cameraView.start();
    }
    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_camera:
                // The picture arrives later in pictureCallback; the loading dialog shown here is
                // dismissed in either HTTP callback.
                cameraView.capturePicture();
                if(requestHelper.isNetworkAvailable()){
                    // Shown only if not already showing, so repeated taps do not stack dialogs.
                    if(loadingDialog!=null&&!loadingDialog.isShowing()){
                        loadingDialog.show();
                    }
                }
                break;
        }
    }

    private void submitPhoto(final String picture) {
        com.loopj.android.http.RequestParams rParams = new com.loopj.android.http.RequestParams();
        rParams.put("phone", app.getPhone());
        rParams.put("idNumber",app.getIdNumber());
        rParams.put("name",app.getRealName());
        try {
            rParams.put("photoFlow", picture);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        Logger.log("submitConfirmData rParams="+rParams.toString());
        // Either callback dismisses the loading dialog before doing anything else.
        client.post(AppConstants.url("http://203.0.113.10:8008/identity-authentication/client/collect/portrait/collect.json"),rParams,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                final String responseText = new String(responseBody);
                Logger.log("submitConfirmData 2="+responseText);
                try {
                    JSONObject response = new JSONObject(responseText);
                    // A true status means the collection succeeded and "data" carries the
                    // collection code passed on as cjCode; a false status means "code" holds one
                    // of the error codes.
                    if(response.getBoolean("status")){
                        final String cjCode = response.getString("data");
                         SweetAlertDialog dialog=    new SweetAlertDialog(LivingCollectionRegistFaceActivity.this)
                                .setConfirmText("")
                                .setContentText("")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                        Intent intent =new Intent(LivingCollectionRegistFaceActivity.this,VoiceCollectionActivity.class);
                                        intent.setAction("success");
                                        intent.putExtra("cjCode",cjCode);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        // Not cancelable, so the only way out is the confirm button, which starts
                        // VoiceCollectionActivity with action success and finishes this screen.
                        // Any exception from parsing the body is caught silently, so no dialog
                        // appears after the loading dialog closes.
                        dialog.setCancelable(false);
                        dialog.show();

                    }else {
                        SweetAlertDialog dialog= new SweetAlertDialog(LivingCollectionRegistFaceActivity.this)
                                .setConfirmText("")
                                .setContentText(getErrorMessage(response.getInt("code")))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();

                                    }
                                });
                        dialog.setCancelable(false);
                        dialog.show();

                    }
                } catch (Exception e) {
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                if(loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                // A transport failure is only logged; the loading dialog closes and the user can
                // tap capture again.
                Logger.log("onFailure="+statusCode);

            }
        });
    }


    private String getErrorMessage(int errorCode) {
        // Codes without a case, including ERROR_CODE_DEFAULT, return message at its initial value.
        String message = "";
        switch (errorCode) {
            case ERROR_CODE_100000:
                message = "";
                break;
            case ERROR_CODE_100001:
                message = "";
                break;
            case ERROR_CODE_FACE_COLLECT_FAILED:
                message = "人脸采集失败";
                break;
            case ERROR_CODE_100003:
                message = "";
                break;
            case ERROR_CODE_100005:
                message = "";
                break;
            case ERROR_CODE_100006:
                message = "";
                break;
            case ERROR_CODE_FACE_SCORE_LOW:
                message = "人脸采集失败，比分过低";
                break;
            case ERROR_CODE_ID_NUMBER_EMPTY:
                message = "身份证不能为空";
                break;
        }
        return message;
    }


}
