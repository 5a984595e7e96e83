/*
 * Shows work-knowledge entries with one tab per item type. onCreate wires the title bar, tab strip
 * and pager, then loadTypes sends request M110401 through ServerRequest, and the reply comes back
 * to handleMessage as an ApiResult. A successful reply fills workKnowTypes with an "all" entry
 * followed by the server's types, and only then is the pager adapter set, because the adapter
 * reads that list for its count, titles and fragments. The drop-down popup lists the same entries,
 * so a row position maps directly to a pager page.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.WorkKnowTypeEntity;
import com.pelrinex.citytoken.ui.adapter.WorkKnowTypeAdapter;
import com.pelrinex.citytoken.ui.fragment.StrategyListFragment2;
import com.pelrinex.citytoken.ui.widget.SlidingTabLayout;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkKnowledgeActivity extends FragmentActivity implements Handler.Callback, View.OnClickListener {
    /**
     * The what value the type-list reply carries, which handleMessage checks before parsing.
     */
    private static final int MSG_LOAD_TYPES = 1;
    private TitleBar titleBar;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    protected Handler handler;

    private PopupWindow typePopup;
    private ListView typeListView;
    private ImageView arrowDownImage;

    /**
     * Shared by the pager adapter and the popup's list adapter, so entry i is tab i in both;
     * entries must be appended in display order before setAdapter.
     */
    private ArrayList<WorkKnowTypeEntity> workKnowTypes = new ArrayList<WorkKnowTypeEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_knowledge);
        handler = new Handler(this);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tab);
        viewPager = (ViewPager) findViewById(R.id.work_knowledge_viewpager);
        arrowDownImage = (ImageView) findViewById(R.id.arrow_down_image);

        titleBar.setRightImage1ClickListener(this);
        arrowDownImage.setOnClickListener(this);

        tabLayout.setDistributeEvenly(true);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.red_text_color));
        tabLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        loadTypes();
    }

    /*
    获取事项类型
     */
    private void loadTypes() {
        // The city code is wrapped by toSingleEntryMaps, serialized, and passed to
        // createRequestWithNewId with the id M110401; that request is then serialized again into
        // the "data" parameter.
        Map<String, String> city = new HashMap<String, String>();
        city.put("cityCode", "3402");
        List<Map<String, String>> entries = CommonUtils.toSingleEntryMaps(city);
        RequestData req = CommonUtils.createRequestWithNewId("M110401", new Gson().toJson(entries));

        String url = "";
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "");
        params.put("data", new Gson().toJson(req));

        // The reply reaches handler with what set to MSG_LOAD_TYPES.
        new ServerRequest(this, url, params, handler,
                MSG_LOAD_TYPES, AppConstants.MODE_ONE,
                false, "").send();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_function_image_1:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;

            case R.id.arrow_down_image:
                showTypePopup(titleBar);
                break;
        }
    }

    /**
     * Treats every message's obj as an ApiResult. Only result code "0000" counts as success; any
     * other code shows the server's message as a 2000 ms toast. A successful but empty or "null"
     * result leaves the pager without an adapter.
     */
    @Override
    public boolean handleMessage(Message message) {
        ApiResult apiResult = (ApiResult) message.obj;
        if ("0000".equals(apiResult.getResultCode())) {
            String resultJson = apiResult.getResultData().toString();
            if (!TextUtils.isEmpty(resultJson) && !"null".equals(resultJson)) {
                try {
                    if (message.what == MSG_LOAD_TYPES) {
                        // The "全部" entry with an empty type id is always tab 0; for the result
                        // [{"type":"a","name":"Fees"}] the tabs are 全部 then Fees, and page 1's
                        // fragment gets type "a".
                        WorkKnowTypeEntity shouyeli = new WorkKnowTypeEntity();
                        shouyeli.setTypeId("");
                        shouyeli.setTypeName("全部");
                        workKnowTypes.add(shouyeli);

                        // Every element needs both "type" and "name"; a missing field throws
                        // JSONException.
                        JSONArray jsonArray = new JSONArray(resultJson);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            WorkKnowTypeEntity entity = new WorkKnowTypeEntity();
                            entity.setTypeId(obj.getString("type"));
                            entity.setTypeName(obj.getString("name"));
                            workKnowTypes.add(entity);
                        }

                        WorkKnowTypePagerAdapter adapter = new WorkKnowTypePagerAdapter(getSupportFragmentManager(), this);
                        viewPager.setAdapter(adapter);

                        tabLayout.setViewPager(viewPager);
                    }
                } catch (JSONException e) {
                    // On a parse failure the pager is still set up with the entries added so far,
                    // which always include the "全部" entry.
                    e.printStackTrace();
                    viewPager.setAdapter(new WorkKnowTypePagerAdapter(getSupportFragmentManager(), this));
                    tabLayout.setViewPager(viewPager);
                }
            }
        } else {
            BaseToast.showToastNotRepeat(this, apiResult.getResultMessage(), 2000);
        }
        return false;
    }

    /**
     * Reads workKnowTypes live for its count, titles and items; FragmentPagerAdapter keeps the
     * fragments it creates in the FragmentManager, so getItem is not called again for a position
     * whose fragment already exists.
     */
    public class WorkKnowTypePagerAdapter extends FragmentPagerAdapter {
         private Context context;

        public WorkKnowTypePagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }


        /**
         * Each page's fragment gets the type id of the entry at the same index, which is "" for
         * the first tab.
         */
        @Override
        public Fragment getItem(int position) {
            return new StrategyListFragment2(workKnowTypes.get(position).getTypeId());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return workKnowTypes.get(position).getTypeName();
        }

        @Override
        public int getCount() {
            return workKnowTypes.size();
        }
    }

    /**
     * Builds the full-screen, focusable popup once and reuses it. Each call binds a new adapter
     * over the current entries and marks the current pager page before showing the popup below the
     * given view.
     */
    private void showTypePopup(View v) {
        if (typePopup == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window_for_work_know_type, null);
            typePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            typePopup.setTouchable(true);
            typePopup.setOutsideTouchable(true);
            typePopup.setBackgroundDrawable(getResources().getDrawable(R.color.popup_window_bg));

            // Any touch that reaches the root content view dismisses the popup; returning false
            // lets the event keep propagating.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    typePopup.dismiss();
                    return false;
                }
            });

            typeListView = (ListView) contentView.findViewById(R.id.type_list);

            typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A row position equals a pager index because both lists are built from
                    // workKnowTypes.
                    viewPager.setCurrentItem(position);
                    typePopup.dismiss();
                }
            });

            ImageView arrowUpImage = (ImageView) contentView.findViewById(R.id.arrow_up_image);
            arrowUpImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    typePopup.dismiss();
                }
            });
        }

        WorkKnowTypeAdapter adapter = new WorkKnowTypeAdapter(this, workKnowTypes);
        typeListView.setAdapter(adapter);
        adapter.setSelectedPosition(viewPager.getCurrentItem());

        typePopup.showAsDropDown(v);
    }

}
