/*
 * Shows the outcome of a move-car call passed in the intent extras. It displays the plate, the
 * current address, and either a success panel or a panel with the server's message.
 */
package com.pelrinex.citytoken.ui.activity.CarService;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.util.Logger;
import com.iflytek.android.framework.annotation.ViewInject;

public class MoveCarCallByMessageActivity extends BaseCityActivity {

    @ViewInject(id = R.id.carnumber_tv)
    private TextView carNumberText;
    @ViewInject(id=R.id.tmptv4)
    private TextView locationText;
    @ViewInject(id=R.id.other_rl)
    private RelativeLayout otherLayout;
    @ViewInject(id=R.id.hjcg_ll)
    private LinearLayout successLayout;
    @ViewInject(id=R.id.tmpimg1)
    private ImageView statusImage;
    @ViewInject(id=R.id.other_desc_tv)
    private TextView otherDescText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_car_call_by_message);
        Bundle bundle =this.getIntent().getExtras();
        // With no extras, the screen keeps its layout defaults.
        if(bundle !=null){
            String location =bundle.getString("location");
            String carNum =bundle.getString("carnumber");
            String resultMsg =bundle.getString("resultMsg");
            String resultCode=bundle.getString("resultCode");
            // A missing location extra appears as "null" after the label, because string
            // concatenation prints null that way.
            locationText.setText("当前位置:" + location);
            carNumberText.setText(carNum);
            Logger.log("fw","location="+location+"carnumber="+carNum);

            //判断结果显示状态
            if("1030".equals(resultCode)){
                // Only result code "1030" selects the success panel. Any other value, including a
                // missing one, shows otherLayout with resultMsg and the error icon.
                successLayout.setVisibility(View.VISIBLE);
                otherLayout.setVisibility(View.GONE);
                statusImage.setImageDrawable(getResources().getDrawable(R.mipmap.scanresult_top));

            }else{
                successLayout.setVisibility(View.GONE);
                otherLayout.setVisibility(View.VISIBLE);
                otherDescText.setText(resultMsg);
                statusImage.setImageDrawable(getResources().getDrawable(R.mipmap.commit_error_icon));
            }

        }
    }

}
