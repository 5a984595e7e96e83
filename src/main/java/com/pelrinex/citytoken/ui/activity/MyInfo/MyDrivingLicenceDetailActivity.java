/*
 * Displays driving licence details from a MyDriverInfoEntity passed in the intent under "driver",
 * and masks the file number and ID card number before showing them. The name and ID card come from
 * the application object, not from the entity.
 */
package com.pelrinex.citytoken.ui.activity.MyInfo;

import android.os.Bundle;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ViewUtil;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.MyDriverInfoEntity;
import com.iflytek.android.framework.annotation.ViewInject;

public class MyDrivingLicenceDetailActivity extends BaseCityActivity {
    //驾驶证号
    @ViewInject(id = R.id.jszh_value_tv)
    private TextView licenseNumberText;
    //档案编号
    @ViewInject(id = R.id.dabh_value_tv)
    private TextView fileNumberText;
    //证件状态
    @ViewInject(id = R.id.jszt_value_tv)
    private TextView licenseStatusText;
    //有效期限
    @ViewInject(id = R.id.yxqx_value_tv)
    private TextView validityText;
    //领取方式
    @ViewInject(id = R.id.ljfs_value_tv)
    private TextView collectionMethodText;
    //签发日期
    @ViewInject(id = R.id.qfrq_value_tv)
    private TextView issueDateText;
    //姓名
    @ViewInject(id = R.id.name_tv)
    private TextView nameText;
    private MyDriverInfoEntity driverInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_driving_licence_detail);
        // The caller must put the entity under "driver". getExtras returns null when the intent
        // carries no extras.
        Bundle bundle = getIntent().getExtras();
        driverInfo = (MyDriverInfoEntity) bundle.get("driver");
        if (driverInfo != null) {
            // When the entity is missing or isShowDriverNotice is true, every field keeps the text
            // from the layout.
            if (!driverInfo.isShowDriverNotice()) {
                // maskMiddle receives 4 and a mask of four or eight asterisks. The licence-number
                // row shows the masked ID card number, not a value from the entity.
                fileNumberText.setText(ViewUtil.maskMiddle(driverInfo.getDabh(), 4, "****"));
                licenseNumberText.setText(ViewUtil.maskMiddle(app.getIdCard(), 4, "********"));
                licenseStatusText.setText(driverInfo.getZt());
                validityText.setText(driverInfo.getYxqs() + "~" + driverInfo.getYxqz());
                issueDateText.setText(driverInfo.getQfrq());
                nameText.setText(app.getUserName());
            }
        }
    }
}
