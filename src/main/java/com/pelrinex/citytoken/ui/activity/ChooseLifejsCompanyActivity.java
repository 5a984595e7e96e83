/*
 * Lists payment companies and returns the name of the one the user taps. onCreate builds a
 * QuickAdapter whose convert step sets each row's name and check icon and attaches a click
 * handler. initData then fills the adapter with five sample companies. A tap writes the row's
 * visible name into the result intent and finishes.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.LifeFamilyInfo;
import com.joanzapata.android.QuickAdapter;
import com.iflytek.android.framework.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:选择缴费单位页面
 */
public class ChooseLifejsCompanyActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener {
    /**
     * onCreate uses listView right after setContentView, so the injected fields must be bound by
     * then.
     */
    @ViewInject(id = R.id.listView)
    private ListView listView;
    @ViewInject(id = R.id.nodata)
    private TextView emptyView;
    private List<LifeFamilyInfo> companies;
    private QuickAdapter<LifeFamilyInfo> adapter;
    private String selectedId;
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_lifejf_company);
        // Rows whose id equals this value get the checked icon. With ids "1" to "5", only the
        // second row, "示例公司1", starts checked.
        selectedId = "2";
        adapter = new QuickAdapter<LifeFamilyInfo>(this, R.layout.item_lifejf_company) {
            @Override
            protected void convert(final com.joanzapata.android.BaseAdapterHelper holder,
                             LifeFamilyInfo lifeFamilyInfo) {
                holder.setText(R.id.name, lifeFamilyInfo.getName());
                // Stores the item under a layout resource id, which meets View.setTag(int,
                // Object)'s need for an app resource id as key.
                holder.getView().setTag(R.layout.item_lifejf_company,
                        lifeFamilyInfo);
                //选中项显示选中图标，其余显示未选中图标
                if (lifeFamilyInfo.getId().equals(selectedId)) {
                    ImageView check = (ImageView) holder.getView().findViewById(
                            R.id.checkBox);
                    check.setImageResource(R.mipmap.checked_icon1);
                } else {
                    ImageView check = (ImageView) holder.getView().findViewById(
                            R.id.checkBox);
                    check.setImageResource(R.mipmap.checked_icon2);
                }
                holder.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 选择一个时
                        ImageView check = (ImageView) v.findViewById(R.id.checkBox);
                        TextView name = (TextView) v.findViewById(R.id.name);
                        check.setImageResource(R.mipmap.checked_icon1);
                        Intent intent = new Intent();
                        // The result carries the row's displayed name, not its id.
                        intent.putExtra("selectjfcompany", name.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        };

        // The adapter is attached before initData adds items, so the list fills as soon as addAll
        // runs.
        listView.setAdapter(adapter);
        initData();
    }


    private void initData() {
        companies = new ArrayList<LifeFamilyInfo>();
        //测试数据
        for (int i = 0; i < 5; i++) {
            LifeFamilyInfo company = new LifeFamilyInfo();
            // Ids start at 1, so the loop produces "1" to "5" while the names run from index 0 to
            // 4.
            company.setId((i + 1) + "");
            company.setName("示例公司" + i);
            companies.add(company);
        }

        // The loop always adds five entries, so the empty view ends up hidden.
        if (companies.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.addAll(companies);
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void onClick(View v) {

    }
}
