/*
 * Shows car types from CarTypeAdapter in a grid, built with the cartype string from the launching
 * intent. Tapping one highlights its title and finishes the activity, returning the type's code
 * and name as cartypecode and cartypestr with RESULT_OK.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.ui.adapter.CarTypeAdapter;
import com.pelrinex.citytoken.ui.widget.NoScrollGridView;

/***
 * 车型选择
 * 
 */
public class CarTypeListActivity extends BaseCityActivity {

	private NoScrollGridView carTypeGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_type_list);
		String cartype = getIntent().getStringExtra("cartype");
		carTypeGridView = (NoScrollGridView) findViewById(R.id.gridview);
		CarTypeAdapter adapter = new CarTypeAdapter(this, cartype);
		carTypeGridView.setAdapter(adapter);
		carTypeGridView.setOnItemClickListener(new CarTypeItemClickListener());
	}

	// 车型项点击侦听
	class CarTypeItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked item is read back from the adapter, so the returned code and name match
			// what was shown at that position.
			CarTypeAdapter.CarType carType = (CarTypeAdapter.CarType) parent
					.getItemAtPosition(position);
			TextView name = (TextView) view.findViewById(R.id.title);
			// The highlight is set just before finish, so it shows only until the activity closes.
			name.setBackgroundResource(R.color.cornflowerblue);
			Intent data = new Intent();
			data.putExtra("cartypecode", carType.getCode());
			data.putExtra("cartypestr", carType.getName());
			CarTypeListActivity.this.setResult(RESULT_OK, data);
			finish();
		}

	}
}
