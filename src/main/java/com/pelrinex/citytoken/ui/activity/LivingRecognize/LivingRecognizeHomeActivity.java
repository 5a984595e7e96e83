/*
 * Runs the entry screen of a liveness check: a tap on the button makes sure camera permission is
 * held, then starts LivenessLauncher with RECOGNIZE_REQUEST_CODE. The permission callback and the
 * click handler share the literal request code 123, so a grant in the system dialog continues into
 * the same launch. When the check returns RESULT_OK, onActivityResult reads the JSON in the
 * "result" extra. If its "result" field is an empty string, it saves the decoded "imgs" photo to
 * AppConstants.LIVING_PHOTO_PATH and passes on a "from_citytoken" action. It then always opens
 * VoiceRecognizeActivity.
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
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.FileUtils;
import com.pelrinex.citytoken.util.recognize.LivenessLauncher;
import com.iflytek.android.framework.annotation.ViewInject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 活体识别首页
 */
public class LivingRecognizeHomeActivity extends BaseCityActivity implements View.OnClickListener {

    /**
     * The framework injects this button from btn_01 and routes its clicks to onClick by name, so
     * onCreate never looks it up.
     */
    @ViewInject(id = R.id.btn_01, listenerName = "onClick", methodName = "onClick")
    private Button startButton;
    private static final int FIRST_REQUEST_CODE = 100;
    private static final int SECOND_REQUEST_CODE = 101;
    private static final int RECOGNIZE_REQUEST_CODE = 102;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_living_recognize_home);
        // Registers the screen with app, so that later screens can close the whole flow together
        // with app.finishActivities().
        app.addActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Relaunches only for request code 123 when the first permission was granted; a denial or
        // an empty result array does nothing, and the user can tap again.
        if((requestCode==123)&&(grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)){
            LivenessLauncher.startForResult(this, "1", RECOGNIZE_REQUEST_CODE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_01:
                // If CAMERA is already granted, the check starts at once; otherwise the request
                // uses code 123, which onRequestPermissionsResult matches.
                if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
                    LivenessLauncher.startForResult(this, "1", RECOGNIZE_REQUEST_CODE);
                } else {
                    ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 123);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled or other results, so the voice step starts only after a liveness run
        // has finished with RESULT_OK.
        if (requestCode == RECOGNIZE_REQUEST_CODE && resultCode == RESULT_OK) {
            JSONObject jsonObject = JSONObject.parseObject(data.getStringExtra("result"));
            Intent intent = new Intent(this, VoiceRecognizeActivity.class);
            // The action is copied and the photo saved only in this branch; any other value still
            // reaches VoiceRecognizeActivity, but without the action or the file.
            if(jsonObject.getString("result").equals("")){
                if(getIntent().getAction()!=null&&getIntent().getAction().equals("from_citytoken")){
                    intent.setAction("from_citytoken");
                }
                try {
                    Logger.log("onActivityResult +"+jsonObject.getString("imgs"));
                    // A failed decode or write is only printed and caught, so moving on to the
                    // voice screen does not depend on the photo being saved.
                    FileUtils.decodeAndWriteFile(jsonObject.getString("imgs"), AppConstants.LIVING_PHOTO_PATH);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            startActivity(intent);
        }
    }
}
