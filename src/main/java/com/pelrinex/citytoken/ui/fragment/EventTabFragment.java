/*
 * Hosts two EventListFragment lists for one event id, one requested with isOutDate "0" and one
 * with "1", and switches between them from a segmented radio group. onCreateView inflates a layout
 * chosen by the category, builds the pair through setupType1Tabs or setupDefaultTabs, and shows
 * the first list. onCheckedChanged then calls showFragment with the list that matches the checked
 * button. showFragment walks the shared fragments list to show one list and hide the rest.
 */
package com.pelrinex.citytoken.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityFragment;
import com.pelrinex.citytoken.ui.widget.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前/往期事件列表的切换
 * 
 */
@SuppressLint("ValidFragment")
public class EventTabFragment extends BaseCityFragment implements
		RadioGroup.OnCheckedChangeListener {

	private RadioButton oldEventButton;

	private RadioButton currentEventButton;

	private SegmentedGroup segmentedGroup;

	/**
	 * Every list added by the setup methods; showFragment shows only the one passed in and hides
	 * each other entry.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	private EventListFragment type1LeftFragment;
	private EventListFragment type1RightFragment;

	private EventListFragment currentEventFragment;
	private EventListFragment oldEventFragment;

	private String eventId;

	private String category;

	public EventTabFragment(String eventId, String category) {
		this.eventId = eventId;
		this.category = category;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view;

		// The special category uses a layout whose container is event_list_fragment_type1, so it
		// has its own setup method and its own pair of fields.
		if ("蓝天救援".equals(category)) {
			view = inflater.inflate(R.layout.fragment_city_event_list_type1,
					null);
		} else {
			view = inflater.inflate(R.layout.fragment_city_event_list, null);
		}

		segmentedGroup = (SegmentedGroup) view
				.findViewById(R.id.segmented_group);
		segmentedGroup.setOnCheckedChangeListener(this);

		currentEventButton = (RadioButton) view
				.findViewById(R.id.current_event);
		oldEventButton = (RadioButton) view.findViewById(R.id.old_event);

		if ("蓝天救援".equals(category)) {

			setupType1Tabs();
			// The add commit and this show/hide commit are queued and run in commit order, so the
			// hide is applied after both lists are added.
			showFragment(type1LeftFragment);

		} else {
			setupDefaultTabs();
			showFragment(currentEventFragment);
		}

		return view;
	}

	private void setupDefaultTabs() {

		// Both lists share the event id and category; only the isOutDate flag differs.
		currentEventFragment = new EventListFragment(eventId, "0", category);
		oldEventFragment = new EventListFragment(eventId, "1", category);

		fragments.add(currentEventFragment);
		fragments.add(oldEventFragment);

		// 开启一个Fragment事务
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		// 事务为空时添加两个列表
		if (transaction.isEmpty()) {
			transaction.add(R.id.event_list_fragment, currentEventFragment,
					"mCurrentEventListFragment");
			transaction.add(R.id.event_list_fragment, oldEventFragment,
					"mOldEventListFragment");
		}
		// 提交事务
		transaction.commit();
	}

	private void setupType1Tabs() {

		type1LeftFragment = new EventListFragment(eventId, "0", category);
		type1RightFragment = new EventListFragment(eventId, "1", category);

		fragments.add(type1LeftFragment);
		fragments.add(type1RightFragment);

		// 开启一个Fragment事务
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		// 事务为空时添加两个列表
		if (transaction.isEmpty()) {
			transaction.add(R.id.event_list_fragment_type1, type1LeftFragment,
					"mLTleftEventListFragment");
			transaction.add(R.id.event_list_fragment_type1, type1RightFragment,
					"mLTRightEventListFragment");
		}
		// 提交事务
		transaction.commit();
	}

	public void showFragment(Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		// 开启Fragment事务
		FragmentTransaction transaction = fm.beginTransaction();
		for (Fragment otherFragment : fragments) {
			// Compared by reference; a fragment that is not in the list leaves every list hidden.
			if (otherFragment == fragment) {
				transaction.show(fragment);
			} else {
				transaction.hide(otherFragment);
			}
		}
		transaction.commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both layouts use the same two button ids; the category decides which pair of fields is
		// shown.
		switch (checkedId) {
		case R.id.current_event:

			if ("蓝天救援".equals(category)) {
				showFragment(type1LeftFragment);
			} else {
				showFragment(currentEventFragment);
			}
			break;
		case R.id.old_event:

			if ("蓝天救援".equals(category)) {
				showFragment(type1RightFragment);
			} else {
				showFragment(oldEventFragment);
			}

			break;
		default:
			break;
		}
	}
}
