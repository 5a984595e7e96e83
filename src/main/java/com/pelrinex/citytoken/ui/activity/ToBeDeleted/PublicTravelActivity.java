/*
 * Switches one container between two PublicTravelFragment instances, driven by two tab views or by
 * a segmented radio group. initFragments adds both fragments once. showFragment then shows one and
 * hides the other in one transaction, so each keeps its state across switches. Choosing old_event
 * also checks GPS and, when it is off, offers a dialog that opens the system location settings.
 * The fragment built with 0 is shown first.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseActivity;
import com.pelrinex.citytoken.ui.fragment.PublicTravelFragment;
import com.pelrinex.citytoken.ui.widget.SegmentedGroup;
import com.iflytek.android.framework.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共出行
 * 
 */
public class PublicTravelActivity extends BaseActivity implements OnCheckedChangeListener {
	/**
	 * onClick is bound by ViewInject to onChangeTab, which tells the two tabs apart by view id.
	 */
	@ViewInject(id = R.id.tab_1, listenerName = "onClick", methodName = "onChangeTab")
	private LinearLayout tab1Layout;
	@ViewInject(id = R.id.tab_1_bg)
	private View tab1Background;
	@ViewInject(id = R.id.tab_1_tv)
	private TextView tab1Text;
	@ViewInject(id = R.id.tab_2, listenerName = "onClick", methodName = "onChangeTab")
	private LinearLayout tab2Layout;
	@ViewInject(id = R.id.tab_2_bg)
	private View tab2Background;
	@ViewInject(id = R.id.tab_2_tv)
	private TextView tab2Text;

	/**
	 * fragment1 is built with 1 and fragment2 with 0. The tab and radio ids map to these two
	 * fields, not to the constructor values.
	 */
	private PublicTravelFragment fragment1, fragment2;
	
	/**
	 * Order is fragment1 then fragment2. showFragment walks this list, so a fragment not added
	 * here is never hidden.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private SegmentedGroup segmentedGroup;
	public LocationManager locationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_travel);
		segmentedGroup = (SegmentedGroup) findViewById(R.id.segmented_group);
		segmentedGroup.setOnCheckedChangeListener(this);
		initFragments();
		// Until a tab or radio choice is made, the fragment built with 0 is visible.
		showFragment(fragment2);
	}

	/**
	 * 切换标签
	 * 
	 */
	public void onChangeTab(View view) {
		switch (view.getId()) {
		case R.id.tab_1:
			updateTabColors(R.id.tab_1);
			// The isHidden check skips a transaction when the fragment is already showing.
			if (fragment1.isHidden()) {
				showFragment(fragment1);
			}
			break;
		case R.id.tab_2:
			updateTabColors(R.id.tab_2);
			if (fragment2.isHidden()) {
				showFragment(fragment2);
			}
			break;
		default:
			break;
		}
	}

	private void initFragments() {
		fragment2 = new PublicTravelFragment(0);
		fragment1 = new PublicTravelFragment(1);

		fragments.add(fragment1);
		fragments.add(fragment2);

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// Both fragments go into the same container in one commit; which one is visible is then
		// controlled only by show and hide.
		if (transaction.isEmpty()) {
			transaction.add(R.id.list_fragment, fragment1);
			transaction.add(R.id.list_fragment, fragment2);
			transaction.commit();
		}
	}

	public void showFragment(Fragment fragmentToShow) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// Every listed fragment other than the target is hidden, so exactly one of the two is
		// visible after the commit.
		for (Fragment fragment : fragments) {
			if (fragment == fragmentToShow) {
				transaction.show(fragmentToShow);
			} else {
				transaction.hide(fragment);
			}
		}
		transaction.commit();
	}

	private void updateTabColors(int id) {
		switch (id) {
		case R.id.tab_1:
			// The selected tab's text is red and the other is dark gray; these are the only two
			// states.
			tab1Text.setTextColor(getResources().getColor(R.color.red_text_color));
			tab2Text.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
			break;
		case R.id.tab_2:
			tab1Text.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
			tab2Text.setTextColor(getResources().getColor(R.color.red_text_color));
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.current_event:
			if (fragment2.isHidden()) {
				showFragment(fragment2);
			}
			break;
		case R.id.old_event:
			// Looked up on each old_event selection; the result is kept in the public
			// locationManager field.
			locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
			boolean ok = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (!ok) {
				// The dialog does not block, so the switch to fragment1 below happens whether or
				// not GPS is turned on.
				new AlertDialog.Builder(this).setTitle("GPS开启").setMessage("为了您的精准定位，需要您开启GPS设备?").setPositiveButton("是", new ConfirmDialogListener(this)).setNegativeButton("否", new CancelDialogListener(this)).show();
			}

			if (fragment1.isHidden()) {
				showFragment(fragment1);
			}
			break;
		}

	}

	private static class ConfirmDialogListener implements DialogInterface.OnClickListener {
		private final Context context;

		ConfirmDialogListener(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// NEW_TASK lets the settings screen start from any Context passed in, not only from an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	private static class CancelDialogListener implements DialogInterface.OnClickListener {
		CancelDialogListener(Context context) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Declining only closes the dialog; the fragment switch has already taken place.
			dialog.dismiss();
		}
	}
}
