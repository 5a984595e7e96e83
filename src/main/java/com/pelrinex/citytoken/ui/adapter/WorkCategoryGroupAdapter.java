/*
 * Shows work categories as sections, each a title plus a NoScrollGridView of works fed by
 * WorkGridAdapter. The first section uses its own layout and holder type, and every later section
 * shares a second one. getItemViewType and getViewTypeCount let the list view recycle the two row
 * kinds separately. Tapping a grid item skips placeholder works, sends users who are not verified
 * to real-name verification through JumpRouter when the work requires it, and otherwise builds an
 * Intent by reflection from the work's event parameters JSON.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.entity.WorkCategoryEntity;
import com.pelrinex.citytoken.entity.WorkEntity;
import com.pelrinex.citytoken.ui.widget.NoScrollGridView;
import com.pelrinex.citytoken.util.JumpRouter;
import com.iflytek.android.framework.util.JSONUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事项分类适配器
 */
public class WorkCategoryGroupAdapter extends BaseAdapter {

    class CategoryViewHolderType1{
        TextView typeNameView;
        NoScrollGridView gridView;
    }

    class CategoryViewHolderType0{
        TextView typeNameView;
        NoScrollGridView gridView;
    }

    private CategoryViewHolderType1 holderType1;
    private CategoryViewHolderType0 holderType0;

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<WorkCategoryEntity> categories;
    /**
     * Application singleton, read at click time for the user's real-name status.
     */
    public CityTokenApplication app;

    public WorkCategoryGroupAdapter(Context context,ArrayList<WorkCategoryEntity> categories){
        app = CityTokenApplication.getInstance();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return this.categories != null? this.categories.size():0;
    }

    @Override
    public Object getItem(int i) {
        return this.categories != null? this.categories.get(i):null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets TYPE_FIRST_CATEGORY; e.g. positions 0, 1, 2 give types 0, 1, 1.
        if(position==0){
            return TYPE_FIRST_CATEGORY;
        }else{
            return TYPE_OTHER_CATEGORY;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return (0 and 1), so each
        // recycled view is handed back only to a row of its own type and the getTag casts below
        // match.
        return 2;
    }

    /**
     * Values must stay within 0 to getViewTypeCount() - 1, as the list view uses them to index its
     * recycling pools.
     */
    private final int TYPE_FIRST_CATEGORY=0;//首个分类类型
    private final int TYPE_OTHER_CATEGORY=1;//其他分类类型

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // The type decides both the layout inflated and which holder field receives the tag, so
        // the three switches below must agree case by case.
        int type = getItemViewType(position);
        if(view == null){
            switch(type){
                case TYPE_FIRST_CATEGORY:
                    // The first section inflates the layout whose name ends in type2, and later
                    // sections inflate the one ending in type1.
                    view = inflater.inflate(R.layout.adapter_work_category_2_3_2_type2,viewGroup,false);
                    holderType0 = new CategoryViewHolderType0();
                    holderType0.typeNameView = (TextView) view.findViewById(R.id.typeName);
                    holderType0.gridView = (NoScrollGridView) view.findViewById(R.id.work_item_GridView);
                    view.setTag(holderType0);
                    break;
                case TYPE_OTHER_CATEGORY:
                    view = inflater.inflate(R.layout.adapter_work_category_2_3_2_type1,viewGroup,false);
                    holderType1 = new CategoryViewHolderType1();
                    holderType1.typeNameView = (TextView) view.findViewById(R.id.typeName);
                    holderType1.gridView = (NoScrollGridView) view.findViewById(R.id.work_item_GridView);
                    view.setTag(holderType1);
                    break;
            }
        }else{
            switch(type){
                case TYPE_FIRST_CATEGORY:
                    holderType0 = (CategoryViewHolderType0) view.getTag();
                    break;
                case TYPE_OTHER_CATEGORY:
                    holderType1 = (CategoryViewHolderType1) view.getTag();
                    break;
            }
        }
        switch(type){
            case TYPE_FIRST_CATEGORY:
                holderType0.typeNameView.setText(categories.get(position).getName());
                // Passes the row position as WorkGridAdapter's layoutType, which picks
                // item_work_gridview_type1 only for 0. So the first section gets type1 grid cells
                // and every later position gets type2.
                WorkGridAdapter adapter = new WorkGridAdapter(context,position,categories.get(position).getWorkList());
                holderType0.gridView.setAdapter(adapter);
                holderType0.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Reads the category list at click time through the captured final
                        // position, so the work resolved is whatever is at that index when the tap
                        // happens.
                        WorkEntity work = categories.get(position).getWorkList().get(i);
                        // A work with id "-1" is ignored on tap.
                        if("-1".equals(work.getId())){
                            return;
                        }
                        // Work flagged "1" for real name while the application's status is
                        // anything other than "1" (including null) is routed to the "abssmrz" jump
                        // instead of its own page.
                        if("1".equals(work.getIsRealName()) && !"1".equals(app.getIsbelieve())){
                            JumpRouter.doJump(context,"abssmrz",null);
                            return;
                        }

                        Intent intent = null;
                        try {
                            // The target Activity class is named by the "jumpAndroidPage" key. A
                            // missing key yields "", Class.forName throws, intent stays null and
                            // nothing is started.
                            Class c = Class.forName(JSONUtils.getString(work.getEventParames(),"jumpAndroidPage",""));
                            intent =  new Intent(context,c);
                            String params = JSONUtils.getString(work.getEventParames(), "params", "");
                            // An empty or malformed params string throws JSONException after the
                            // Intent already exists, so the Activity is still started, just
                            // without extras.
                            JSONObject jsonObject = new JSONObject(params);
                            Iterator itor = jsonObject.keys();
                            // Each recognised model key copies its fields into extras, and unknown
                            // keys are skipped. If a model lacks a field, getString throws and the
                            // extras already copied are kept. When both newsModel and absWorkModel
                            // are present, "title" is set by whichever comes later in iteration.
                            while(itor.hasNext()){
                                String key = itor.next().toString();
                                if(key.equals("newsModel")){
                                    JSONObject object = jsonObject.getJSONObject("newsModel");
                                    intent.putExtra("id",object.getString("referId"));
                                    intent.putExtra("linkUrl",object.getString("linkUrl"));
                                    intent.putExtra("title",object.getString("title"));
                                    intent.putExtra("desc",object.getString("description"));
                                    intent.putExtra("image",object.getString("imageUrl"));
                                    intent.putExtra("isComment",object.getString("isComment"));
                                }else if(key.equals("workModel")){
                                    JSONObject object = jsonObject.getJSONObject("workModel");
                                    intent.putExtra("title",object.getString("serviceName"));
                                    intent.putExtra("work_id",object.getString("serviceId"));
                                    intent.putExtra("link_url",object.getString("linkUrl"));
                                    intent.putExtra("apply_link_url",object.getString("customUrl"));
                                    intent.putExtra("serviceState",object.getString("serviceState"));
                                }else if(key.equals("workServiceCatageModel")) {
                                    JSONObject object = jsonObject.getJSONObject("workServiceCatageModel");
                                    intent.putExtra("serviceCatageId",object.getString("serviceCatageId"));
                                    intent.putExtra("serviceCatageName",object.getString("serviceCatageName"));
                                }else if("absWorkModel".equals(key)) {
                                    JSONObject object = jsonObject.getJSONObject("absWorkModel");
                                    intent.putExtra("webUrl",object.getString("webUrl"));
                                    intent.putExtra("title",object.getString("title"));
                                    intent.putExtra("titleShowType",object.getString("titleShowType"));
                                }
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Intent is non-null only once the class was found, whether or not the
                        // params parsed.
                        if(intent != null){
                            context.startActivity(intent);
                        }
                    }
                });
                break;
            case TYPE_OTHER_CATEGORY:
                // Same binding as the first section but with the other holder; position here is
                // never 0, so WorkGridAdapter gets a nonzero layoutType.
                holderType1.typeNameView.setText(categories.get(position).getName());
                WorkGridAdapter adapter1 = new WorkGridAdapter(context,position,categories.get(position).getWorkList());
                holderType1.gridView.setAdapter(adapter1);
                holderType1.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Same flow as the first-category handler. Here too the news "id" extra is
                        // read from the model's referId field.
                        WorkEntity work = categories.get(position).getWorkList().get(i);
                        if("-1".equals(work.getId())){
                            return;
                        }
                        if("1".equals(work.getIsRealName()) && !"1".equals(app.getIsbelieve())){
                            JumpRouter.doJump(context,"abssmrz",null);
                            return;
                        }
                        Intent intent = null;
                        try {
                            Class c = Class.forName(JSONUtils.getString(work.getEventParames(),"jumpAndroidPage",""));
                            intent =  new Intent(context,c);
                            String params = JSONUtils.getString(work.getEventParames(), "params", "");
                            JSONObject jsonObject = new JSONObject(params);
                            Iterator itor = jsonObject.keys();
                            while(itor.hasNext()){
                                String key = itor.next().toString();
                                if(key.equals("newsModel")){
                                    JSONObject object = jsonObject.getJSONObject("newsModel");
                                    intent.putExtra("id",object.getString("referId"));
                                    intent.putExtra("linkUrl",object.getString("linkUrl"));
                                    intent.putExtra("title",object.getString("title"));
                                    intent.putExtra("desc",object.getString("description"));
                                    intent.putExtra("image",object.getString("imageUrl"));
                                    intent.putExtra("isComment",object.getString("isComment"));
                                }else if(key.equals("workModel")){
                                    JSONObject object = jsonObject.getJSONObject("workModel");
                                    intent.putExtra("title",object.getString("serviceName"));
                                    intent.putExtra("work_id",object.getString("serviceId"));
                                    intent.putExtra("link_url",object.getString("linkUrl"));
                                    intent.putExtra("apply_link_url",object.getString("customUrl"));
                                    intent.putExtra("serviceState",object.getString("serviceState"));
                                }else if(key.equals("workServiceCatageModel")) {
                                    JSONObject object = jsonObject.getJSONObject("workServiceCatageModel");
                                    intent.putExtra("serviceCatageId",object.getString("serviceCatageId"));
                                    intent.putExtra("serviceCatageName",object.getString("serviceCatageName"));
                                }else if("absWorkModel".equals(key)) {
                                    JSONObject object = jsonObject.getJSONObject("absWorkModel");
                                    intent.putExtra("webUrl",object.getString("webUrl"));
                                    intent.putExtra("title",object.getString("title"));
                                    intent.putExtra("titleShowType",object.getString("titleShowType"));
                                }
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(intent != null){
                            context.startActivity(intent);
                        }
                    }
                });
                break;
        }
        return view;
    }
}
