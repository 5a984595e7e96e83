/*
 * Builds a tabbed news screen whose tabs come from the server. onCreate sends request C0001 with
 * verFlag=1, and the reply comes back to handleMessage through the Handler tagged REQUEST_TYPES.
 * Each entry of the returned JSON array becomes a TypeEntity, which supplies both the tab titles
 * and one fragment per tab, in the same order. The fragments are added to list_fragment once and
 * then switched with show/hide. The index in typeEntities, the tab index and the index in
 * fragments must therefore stay aligned for onTabSelected to open the right page.
 */
package com.pelrinex.citytoken.ui.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.TypeEntity;
import com.pelrinex.citytoken.ui.fragment.EventTabFragment;
import com.pelrinex.citytoken.ui.fragment.NewsListFragment;
import com.pelrinex.citytoken.ui.widget.ListTabLayout;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市资讯
 * 
 */
public class CityNewsListActivity extends BaseCityActivity implements Handler.Callback,
		ListTabLayout.OnTabChangeListener {

	@ViewInject(id = R.id.tab_layout)
	private ListTabLayout tabLayout;

	/**
	 * Filled only by handleMessage; its order fixes the tab positions and the fragment indexes.
	 */
	private ArrayList<TypeEntity> typeEntities = new ArrayList<TypeEntity>();
	private Handler handler;

	/**
	 * Parallel to typeEntities: fragments.get(i) belongs to tab i and is added with
	 * typeEntities.get(i).getId() as its tag.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	private static final int REQUEST_TYPES = 0;
	private static final int REQUEST_CONTENT = 1;

	public static final int STATE_LOADING = 0;
	public static final int STATE_SUCCESS = 1;
	public static final int STATE_ERROR = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_news_list);

		handler = new Handler(this);

		requestTypes();
	}

	/**
	 * 添加展示页面
	 */
	private void addTabFragments() {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		// Two type names get an EventTabFragment, which also receives the name; every other type
		// gets a NewsListFragment. Both read the tab id from tabLayout, so setTitles must run
		// before this loop.
		for (int i = 0; i < typeEntities.size(); i++) {
			TypeEntity typeEntity = typeEntities.get(i);
			if ("城市活动".equals(typeEntity.getName())
					|| "蓝天救援".equals(typeEntity.getName())) {
				EventTabFragment eventTabFragment = new EventTabFragment(
						tabLayout.getTab(i).getTabId(), typeEntity.getName());
				fragments.add(eventTabFragment);
			} else {
				NewsListFragment newsListFragment = new NewsListFragment(
						tabLayout.getTab(i).getTabId());
				fragments.add(newsListFragment);
			}

		}

		// The transaction has just been begun and holds no operations yet, so this check passes on
		// a fresh transaction and all fragments are added in one commit.
		if (fragmentTransaction.isEmpty()) {
			for (int i = 0; i < fragments.size(); i++) {
				fragmentTransaction.add(R.id.list_fragment, fragments.get(i),
						typeEntities.get(i).getId());
			}
			fragmentTransaction.commit();
		}
	}

	public void showFragment(Fragment fragment) {

		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();

		// Compares by reference, showing the chosen fragment and hiding every other one in a
		// single commit, so only the chosen page stays visible.
		for (Fragment mFragment : fragments) {
			if (mFragment == fragment)
				fragmentTransaction.show(fragment);
			else
				fragmentTransaction.hide(mFragment);
		}

		fragmentTransaction.commit();
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {

		case REQUEST_TYPES: {
			ApiResult result = (ApiResult) msg.obj;
			if ("0000".equals(result.getCode())) {
				Object object = result.getData();
				String dataStr = object.toString();
				// An empty or literal "null" payload leaves the screen without tabs or fragments.
				if (TextUtils.isEmpty(dataStr) || "null".equals(dataStr)) {
				} else {
					try {
						// A JSONException stops the loop partway: entries parsed before it stay in
						// typeEntities, but no tabs or fragments are built.
						JSONArray jsonArray = new JSONArray(dataStr);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							TypeEntity typeEntity = new TypeEntity();
							typeEntity.setName(jsonObject
									.getString("typeName"));
							typeEntity.setId(jsonObject.getString("id"));
							typeEntities.add(typeEntity);
						}
						tabLayout.setTitles(typeEntities);
						tabLayout.setOnTabChangeListener(this);
						addTabFragments();
						// The first tab is shown by default when the array has at least one type.
						if (!fragments.isEmpty()) {
							showFragment(fragments.get(0));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else {
				BaseToast.showToastNotRepeat(CityNewsListActivity.this,
						result.getMessage(), 2000);
			}
		}
		default:
			break;
		}
		// Returning false lets the Handler also run its own handleMessage.
		return false;
	}

	private void requestTypes() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("verFlag", "1");
		// 获得参数列表
		List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(param);

		// 创建请求内容
		RequestData requestData = CommonUtils.createRequestWithNewId(
				"C0001", new com.google.gson.Gson().toJson(list));

		Map<String, String> data = new HashMap<String, String>();
		data.put("key", "");
		data.put("data", new com.google.gson.Gson().toJson(requestData));

		ServerRequest serverRequest = new ServerRequest(this, "", data,
				handler, REQUEST_TYPES, AppConstants.MODE_ONE, false,
				"获取数据...");
		serverRequest.send();
	}

	@Override
	public void onTabSelected(int position) {
		// position must be a valid index into fragments, which holds one entry per tab.
		showFragment(fragments.get(position));
	}

}
