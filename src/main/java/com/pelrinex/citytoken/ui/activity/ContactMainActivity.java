/*
 * Loads the organization categories and opens the organization list for the category that is
 * tapped. onCreate hands an empty ArrayList to CategoryAdapter and sends request Y0103 with an
 * empty parameter list. handleMessage later refills that same list in place and notifies the
 * adapter, so the adapter and categories must remain the same instance. A tap passes the category
 * id and name to OrganizationListActivity, and the search text view opens SearchActivity.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.OrganizationCategoryEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.adapter.CategoryAdapter;
import com.pelrinex.citytoken.ui.widget.ListViewInScrollView;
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

public class ContactMainActivity extends BaseCityActivity implements Handler.Callback,
		View.OnClickListener, AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.organization_category_list)
	private ListViewInScrollView categoryList;
	@ViewInject(id = R.id.nodata)
	private TextView emptyView;

	private Handler handler;
	private CategoryAdapter adapter;
	private ArrayList<OrganizationCategoryEntity> categories;

	private static final int	MSG_LOAD_CATEGORIES						= 0;
	
	@ViewInject(id = R.id.search_tv, listenerName = "onClick", methodName = "onClick")
	private TextView searchView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_main);

		handler = new Handler(this);
		categories = new ArrayList<OrganizationCategoryEntity>();
		// The adapter keeps a reference to this list; later refreshes clear and refill it rather
		// than replacing it.
		adapter = new CategoryAdapter(this, categories);
		categoryList.setAdapter(adapter);
		categoryList.setOnItemClickListener(this);

		requestCategories();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_tv:{
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
		}
		}
	}
	
	private void requestCategories() {
		// Y0103 takes no parameters, so an empty list is serialized, which Gson writes as "[]".
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		RequestData requestData = CommonUtils.createRequestWithNewId(
				"Y0103", new com.google.gson.Gson().toJson(list));

		Map<String, String> data = new HashMap<String, String>();
		data.put("key", "");
		data.put("data", new com.google.gson.Gson().toJson(requestData));

		ServerRequest serverRequest = new ServerRequest(this, "", data,
				handler, MSG_LOAD_CATEGORIES, AppConstants.MODE_ONE, true,
				"获取数据...");
		serverRequest.send();
	}

	@Override
	public boolean handleMessage(Message msg) {
		ApiResult result = (ApiResult) msg.obj;
		switch (msg.what) {
		case MSG_LOAD_CATEGORIES: {
			if ("0000".equals(result.getCode())) {
				Object object = result.getData();
				String dataStr = object.toString();
				if (TextUtils.isEmpty(dataStr) || "null".equals(dataStr)) {
				} else {
					try {
						JSONArray jsonArray = new JSONArray(dataStr);
						// Cleared only after the JSON array parses, so a malformed reply keeps the
						// earlier entries; a parse error partway through leaves only the entries
						// read so far.
						categories.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							OrganizationCategoryEntity categoryEntity = new OrganizationCategoryEntity();
							categoryEntity.setCategoryId(jsonObject
									.getString("userCatageValue"));
							categoryEntity.setCategoryName(jsonObject
									.getString("userCatageName"));
							categories.add(categoryEntity);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Runs for every success reply, including an empty or "null" payload, where the
				// list may still hold earlier data. When the list is empty the empty view is shown
				// and the adapter is not notified.
				if (categories.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
			} else {
				BaseToast.showToastNotRepeat(ContactMainActivity.this,
						result.getMessage(), 2000);
			}
			break;
		}
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition asks the adapter for the row's item; a null item opens nothing.
		OrganizationCategoryEntity categoryEntity = (OrganizationCategoryEntity) parent
				.getItemAtPosition(position);
		if (categoryEntity != null) {
			Intent intent = new Intent(this, OrganizationListActivity.class);
			intent.putExtra("categoryId", categoryEntity.getCategoryId());
			intent.putExtra("categoryName", categoryEntity.getCategoryName());
			startActivity(intent);
		}
	}
}
