/*
 * Entry screen for biometric collection. Its button checks the camera permission and either opens
 * the face registration screen or asks for the permission, opening that screen once it is granted.
 * A result for RESULT_REQUEST_CODE is parsed as JSON. When its result code matches, the embedded
 * image data is written to the living photo path and the voice recognition screen opens with the
 * success action; otherwise that screen opens without an action.
 */
package com.pelrinex.citytoken.ui.activity.LivingRecognize;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.FileUtils;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.android.framework.annotation.ViewInject;

import pub.devrel.easypermissions.EasyPermissions;

public class LivingCollectionHomeActivity extends BaseCityActivity implements View.OnClickListener {
    private ProgressBar progressBar;            // 进度条
    private static final int LIVENESS_REQUEST_CODE = 100;
    private static final int VOICE_REQUEST_CODE = 101;
    private static final int RESULT_REQUEST_CODE = 102;

    @ViewInject(id = R.id.btn_01, listenerName = "onClick", methodName = "onClick")
    private Button beginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_living_collection_home);
        // Registered through app.addActivity, as the result screen also does before it calls
        // app.finishActivities.
        app.addActivity(this);
    }

    /**
     * 请求权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the request made with code 123 in onClick is handled, and only the first grant
        // result is read because just the camera permission was asked for; a denial does nothing.
        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 授权
                startActivity(new Intent(this, LivingCollectionRegistFaceActivity.class));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_01:
                if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                    startActivity(new Intent(this, LivingCollectionRegistFaceActivity.class));
                } else {
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA}, 123);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 活体检测传回
        if(requestCode == RESULT_REQUEST_CODE && resultCode == RESULT_OK) {
            // data is read without a null check, so this branch relies on the returned intent
            // carrying a JSON "result" extra.
            String result = data.getStringExtra("result");
            JSONObject jsonObject = JSONObject.parseObject(result);
            Intent voiceIntent = new Intent(this,VoiceRecognizeActivity.class);
            String responseCode = jsonObject.getString("result");
            if(responseCode.equals("")){
                try {
                    // A failure while decoding or writing the image is only printed; the success
                    // action is still set afterwards.
                    Logger.log("onActivityResult +" + jsonObject.getString("imgs"));
                    //照片入库
                    FileUtils.decodeAndWriteFile(jsonObject.getString("imgs"), AppConstants.LIVING_PHOTO_PATH);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                voiceIntent.setAction("success");
            }
            startActivity(voiceIntent);
        }
    }

}
