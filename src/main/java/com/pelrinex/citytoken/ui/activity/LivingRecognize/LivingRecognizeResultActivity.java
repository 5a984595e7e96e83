/*
 * Shows the final verdict of the recognition flow. An intent action of "success" selects the pass
 * icon and text, and any other action or none selects failure. The leftover liveness photo is
 * deleted on entry. Either button sends the verdict out through EventBus and closes every activity
 * that was registered with app.
 */
package com.pelrinex.citytoken.ui.activity.LivingRecognize;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.base.ValueHolder;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.FileUtils;
import com.iflytek.android.framework.annotation.ViewInject;

import org.greenrobot.eventbus.EventBus;

public class LivingRecognizeResultActivity extends BaseCityActivity implements View.OnClickListener{

    @ViewInject(id = R.id.back_tv,listenerName = "onClick",methodName = "onClick")
    private TextView backButton;
    @ViewInject(id = R.id.next_button,listenerName = "onClick",methodName = "onClick")
    private Button nextButton;
    @ViewInject(id = R.id.result_text)
    private TextView resultText;
    @ViewInject(id = R.id.result_image)
    private ImageView resultImage;
    /**
     * Holds "1" for pass and "0" for fail once onCreate has run; this is the payload that onClick
     * posts in the ValueHolder.
     */
    private String resultFlag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        app.addActivity(this);

        // Removes the photo saved by the home screen, so no liveness image is left on storage
        // after a verdict.
        FileUtils.deleteFile(AppConstants.LIVING_PHOTO_PATH);

        if(getIntent().getAction()!=null&&getIntent().getAction().equals("success")){
            resultFlag = "1";
            resultImage.setImageResource(R.mipmap.commit_success_icon);
            resultText.setText("恭喜您验证通过");
        }else{
            resultFlag = "0";
            resultImage.setImageResource(R.mipmap.commit_error_icon);
            resultText.setText("很抱歉,验证没有通过");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_tv:
            case R.id.next_button:
                // Subscribers receive the verdict first, and only then is every registered screen
                // finished, which ends the flow from either button.
                EventBus.getDefault().post(new ValueHolder(resultFlag));
                app.finishActivities();
                break;
        }
    }

    /**
     * Left empty so the hardware back key does nothing; the flow can only be left through the two
     * buttons, which always post the verdict.
     */
    @Override
    public void onBackPressed() {
    }
}
