/*
 * Shows course categories fetched from the server and opens ClassListByGrade for the one the user
 * taps. onCreate takes the base URL from Firstpage.IMAGE_URL, starts RequestCategory, then wires
 * the back button and an all-courses row. RequestCategory posts to get_new_category through the
 * queue from SingleVolleyRequestQueue. Its response callback inflates one titled group per
 * top-level entry into ll_add_table2 and fills it with one tappable chip per child.
 * RequestCategoryDatasTwo posts one category id to getcategory and stores the returned ids and
 * names in static lists. Both paths that open ClassListByGrade pass categoryName and categoryId
 * extras and then finish this activity.
 */
package com.galdazo.myapplication.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galdazo.myapplication.DB.ResultDB;
import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.SingleVolleyRequestQueue;
import com.galdazo.myapplication.Utils.LogUtils;
import com.galdazo.myapplication.View.MengZhiXingFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchCategory extends AppCompatActivity {
    private MengZhiXingFlowLayout categoryFlowLayout;
    private ResultDB db;
    private String urlIp;
    /**
     * Set in the RequestCategory callback for each child in turn, so after parsing they hold the
     * id and name of the last child parsed.
     */
    private String nianJiId;
    private String nianJiMing;
    private RelativeLayout allClass;
    /**
     * These lists are static, so every instance of this activity shares them;
     * RequestCategoryDatasTwo replaces mListTwoName, mListTwoNameNew and mListTwoId with new lists
     * on each call.
     */
    private static List<String> mListTwoId;
    private static List<String> mListTwoName;
    private static List<String> mListThreeId;
    private static List<String> mListOneName;
    private static List<String> mListOneId;
    private static List<String> mListTwoNameNew;
    private static List<String> mListThreeName;
    private static List<String> mListThreeNameNew;
    /**
     * Recreated on each RequestCategory call: categoryClass gathers child names across all groups
     * and categorySchool gathers top-level names, both in response order.
     */
    private List<String> categoryClass;
    private List<String> categorySchool;
    private ImageButton llBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_category);
        urlIp = Firstpage.IMAGE_URL;
        // Started before the listeners are set; Volley delivers the reply later on the main
        // thread, and the callback needs only the layout set on the line above.
        RequestCategory();
        llBack = (ImageButton) findViewById(R.id.ll_category_back);
        allClass = (RelativeLayout) findViewById(R.id.rl_all_class);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        allClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(SearchCategory.this,ClassListByGrade.class);
                    // The all-courses choice is sent as the fixed id "0"; finish removes this
                    // screen, so Back from the list does not return here.
                    intent.putExtra("categoryName", "全部课程");
                    intent.putExtra("categoryId", "0");
                    startActivity(intent);
                    finish();
            }
        });


    }

    /**
     * Posts the given id as the form field ID. On a non-empty reply it appends each entry's NAME
     * to mListTwoNameNew and its ID to mListTwoId, so equal indexes pair up. The lists are
     * recreated before the request is queued, so they stay empty until the reply arrives. A failed
     * request leaves them empty, and a parse error leaves them partly filled.
     */
    private void RequestCategoryDatasTwo(final String id) {

        mListTwoName = new ArrayList<String>();
        mListTwoNameNew = new ArrayList<String>();
        mListTwoId = new ArrayList<>();
        Volley.newRequestQueue(getApplicationContext());
        StringRequest subcategoryRequest=new StringRequest(Request.Method.POST, urlIp+"/manage.php/rpc/getcategory", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("FEN","数据。。。。。。。。。。。"+s);
                // A body of exactly "[]" means no entries and skips parsing; any other body goes
                // to the parser, and if it fails the error is only printed.
                if (!s.equals("[]")){
                    try {
                        JSONArray jsonArray = new JSONArray(s);
                        for(int i = 0;i <jsonArray.length();i++){
                            Log.i("ERER","I的值是432432："+i);
                            HashMap<String,Object> map = new HashMap<String, Object>();
                            JSONObject object = jsonArray.getJSONObject(i);
                            // This local id hides the method parameter inside onResponse;
                            // getParams below still sends the parameter.
                            String id = object.getString("ID").toString();
                            String name = object.getString("NAME").toString();
                            Log.d("SearchNianji","获取到的sousuoleiming。。。。。。。。。。。"+name);
                            Map<String,Object> map2 = new HashMap<String, Object>();
                            map2.put("id",id);
                            map2.put("name",name);
                            mListTwoNameNew.add(name);
                            mListTwoId.add(id);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this while building the POST body, so the argument goes out as the
                // form field ID.
                Map<String,String> map = new HashMap<>();
                map.put("ID",id);
                return map;
            }
        };
        SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(subcategoryRequest);
    }

    /**
     * 获取顶级分类列表
     */
    private void RequestCategory() {
        // New lists on each call, so a second request does not append to the names from the first
        // one.
        categoryClass = new ArrayList<>();
        categorySchool = new ArrayList<>();
        // No parameters are sent with this POST, so the server returns the whole
        // top-level list with its children.
        StringRequest categoryRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/get_new_category", new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                Log.d("FENcategory","数据:"+s);
                if(!s.equals("[]")){
                    try{

                        List<Map<String,Object>> childMaps = new ArrayList<Map<String, Object>>();
                        List<String> allClassList = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(s);
                        Map<String,Object> childMapHolder = new HashMap<>();
                        Map<String,Object> childMap = new HashMap<>();
                        Map<String,Object> lastChildByGroup = new HashMap<>();
                        Map<String,Object> childNamesByGroup = new HashMap<>();
                        // Each top-level entry becomes one search_tablelayout group titled with
                        // its NAME. If an entry lacks ID, NAME or a children array, the exception
                        // jumps to the catch: groups added earlier stay, and this group and later
                        // ones are not shown.
                        for(int i = 0; i < jsonArray.length();i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            String idSchool = object.getString("ID").toString();
                            String nameSchool = object.getString("NAME").toString();
                            Log.d("Searchcagege","获取到的sousuo:"+idSchool+"和"+nameSchool);
                            Map<String,Object> map = new HashMap<>();
                            map.put("id",idSchool);
                            map.put("name",nameSchool);
                            categorySchool.add(nameSchool);
                            LogUtils.d("DBss","数据库查询结果1："+String.valueOf(categorySchool.size()));
                            // Looked up again on every pass; each group view is appended to this
                            // container, so groups appear in response order.
                            LinearLayout groupContainer = (LinearLayout) findViewById(R.id.ll_add_table2);
                            LogUtils.d("DBss","数据库查询结果2："+String.valueOf(categorySchool.size()));
                            // Inflated without a parent, so the XML root's layout attributes are
                            // not applied, and addView below gives it the container's default
                            // params.
                            View groupView = LayoutInflater.from(SearchCategory.this).inflate(R.layout.search_tablelayout, null);
                            LogUtils.d("DBss","数据库查询结果3："+String.valueOf(categorySchool.size()));
                            MengZhiXingFlowLayout childFlowLayout = (MengZhiXingFlowLayout) groupView.findViewById(R.id.flowlayout_grade_list);
                            LogUtils.d("DBss","数据库查询结果4："+String.valueOf(categorySchool.size()));
                            final TextView tvGradeName = (TextView) groupView.findViewById(R.id.tv_grade_name);
                            LogUtils.d("DBss","数据库查询结果5："+String.valueOf(categorySchool.size()));
                            tvGradeName.setText(nameSchool);
                            LogUtils.d("DBss","数据库查询结果6："+String.valueOf(categorySchool.size()));
                            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            LogUtils.d("DBss","数据库查询结果7："+String.valueOf(categorySchool.size()));
                            containerParams.setMargins(0, 0, 0, 0);
                            LogUtils.d("DBss","数据库查询结果8："+String.valueOf(categorySchool.size()));
                            ViewGroup.MarginLayoutParams chipParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            chipParams.leftMargin = 30;
                            chipParams.rightMargin = 20;
                            chipParams.topMargin = 20;
                            chipParams.bottomMargin = 30;
                            LogUtils.d("DBss","数据库查询结果9："+String.valueOf(categorySchool.size()));
                            LogUtils.d("DBss","数据库查询结果10："+String.valueOf(categorySchool)+String.valueOf(categorySchool.size()));
                            childFlowLayout.removeAllViews();
                            JSONArray jsonArrayCategory = object.getJSONArray("children");
                            StringBuilder sb = new StringBuilder();
                            for(int j = 0;j < jsonArrayCategory.length();j++){
                                JSONObject objectCategory = jsonArrayCategory.getJSONObject(j);
                                final String categoryId = objectCategory.getString("ID").toString();
                                final String categoryName = objectCategory.getString("NAME").toString();
                                // Overwritten for each child, so only the last value survives the
                                // loops.
                                nianJiId = categoryId;
                                nianJiMing = categoryName;
                                Log.d("Searchcagege3454","获取到的sousuo:"+categoryId+"和"+categoryName);
                                // childMap is a single shared map, so every entry added to childMaps is
                                // the same object and holds only the most recent child's id and
                                // name.
                                childMap.put("id",categoryId);
                                childMap.put("name",categoryName);
                                categoryClass.add(categoryName);
                                childMaps.add(childMap);
                                // Keyed by group name, so each group keeps only its last child's
                                // name, and two groups with the same name share one entry.
                                lastChildByGroup.put(nameSchool,categoryName);
                                TextView view = new TextView(getApplicationContext());
                                view.setText(categoryName);
                                LogUtils.d("DBss","数据库查询结果10："+categoryName);
                                view.setTextColor(Color.BLACK);
                                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_bg));
                                view.setPadding(32,10,32,10);
                                LogUtils.d("Padddign455456","间距："+view.getPaddingLeft());
                                //添加到界面上并添加点击事件
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(SearchCategory.this,ClassListByGrade.class);
                                        intent.putExtra("categoryName",categoryName);
                                        intent.putExtra("categoryId",categoryId);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                // chipParams gives each chip a 30 left, 20 right, 20 top and 30 bottom
                                // margin in pixels, and this one params object is shared by every
                                // chip.
                                childFlowLayout.addView(view,chipParams);
                            }
                            // Sets the container's own params to wrap content with zero margins;
                            // this runs again for every group with a new params object.
                            groupContainer.setLayoutParams(containerParams);

                            groupContainer.addView(groupView);

                            // Because categoryClass accumulates, the snapshot for group i holds
                            // the children of groups 0 through i, and childNamesByGroup keys are the group
                            // index as a string, e.g. "0", "1".
                            childNamesByGroup.put(i+"",categoryClass);
                            allClassList.add(categoryClass.toString());
                            childMapHolder.put("name",childMap);
                            // Always reads the first group's snapshot; for a snapshot "[A, B]" the
                            // split gives "[A" and " B]".
                            String list = allClassList.get(0);
                            String[] strAll = list.split(",");
                            Log.d("Searagegeertr","获取到的sousuo:"+(categoryClass.isEmpty() ? "" : categoryClass.get(0))+"和："+categoryClass);
                            Log.d("Searagegeertr333","获取到的sousuo:"+allClassList+"和："+childMaps.size());
                            Log.d("Searagegeertr33344","获取到的sousuo:"+allClassList.get(0)+"和："+allClassList.size());


                        }
                        // Starts empty, so if the reply parses to no groups, the copy loop below
                        // adds nothing and newList stays empty.
                        String[] snapshotNames = new String[0];
                        for(int jj = 0;jj < allClassList.size();jj++) {
                            // snapshotNames is overwritten on each pass, so after the loop it holds only
                            // the last snapshot, which is every child of every group. An empty
                            // snapshot "[]" gives [""], so snapshotNames[0] in the log below does not
                            // throw.
                            snapshotNames = allClassList.get(jj).substring(1, allClassList.get(jj).length() - 1).split(",");
                            Log.d("Searagegeertr465", "获取到的sousuo:" + categorySchool + "和：" + allClassList + "和" + allClassList.get(jj).split(",") + "和" + allClassList.get(jj).substring(1, allClassList.get(jj).length() - 1));
                            Log.d("Searagegeertr465retr", "获取到的sousuo:" + allClassList.get(jj).split(","));
                            Log.d("Searagegeertr465retr3", "获取到的sousuo:" + allClassList);
                            Log.d("Searagegeertr465344", "获取到的sousuo:" + snapshotNames + "和" + snapshotNames[0] + "和" + childNamesByGroup.get("0") + "和" + childMaps);
                        }
                        // Copies the last snapshot's pieces, leading spaces included, into a list
                        // that is only logged.
                        List<String> newList = new ArrayList<>();
                        for(int n = 0;n<snapshotNames.length;n++){
                            newList.add(snapshotNames[n]);
                        }
                        LogUtils.d("newLlL",""+newList);
                    }catch (Exception e){
                        // A parse failure is only printed; views added before it stay on screen
                        // and the request is not sent again.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // The reply arrives later through the listeners above; until then the screen shows no
        // category groups.
        SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(categoryRequest);
    }

}
