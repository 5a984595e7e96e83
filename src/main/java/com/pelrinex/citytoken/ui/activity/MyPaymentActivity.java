/*
 * Hosts three MyPaymentFragment tabs in one container, labelled in the layout as water,
 * electricity and gas. onCreate builds or recovers the fragments, then reads the int extra mode to
 * pick which tab starts highlighted and visible. Tab clicks bound by ViewInject call onChangeTab,
 * which recolors the labels and shows one fragment while hiding the others through the shared
 * fragments list. The activity itself sends no requests.
 */
package com.pelrinex.citytoken.ui.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.ui.fragment.MyPaymentFragment;
import com.iflytek.android.framework.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MyPaymentActivity extends BaseCityActivity {

	// 水费
	@ViewInject(id = R.id.tab_water, listenerName = "onClick", methodName = "onChangeTab")
	private LinearLayout tabWater;
	@ViewInject(id = R.id.tab_water_bg)
	private View tabWaterBg;
	@ViewInject(id = R.id.tab_water_tv)
	private TextView tabWaterTv;
	// 电费

	@ViewInject(id = R.id.tab_electricity, listenerName = "onClick", methodName = "onChangeTab")
	private LinearLayout tabElectricity;
	@ViewInject(id = R.id.tab_electricity_bg)
	private View tabElectricityBg;
	@ViewInject(id = R.id.tab_electricity_tv)
	private TextView tabElectricityTv;
	// 煤气费

	@ViewInject(id = R.id.tab_gas, listenerName = "onClick", methodName = "onChangeTab")
	private LinearLayout tabGas;
	@ViewInject(id = R.id.tab_gas_bg)
	private View tabGasBg;
	@ViewInject(id = R.id.tab_gas_tv)
	private TextView tabGasTv;

	private MyPaymentFragment waterFragment;
	private MyPaymentFragment electricityFragment;
	private MyPaymentFragment gasFragment;
	/**
	 * Tab order is water, electricity, gas; showFragment walks this list, so it is filled before
	 * any show call.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Initial tab taken from the launching intent: 0, 1 or 2.
	 */
	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_payment);

		// Runs before the mode switch, since showFragment needs the list filled.
		initFragments();

		// getExtras must be non-null, so the launcher has to put extras on the intent; a missing
		// mode key reads as 0, the water tab.
		mode = getIntent().getExtras().getInt("mode");
		// A mode outside 0 to 2 matches no case: no label is colored and no show or hide is
		// committed.
		switch (mode) {
		case 0:
			updateTabColors(R.id.tab_water);
			showFragment(waterFragment);
			break;
		case 1:
			updateTabColors(R.id.tab_electricity);
			showFragment(electricityFragment);
			break;
		case 2:
			updateTabColors(R.id.tab_gas);
			showFragment(gasFragment);
			break;
		}
	}

	/**
	 * @Method: initFragments
	 * @Description: 初始化Fragments
	 */
	private void initFragments() {
		// The numbers passed match the mode values and the tab order: 0 water, 1 electricity, 2
		// gas.
		// A recreated screen gets its fragments back from the fragment manager; they are taken up
		// again instead of adding a second set.
		Fragment restored = getFragmentManager().findFragmentByTag("water");
		// Only the "water" tag decides recovery; when it is found, the other two are looked up by
		// their own tags.
		waterFragment = restored != null ? (MyPaymentFragment) restored : new MyPaymentFragment(0);
		electricityFragment = restored != null ? (MyPaymentFragment) getFragmentManager().findFragmentByTag("electricity") : new MyPaymentFragment(1);
		gasFragment = restored != null ? (MyPaymentFragment) getFragmentManager().findFragmentByTag("gas") : new MyPaymentFragment(2);
		fragments.add(waterFragment);
		fragments.add(electricityFragment);
		fragments.add(gasFragment);

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (restored == null) {
			ft.add(R.id.list_fragment, waterFragment, "water");
			ft.add(R.id.list_fragment, electricityFragment, "electricity");
			ft.add(R.id.list_fragment, gasFragment, "gas");
			ft.commit();
		}
	}

	/**
	 * @Method: showFragment
	 * @Description: 显示Fragment
	 */
	public void showFragment(Fragment fragment) {
		// Compares by identity: the argument is shown and the other two are hidden, in one
		// transaction.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		for (Fragment frag : fragments) {
			if (frag == fragment) {
				ft.show(fragment);
			} else {
				ft.hide(frag);
			}
		}
		ft.commit();
	}

	/**
	 * @Method: onChangeTab
	 * @Description: 切换tab页
	 */
	public void onChangeTab(View view) {
		// Bound by ViewInject to the three tab layouts; any other id changes nothing.
		switch (view.getId()) {
		case R.id.tab_water:
			updateTabColors(R.id.tab_water);
			showFragment(waterFragment);
			break;
		case R.id.tab_electricity:
			updateTabColors(R.id.tab_electricity);
			showFragment(electricityFragment);
			break;
		case R.id.tab_gas:
			updateTabColors(R.id.tab_gas);
			showFragment(gasFragment);
			break;
		}
	}

	/**
	 * @Method: updateTabColors
	 * @Description: 切换tab页切换其他的红色
	 */
	private void updateTabColors(int id) {
		// Red for the chosen tab and dark gray for the other two; any other id leaves the colors
		// as they are.
		switch (id) {
		case R.id.tab_water:
			tabWaterTv.setTextColor(getResources().getColor(
					R.color.red_text_color));
			tabElectricityTv.setTextColor(getResources().getColor(
					R.color.dark_gray_textcolor));
			tabGasTv.setTextColor(getResources().getColor(
					R.color.dark_gray_textcolor));
			break;
		case R.id.tab_electricity:
			tabWaterTv.setTextColor(getResources().getColor(
					R.color.dark_gray_textcolor));
			tabElectricityTv.setTextColor(getResources().getColor(
					R.color.red_text_color));
			tabGasTv.setTextColor(getResources().getColor(
					R.color.dark_gray_textcolor));
			break;
		case R.id.tab_gas:
			tabWaterTv.setTextColor(getResources().getColor(
					R.color.dark_gray_textcolor));
			tabElectricityTv.setTextColor(getResources().getColor(
					R.color.dark_gray_textcolor));
			tabGasTv.setTextColor(getResources().getColor(
					R.color.red_text_color));
			break;
		}
	}
}
