/*
 * Hosts a bike tab and a bus tab as two framework fragments in one container, showing one and
 * hiding the other. onCreate initializes the Baidu map SDK, attaches or recovers both fragments,
 * then checks fine location permission. If granted it shows the bike fragment and sends a
 * BROADCAST_BIKE broadcast 500 ms later; otherwise it requests the permission under code 333, and
 * onRequestPermissionsResult does the same on a grant or closes the screen on a denial. The radio
 * buttons are wired through @ViewInject to onChangeTab.
 */
package com.pelrinex.citytoken.ui.activity.Travel;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.baidu.mapapi.SDKInitializer;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.ui.fragment.BikeFragment;
import com.pelrinex.citytoken.ui.fragment.BusFragment;
import com.iflytek.android.framework.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class TravelActivity extends BaseCityActivity implements Handler.Callback{

	private BikeFragment bikeFragment;
	private BusFragment busFragment;
	/**
	 * Holds bike then bus; showFragment walks this list to show one entry and hide the rest.
	 */
	private List<Fragment> fragments = new ArrayList<>();

	private Handler handler;
	@ViewInject(id = R.id.bike_event, listenerName = "onClick", methodName = "onChangeTab")
	private RadioButton bikeEventButton;
	@ViewInject(id = R.id.bus_event, listenerName = "onClick", methodName = "onChangeTab")
	private RadioButton busEventButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel);
		handler = new Handler(this);
		SDKInitializer.initialize(getApplicationContext());
		setupFragments();
		if (!EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
			ActivityCompat.requestPermissions(TravelActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 333);
		} else {
			// The broadcast goes out 500 ms later on handler, while the bike fragment is shown at
			// once.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					Intent bikeIntent = new Intent("android.intent.action.BROADCAST_BIKE");
					sendBroadcast(bikeIntent);

				}
			},500);
			showFragment(bikeFragment);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	private boolean firstLoad = true;
	private void setupFragments(){
		// A recreated screen gets both fragments back from the fragment manager; they are taken up
		// again instead of adding a second pair.
		Fragment restoredBike = getFragmentManager().findFragmentByTag("bike");
		bikeFragment = restoredBike != null ? (BikeFragment) restoredBike : new BikeFragment();
		// Both fragments are added in one transaction, so finding "bike" implies "bus" is there
		// too.
		busFragment = restoredBike != null ? (BusFragment) getFragmentManager().findFragmentByTag("bus") : new BusFragment();
		fragments.add(bikeFragment);
		fragments.add(busFragment);
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		// Until showFragment runs, both added fragments are visible in the container.
		if (restoredBike == null) {
			transaction.add(R.id.event_list_fragment, bikeFragment, "bike");
			transaction.add(R.id.event_list_fragment, busFragment, "bus");
			transaction.commit();
		}
	}

	public void onChangeTab(View view) {
		// Any view other than bus_event selects the bike fragment.
		showFragment(view.getId() == R.id.bus_event ? busFragment : bikeFragment);
	}

	/**
	 * Shows the target and hides every other listed fragment in a single committed transaction.
	 */
	public void showFragment(Fragment fragment) {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		for (Fragment f : fragments) {
			if (f == fragment) {
				transaction.show(fragment);
				continue;
			}
			transaction.hide(f);
		}
		transaction.commit();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// 333 matches the request code used in onCreate.
		if (requestCode == 333){
			// An empty result, as when the request is cancelled, counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						Intent bikeIntent = new Intent("android.intent.action.BROADCAST_BIKE");
						sendBroadcast(bikeIntent);

					}
				},500);
				showFragment(bikeFragment);
			}else {
				// A denial closes the screen and shows a long toast explaining that location
				// permission is needed.
				finish();
				Toast.makeText(this, "此功能需要打开定位权限", Toast.LENGTH_LONG).show();
			}
		}
	}
}
