/*
 * Drives voice enrollment in three rounds. requestVoiceCode fetches three codes from the server
 * into validateIds and shows the current one as two groups of four characters. Holding the record
 * button records audio, and releasing it triggers onRecordComplete, which uploads voice.wav with
 * the code in submitValidate. Each accepted sample ticks the next of three checkboxes and moves
 * verifyCode to the next code. After the third tick, submitRegister sends all three codes and
 * opens LivingCollectionResultActivity, with action "success" only when the server reports status
 * true. The checkbox states hold the progress, so the rounds must succeed in order.
 */
package com.pelrinex.citytoken.ui.activity.LivingRecognize;


import com.pelrinex.citytoken.util.AppConstants;
import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.FileUtils;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.recognize.AudioRecognizer;
import com.pelrinex.citytoken.util.recognize.RecognizeListener;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.iflytek.android.framework.annotation.ViewInject;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 自助采集
 */

public class VoiceCollectionActivity extends BaseCityActivity implements View.OnClickListener {

    @ViewInject(id = R.id.btn_01, listenerName = "onClick", methodName = "onClick")
    private Button recordButton;
    @ViewInject(id = R.id.iv_02, listenerName = "onClick", methodName = "onClick")
    private TextView idCodeText;
    @ViewInject(id = R.id.check01)
    private CheckBox checkBox1;
    @ViewInject(id = R.id.check02)
    private CheckBox checkBox2;
    @ViewInject(id = R.id.check03)
    private CheckBox checkBox3;
    /**
     * Comes from AudioRecognizer.getInstance() and has its listener and paths set in onCreate
     * before any touch can start a recording.
     */
    private AudioRecognizer voiceRecorder;
    private SweetAlertDialog alertDialog;
    private LoadingDialog loadingDialog;
    /**
     * Used only for isNetworkAvailable checks that gate every request except the first code fetch
     * in onCreate.
     */
    private CommonUtils voiceChecker;
    /**
     * The code the user must read aloud. It starts as data[0], becomes validateIds[1] after round
     * one and validateIds[2] after round two, and is sent with every validate call.
     */
    private String verifyCode = "";
    private String recordPath = "";
    /**
     * All three codes from one getIsvCode response, kept together because submitRegister posts the
     * whole array once the three rounds are done.
     */
    private String[] validateIds = new String[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_living_collection_recognize);
        app.addActivity(this);
        voiceRecorder = AudioRecognizer.getInstance();
        voiceChecker = new CommonUtils(this);
        voiceRecorder.setListener(recorderListener);
        // The wave file path and the record file path point to the same org.wav, while the
        // recorder's output goes to voice.wav, the file that submitValidate uploads and deletes.
        String wavePath = Environment.getExternalStorageDirectory().getPath() + File.separator + ".citytoken" + File.separator + "org.wav";
        voiceRecorder.setWaveFilePath(wavePath);
        voiceRecorder.setRecordFilePath(wavePath);
        recordPath = Environment.getExternalStorageDirectory().getPath() + File.separator + ".citytoken" + File.separator + "voice.wav";
        voiceRecorder.setOutputPath(recordPath);
        loadingDialog = new LoadingDialog(this, "");
        // Fetched once on open; after that, only a tap on the code text fetches again, and only if
        // the last fetch left it clickable.
        requestVoiceCode();
        // ACTION_DOWN starts and ACTION_UP stops the recording, so one press is one sample.
        // Without RECORD_AUDIO, each touch only asks for the permission.
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (EasyPermissions.hasPermissions(VoiceCollectionActivity.this, new String[]{Manifest.permission.RECORD_AUDIO})) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        voiceRecorder.startRecording();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        voiceRecorder.stopRecording();
                    }
                } else {
                    ActivityCompat.requestPermissions(VoiceCollectionActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 123);
                }
                // Returning false leaves the event unconsumed, so the button still gets its normal
                // touch handling.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Refetching is possible only while the text is clickable, which requestVoiceCode allows
        // only after a response whose first code was not 8 characters long.
        if (v.getId() == R.id.iv_02) {
            if (voiceChecker.isNetworkAvailable()) {
                requestVoiceCode();
            }
        }
    }

    private RecognizeListener recorderListener = new RecognizeListener() {

        // recording finished: upload the sample for validation
        @Override
        public void onRecordComplete() {
            // Network is checked before the upload; if it is absent, the sample stays unsent and
            // the round does not advance.
            if (voiceChecker.isNetworkAvailable()) {
                submitValidate();
            }
        }

        @Override
        public void onRecordStart() {

        }

        @Override
        public void onVolumeChanged(double range) {
        }
    };

    /**
     * Expects a JSON body whose "data" array holds at least three strings. A parse error is
     * swallowed and leaves the earlier codes in place.
     */
    private void requestVoiceCode() {
        AsyncHttpClient rClient = new AsyncHttpClient();
        rClient.get(AppConstants.url("http://203.0.113.10:8008/identity-authentication/client/collect/getIsvCode.json"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String successStr = new String(responseBody);
                Logger.log("successStr=" + successStr);
                try {
                    JSONObject object = new JSONObject(successStr);
                    verifyCode = object.getJSONArray("data").getString(0);
                    validateIds[0] = verifyCode;
                    validateIds[1] = object.getJSONArray("data").getString(1);
                    validateIds[2] = object.getJSONArray("data").getString(2);
                    // An 8-character code such as "12345678" shows as "1234 5678" and locks the
                    // text; any other length clears it and makes it tappable for a retry.
                    if (verifyCode.length() == 8) {
                        idCodeText.setText(verifyCode.substring(0, 4) + " " + verifyCode.substring(4, 8));
                        idCodeText.setClickable(false);
                    } else {
                        idCodeText.setClickable(true);
                        idCodeText.setText("");
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                idCodeText.setText("");
            }
        });
    }

    /**
     * Posts collectId from the "cjCode" intent extra, the id number, the current code and the
     * recorded file. The loading dialog is shown only if it is not already visible, so repeated
     * calls do not stack it.
     */
    private void submitValidate() {
        if (loadingDialog != null && (!loadingDialog.isShowing())) {
            loadingDialog.show();
        }
        RequestParams rParams = new RequestParams();
        rParams.put("collectId", getIntent().getStringExtra("cjCode"));
        rParams.put("idNumber", app.getIdNumber());
        rParams.put("", verifyCode);
        try {
            rParams.put("file", new File(recordPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        AsyncHttpClient rClient = new AsyncHttpClient();
        Logger.log("submitConfirmData rParams=" + rParams.toString());
        rClient.post(AppConstants.url("http://203.0.113.10:8008/identity-authentication/client/collect/voice/validate.json"), rParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                String successStr = new String(responseBody);
                Logger.log("submitConfirmData=" + successStr);
                try {
                    JSONObject submitObj = new JSONObject(successStr);
                    // The progress reads the checkboxes as a counter: none, then 1, then 1 and 2.
                    // A success with all three ticked changes nothing.
                    if (true == submitObj.getBoolean("status")) {
                        // First success: tick box 1 and move to the second code, so the next
                        // recording must speak validateIds[1].
                        if (!checkBox1.isChecked() && !checkBox2.isChecked() && !checkBox3.isChecked()) {
                            checkBox1.setChecked(true);
                            verifyCode = validateIds[1];
                        } else if (checkBox1.isChecked() && !checkBox2.isChecked() && !checkBox3.isChecked()) {
                            verifyCode = validateIds[2];
                            checkBox2.setChecked(true);
                        } else if (checkBox1.isChecked() && checkBox2.isChecked() && !checkBox3.isChecked()) {
                            checkBox3.setChecked(true);
                            if (voiceChecker.isNetworkAvailable()) {
                                submitRegister();
                            }
                        }
                        // Shows the code for the next round in the same "1234 5678" grouping that
                        // requestVoiceCode uses.
                        idCodeText.setText(verifyCode.substring(0, 4) + " " + verifyCode.substring(4, 8));
                    } else {
                        // A rejected sample leaves the checkboxes and the code as they were, so
                        // the user records the same code again; the dialog cannot be cancelled and
                        // closes only through its confirm button.
                        alertDialog = new SweetAlertDialog(VoiceCollectionActivity.this)
                                .setConfirmText("")
                                .setContentText("")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                    // The recording is deleted after an accepted or a rejected status, so every
                    // round uploads a fresh sample.
                    FileUtils.deleteFile(recordPath);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Logger.log("onFailure=" + statusCode);
            }
        });
    }

    /**
     * Sends the three codes from validateIds along with collectId and the id number to finish
     * enrollment. It runs only from the third successful validate round.
     */
    private void submitRegister() {
        if (loadingDialog != null && (!loadingDialog.isShowing())) {
            loadingDialog.show();
        }
        RequestParams rParams = new RequestParams();
        rParams.put("collectId", getIntent().getStringExtra("cjCode"));
        rParams.put("idNumber", app.getIdNumber());
        rParams.put("validateIds", validateIds);
        AsyncHttpClient rClient = new AsyncHttpClient();
        Logger.log("submitConfirmData rParams=" + rParams.toString());
        rClient.post(AppConstants.url("http://203.0.113.10:8008/identity-authentication/client/collect/voice/register.json"), rParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                String successStr = new String(responseBody);
                Logger.log("submitConfirmData=" + successStr);
                try {
                    JSONObject submitObj = new JSONObject(successStr);
                    // Both outcomes open the same result screen; only a true status adds the
                    // "success" action that tells them apart.
                    if (true == submitObj.getBoolean("status")) {
                        Intent intent = new Intent(VoiceCollectionActivity.this, LivingCollectionResultActivity.class);
                        intent.setAction("success");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(VoiceCollectionActivity.this, LivingCollectionResultActivity.class);
                        startActivity(intent);
                    }
                    FileUtils.deleteFile(recordPath);
                } catch (Exception e) {
                }
            }

            // A network failure only closes the dialog and logs the status code; no result screen
            // opens, and the checkboxes stay all ticked.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Logger.log("onFailure=" + statusCode);
            }
        });
    }
}
