/*
 * Screen for the move-car list; it only inflates activity_move_car_list and contains no logic of
 * its own.
 */
package com.pelrinex.citytoken.ui.activity.CarService;

import android.app.Activity;
import android.os.Bundle;

import com.pelrinex.citytoken.R;

/**
 * 挪车列表
 * PackageName:com.pelrinex.citytoken.ui.activity.CarService
 */
public class MoveCarListActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_car_list);
    }
}
