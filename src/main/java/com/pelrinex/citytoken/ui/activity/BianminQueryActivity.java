/*
 * Lists five fixed query categories. Tapping one opens BianminQueryDetailActivity with a flag from
 * "1" to "5" and the matching title, which that screen sends to the server.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.ui.adapter.StationNameAdapter;
import com.iflytek.android.framework.annotation.ViewInject;

import java.util.ArrayList;

public class BianminQueryActivity extends BaseCityActivity implements AdapterView.OnItemClickListener
{

    private StationNameAdapter adapter;

    /**
     * The order of these entries must match the position branches in onItemClick, because the flag
     * is chosen by list position.
     */
    private ArrayList<String> names = new ArrayList<String>();

    @ViewInject(id = R.id.lv_bianmin)
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bianmin);
        names.add("加油站分布");
        names.add("机动车登记服务站分布");
        names.add("交通违法处理服务点");
        names.add("代驾服务公司电话");
        names.add("车辆救援公司电话");
        adapter = new StationNameAdapter(this, names);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(this, BianminQueryDetailActivity.class);
        // The flag is position plus one. For example, position 2 sends flag "3" with the third
        // label as its title. Any other position starts the detail screen with no extras.
        if (position == 0)
        {
            intent.putExtra("flag", "1");
            intent.putExtra("title", "加油站分布");
        }
        else if (position == 1)
        {
            intent.putExtra("flag", "2");
            intent.putExtra("title", "机动车登记服务站分布");
        }
        else if (position == 2)
        {
            intent.putExtra("flag", "3");
            intent.putExtra("title", "交通违法处理服务点");
        }
        else if (position == 3)
        {
            intent.putExtra("flag", "4");
            intent.putExtra("title", "代驾服务公司电话");
        }
        else if (position == 4)
        {
            intent.putExtra("flag", "5");
            intent.putExtra("title", "车辆救援公司电话");
        }
        startActivity(intent);
    }

}
