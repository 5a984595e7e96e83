/*
 * Shows work-hall service items grouped by category. onCreate binds a list adapter to the
 * categories list and requests the groups, and the reply comes back through the Handler to
 * handleMessage as message 16. handleMessage rebuilds the categories list in place from the JSON
 * array. While doing so it hides items whose configured minimum app version exceeds the installed
 * version code, pads odd-sized groups to an even count and drops empty groups. It then either
 * shows the no-data view or refreshes the adapter, and the search icon opens SearchActivity.
 */
package com.pelrinex.citytoken.ui.activity.Banshi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.WorkCategoryEntity;
import com.pelrinex.citytoken.entity.WorkEntity;
import com.pelrinex.citytoken.ui.activity.SearchActivity;
import com.pelrinex.citytoken.ui.adapter.WorkCategoryGroupAdapter;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkHallHomeActivity extends BaseCityActivity implements Handler.Callback ,View.OnClickListener{
    @ViewInject(id=R.id.work_category_list_view)
    private ListView categoryListView;
    /**
     * Built over the same categories instance, so handleMessage must change that list in place
     * rather than replace it for the adapter to see new groups.
     */
    private WorkCategoryGroupAdapter adapter;
    /**
     * Created in the constructor so it already exists when onCreate hands it to the adapter; it
     * only ever holds groups with at least one entry.
     */
    private ArrayList<WorkCategoryEntity> categories;
    private Handler handler;
    @ViewInject(id=R.id.right_function_image_1,listenerName="onClick",methodName="onClick")
    private ImageView searchImage;
    @ViewInject(id=R.id.nodata)
    private TextView noDataView;//缺省图
    public WorkHallHomeActivity(){
        categories=new ArrayList<WorkCategoryEntity>();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_hall_home);
        // The handler must exist before loadCategories runs, because the request is given this
        // handler for its reply.
        handler=new Handler(this);
        adapter = new WorkCategoryGroupAdapter(WorkHallHomeActivity.this, categories);
        categoryListView.setAdapter(adapter);
        loadCategories();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only result code "0000" is parsed; any other code shows the server's message as a toast.
        // A blank or literal "null" payload returns early, leaving the list and the no-data view
        // as they were.
        ApiResult apiResult=(ApiResult)msg.obj;
        if("0000".equals(apiResult.getResultCode())){
            String responseData=apiResult.getResultData().toString();
            if(TextUtils.isEmpty(responseData)||"null".equals(responseData)){
                return false;
            }
            try{
                switch(msg.what){
                    case 16:
                        // Cleared first so a repeated reply replaces the groups instead of
                        // appending duplicates.
                        categories.clear();
                        JSONArray groupListObject=new JSONArray(responseData);
                        for(int i = 0;i < groupListObject.length(); i++){
                            JSONObject groupObject = groupListObject.getJSONObject(i);
                            WorkCategoryEntity entity=new WorkCategoryEntity();
                            entity.setName(groupObject.getString("groupName"));
                            entity.setId(groupObject.getString("id"));
                            JSONArray workListJsonArray = groupObject.getJSONArray("list");
                            ArrayList<WorkEntity> works=new ArrayList<WorkEntity>();//每组工作事项
                            for(int j = 0; j < workListJsonArray.length(); j++){
                                JSONObject workObject = workListJsonArray.getJSONObject(j);
                                WorkEntity work=new WorkEntity();
                                work.setId(workObject.getString("id"));
                                work.setName(workObject.getString("title"));
                                work.setAppImg(workObject.getString("appImg"));
                                work.setIsRealName(workObject.getString("auth"));
                                work.setEventParames(workObject.getString("params"));//如果配置了androidVersion，则当前版本号小于配置版本的不显示
                                // androidVersion is read from the params JSON string; when it is
                                // set, the item is kept only if the installed version code is at
                                // least that value, e.g. "30" hides the item on version code 29
                                // and shows it on 30.
                                String androidVersion=JSONUtils.getString(work.getEventParames(),"androidVersion","");
                                if(!StringUtils.isBlank(androidVersion)){//当前版本号小于配置的版本时，不显示
                                    if(new DeviceUtil(WorkHallHomeActivity.this).getVersionCode()>=Integer.parseInt(androidVersion)){
                                        works.add(work);
                                    }
                                }else{
                                    works.add(work);
                                }
                            }
                            // Pads an odd group with a placeholder whose id is "-1", e.g. 3
                            // visible items become 4; a group whose items were all hidden stays at
                            // 0 and is not padded.
                            if(works.size()%2==1){//奇数就补空
                                WorkEntity workEntity = new WorkEntity();
                                workEntity.setId("-1");
                                works.add(workEntity);
                            }
                            if(works.size()>0){
                                entity.setWorkList(works);
                                categories.add(entity);
                            }
                        }
                        // When every group was dropped the no-data view is shown and the adapter
                        // is not notified; otherwise the view is hidden and the list redrawn.
                        if(categories.size()==0){
                                noDataView.setVisibility(View.VISIBLE);
                        }else{
                                noDataView.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                        }
                        break;
                }

            }catch(JSONException e){
                e.printStackTrace();
            }
        }else{
            BaseToast.showToastNotRepeat(WorkHallHomeActivity.this, apiResult.getResultMessage(), 2000);
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    private void loadCategories() {
        List<Map<String, String>> parameters = new ArrayList<>();
        // Request M0630 carries an empty JSON array as its body, wrapped in a RequestData and
        // serialized under the "data" key; the reply arrives on handler as message 16.
        RequestData requestData = CommonUtils.createRequestWithNewId(
                "M0630",
                new Gson().toJson(parameters));
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "");
        params.put("data", new Gson().toJson(requestData));
        new ServerRequest(WorkHallHomeActivity.this, "", params, handler,
                16, AppConstants.MODE_ONE, true, "获取数据...").send();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.right_function_image_1:
                Intent intent=new Intent(WorkHallHomeActivity.this,SearchActivity.class);
                startActivity(intent);
                break;
        }
    }
}
