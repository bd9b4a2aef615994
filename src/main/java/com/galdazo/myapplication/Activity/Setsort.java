/*
 * Lets the user pick a category in up to three nested levels (stage, grade, then subject) and
 * returns the choice to the calling activity as a result. Tapping a level's row posts a request,
 * fills the shared list with ID/NAME pairs from the JSON reply, and shows them in a popup under
 * that row. Picking an entry sets that row's label and ids and clears the levels below it. A grade
 * needs a chosen stage and a subject needs a chosen grade, because each request sends the parent's
 * ID. The confirm button joins the labels with arrows and returns them with the deepest chosen ID
 * and the subject ID.
 */
package com.galdazo.myapplication.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.SingleVolleyRequestQueue;
import com.galdazo.myapplication.Utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Selection state lives in fields so the popup click handlers and the confirm button can share it.
 * Whether a level counts as chosen is decided by whether its label's text equals "", not by its id
 * fields.
 */
public class Setsort extends AppCompatActivity {
    private TextView xueduan_text,grade_text,subject_text;//分类的文体
    /**
     * A stage pick sets sort_id to the stage ID, and a grade pick then overwrites it with the
     * grade ID. It is sent as the subject request's ID and returned as "category". A grade pick
     * sets subject_id to "", and confirm replaces it with the string "null" when no subject label
     * is shown.
     */
    private String sort_id,grade_id,xueduan_id,subject_id;//分类的id
    /**
     * mtoast is reused for the three "choose first" warnings and toast for the empty subject
     * reply. Keeping one instance and changing its text stops repeated taps from queueing several
     * toasts.
     */
    private Toast toast,mtoast;//吐数
    private LinearLayout xueduan,grade,subject;//分类学段，年级，学科
    private ListView listview;
    /**
     * All three loaders and the adapter share this one instance. Each reply that is handled clears
     * and refills it, and the item click handlers read the picked entry from it by position, so it
     * has to hold the rows of the popup currently shown.
     */
    List<Map<Object, String>> list = new ArrayList<>();
    private Handler handler;
    /**
     * Each reply replaces this popup, and the item handlers dismiss whichever popup the field
     * holds when a row is tapped.
     */
    private PopupWindow popupWindow;//存放页面的布局
    private View popupView;//拿到页面布局
    private ImageButton img_back;//回退按钮。
    private Button btn_sure;//确定
    private String settype_text;//拼接后的分类



    /**
     * Binds the views and wires five click listeners. No data is loaded until the user taps one of
     * the three level rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setsort);

        //拿到xml中布局，文本
        xueduan_text= (TextView) findViewById(R.id.xueduan_text);
        grade_text= (TextView) findViewById(R.id.grade_text);
        subject_text= (TextView) findViewById(R.id.subject_text);

        //拿到线性布局
        xueduan= (LinearLayout) findViewById(R.id.xueduan);
        grade= (LinearLayout) findViewById(R.id.grade);
        subject= (LinearLayout) findViewById(R.id.subject);

        //回退与确定
        img_back= (ImageButton) findViewById(R.id.settype_back);
        btn_sure= (Button) findViewById(R.id.sure);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否选择了分类
                if(xueduan_text.getText().equals("")){
                    if (mtoast==null){
                        // On first use the toast is created with the application context. Later
                        // uses only swap its text.
                        mtoast=Toast.makeText(getApplication(),"请选择一个分类",Toast.LENGTH_SHORT);
                    }else {
                        mtoast.setText("请选择一个分类");
                    }
                    mtoast.show();
                }else {
                    //拼接分类。分类判断
                    if(grade_text.getText().equals("")){
                        settype_text=xueduan_text.getText().toString();
                    }else {
                        if(subject_text.getText().equals("")){
                            settype_text=xueduan_text.getText().toString()+"→"+grade_text.getText().toString();
                        }else {
                            settype_text=xueduan_text.getText().toString()+"→"+grade_text.getText().toString()
                                    +"→"+subject_text.getText().toString();
                        }
                    }
                    Log.d("sfzx",settype_text);
                    //空值处理
                    //把分类信息从展现页面传消息到详情页面。
                    Intent intent=new Intent(Setsort.this,Uploaddata.class);
                    intent.putExtra("settype_text",settype_text);
                    // After stage A and grade B, category is B's ID; with only stage A it is A's
                    // ID.
                    intent.putExtra("category",sort_id);
                    // The string "null" marks "no subject". It also hides a subject_id left over
                    // from an earlier pick, since choosing a new stage clears the subject label
                    // but not subject_id.
                    if (subject_text.getText().toString().equals("")){
                        subject_id="null";
                    }
                    intent.putExtra("attribute",subject_id);
                    // The caller's onActivityResult receives result code 6 with this intent, and
                    // the screen closes at once.
                    Setsort.this.setResult(6,intent);
                    Setsort.this.finish();



                }
            }
        });
        //回退
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set here, so the caller gets the default cancelled result with no
                // data.
                Setsort.this.finish();
            }
        });
        //学段分类，默认接口数据显示
        xueduan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap sends a fresh request and builds a new popup; nothing is cached
                // between taps.
                initData();

        }
    });
        //年级分类。
        grade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initgrade();

            }
        });
        //学科分类。
        subject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initsubject();

            }
        });


}
    private void initsubject() {
        //先判断是否已经选择了年级分类
        if (grade_text.getText().equals("")){
            // Without a grade label the request is not made. This also guarantees sort_id holds
            // the last grade picked, because a stage pick clears the grade label.
            if (mtoast==null){
                mtoast=Toast.makeText(Setsort.this,"请先选择年级分类",Toast.LENGTH_SHORT);

            }else {
                mtoast.setText("请先选择年级分类");
            }
            mtoast.show();
        }else {

            //已经选择
            StringRequest stringRequest=new StringRequest(Request.Method.POST, Firstpage.IMAGE_URL +"/manage.php/rpc/get_category_to_attribute_up",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String s) {
                            // The reply can arrive after the activity has begun closing. Returning
                            // here skips touching the list and views and showing a popup for a
                            // closing screen.
                            if (isFinishing()) return;
                            // Only this loader treats the exact text "[]" as "no categories". It
                            // shows a toast and leaves the list and the last popup as they were;
                            // any other text goes to the parser.
                            if (s.equals("[]")){
                                // The toast is created and shown on the first empty reply, and
                                // later empty replies show that same instance again.
                                if (toast==null){
                                    toast=Toast.makeText(getApplication(),"没有分类",Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                                else {
                                    toast.show();
                                }
                            }else {
                                try {
                                    // The list is cleared before parsing so rows from another
                                    // level do not pile up. If parsing then fails, no popup is
                                    // shown, and the list keeps only the rows added before the
                                    // failure.
                                    list.clear();
                                    JSONArray jsonArray=new JSONArray(s);
                                    for (int i=0;i<jsonArray.length();i++){
                                        Map<Object,String> data=new HashMap<Object, String>();
                                        JSONObject object=jsonArray.getJSONObject(i);
                                        // getString throws JSONException when an element lacks ID
                                        // or NAME. That aborts the whole load through the catch
                                        // below.
                                        data.put("ID",object.getString("ID"));
                                        data.put("NAME",object.getString("NAME"));
                                        list.add(data);
                                    }
                                    //通过LayoutInflate来分别获取两个不同的布局
                                    popupView=LayoutInflater.from(getApplication()).inflate(R.layout.layout,null);
                                    //获取子布局中的ListView
                                    listview= (ListView) popupView.findViewById(R.id.upload_select_mylist);
                                    Myadapter adapter=new Myadapter(getApplicationContext(),list);
                                    listview.setAdapter(adapter);
                                    //创建PopupWindow
                                    popupWindow=new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    //调用下面一连串的方法，只是为了点击PopupWindow以外的地方能够PopupWindow消失。
                                    popupWindow.setTouchable(true);
                                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                                    popupWindow.setOutsideTouchable(true);
                                    popupWindow.setFocusable(true);
                                    //之后显示弹窗
                                    popupWindow.showAsDropDown(subject);

                                    //给listview的条目添加点击事件
                                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            subject_text.setText("");
                                            // A subject pick changes only the subject label and
                                            // subject_id. The stage, grade and sort_id stay as
                                            // they were.
                                            subject_text.setText(list.get(position).get("NAME").toString());
                                            subject_id=list.get(position).get("ID").toString();
                                            popupWindow.dismiss();
                                        }
                                    });
                                    LogUtils.d("嘿嘿",String.valueOf(list));
                                } catch (JSONException e) {
                                    // A malformed reply is only logged, and the user sees no popup
                                    // or message.
                                    e.printStackTrace();
                                }
                            }

                        }
                    }, new Response.ErrorListener() {
                // Network and server errors are ignored: no message is shown and no state changes.
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            })
            {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    // Volley calls getParams when building the POST body, so the form field ID
                    // carries the grade's ID as it is at send time.
                    Log.d("dordid是",sort_id);
                    map.put("ID", sort_id);
                    return map;
                }

            };
            // Requests go through the app-wide singleton queue. Volley delivers the listener
            // callbacks on the main thread, which is why they can touch views directly.
            SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(stringRequest);
        }
    }

    //通过请求选择了的学段来获取年级分类表
    /*
    * 1.这里注意的是网络请求数据的传参
    * 2.因数据没有自动清除，需要调用list.clear（）方法，否则会出现重叠数据
    * 3.这里是设置listview 的item项布局。Myadapter extends BaseAdapter自定义适配器。
    * 4.弹出框的弹出位置。
    * */
    private void initgrade() {
        //先判断是否已经选择了学段分类
        if (xueduan_text.getText().equals("")){
            // Without a stage label there is no xueduan_id to send, so no request is made.
            if (mtoast==null){
                mtoast=Toast.makeText(Setsort.this,"请先选择学段分类",Toast.LENGTH_SHORT);

            }else {
                mtoast.setText("请先选择学段分类");
            }
            mtoast.show();
        }else {

            //已经选择
            StringRequest stringRequest=new StringRequest(Request.Method.POST, Firstpage.IMAGE_URL +"/manage.php/rpc/getcategory_up",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            // Same guard as in the subject loader: a reply for a closing activity
                            // is dropped.
                            if (isFinishing()) return;
                            try {
                                list.clear();
                                // Unlike the subject loader there is no "[]" check here, so an
                                // empty array yields a popup with no rows.
                                JSONArray jsonArray=new JSONArray(s);
                                for (int i=0;i<jsonArray.length();i++){
                                    Map<Object,String> data=new HashMap<Object, String>();
                                    JSONObject object=jsonArray.getJSONObject(i);
                                    data.put("ID",object.getString("ID"));
                                    data.put("NAME",object.getString("NAME"));
                                    list.add(data);
                                }
                                //通过LayoutInflate来分别获取两个不同的布局
                                popupView=LayoutInflater.from(getApplication()).inflate(R.layout.layout,null);
                                //获取子布局中的ListView
                                listview= (ListView) popupView.findViewById(R.id.upload_select_mylist);
                                Myadapter adapter=new Myadapter(getApplicationContext(),list);
                                listview.setAdapter(adapter);
                                //创建PopupWindow
                                popupWindow=new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                //调用下面一连串的方法，只是为了点击PopupWindow以外的地方能够PopupWindow消失。
                                popupWindow.setTouchable(true);
                                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                                popupWindow.setOutsideTouchable(true);
                                popupWindow.setFocusable(true);
                                //之后显示弹窗
                                popupWindow.showAsDropDown(grade);

                                //给listview的条目添加点击事件
                                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // A new grade makes any chosen subject invalid, so the
                                        // subject label and subject_id are both cleared while the
                                        // stage is kept.
                                        subject_text.setText("");
                                        subject_id="";
                                        grade_text.setText(list.get(position).get("NAME").toString());
                                        grade_id=list.get(position).get("ID").toString();
                                        // sort_id moves down to the grade ID, so confirm returns
                                        // the grade and the subject request sends it.
                                        sort_id=list.get(position).get("ID").toString();
                                        popupWindow.dismiss();
                                    }
                                });
                                LogUtils.d("嘿嘿",String.valueOf(list));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            })
            {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    Log.d("id是",xueduan_id);
                    // Same endpoint as initData; the only difference is this ID field holding the
                    // chosen stage. xueduan_id is set by the stage popup before the grade row can
                    // pass its check.
                    map.put("ID", xueduan_id);
                    return map;
                }

            };
            SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(stringRequest);
        }
    }


    /*
    *
    * 1.因数据没有自动清除，需要调用list.clear（）方法，否则会出现重叠数据
    * 2.这里是设置listview 的item项布局。Myadapter extends BaseAdapter自定义适配器。
    * 3.弹出框的弹出位置。
    * */
    private void initData() {
        //请求数据
        StringRequest stringRequest=new StringRequest(Request.Method.POST, Firstpage.IMAGE_URL +"/manage.php/rpc/getcategory_up",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // A reply for a closing activity is dropped before any view or list is
                        // touched.
                        if (isFinishing()) return;
                        try {
                            // Cleared first so grade or subject rows from an earlier popup are not
                            // mixed into the stage list.
                            list.clear();
                            JSONArray jsonArray=new JSONArray(s);
                            for (int i=0;i<jsonArray.length();i++){
                                Map<Object,String> data=new HashMap<Object, String>();
                                JSONObject object=jsonArray.getJSONObject(i);
                                data.put("ID",object.getString("ID"));
                                data.put("NAME",object.getString("NAME"));
                                list.add(data);
                            }
                            //通过LayoutInflate来分别获取两个不同的布局
                            popupView=LayoutInflater.from(getApplication()).inflate(R.layout.layout,null);
                            //获取子布局中的ListView
                            listview= (ListView) popupView.findViewById(R.id.upload_select_mylist);
                            Myadapter adapter=new Myadapter(getApplicationContext(),list);
                            listview.setAdapter(adapter);
                            //创建PopupWindow
                            popupWindow=new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            //调用下面一连串的方法，只是为了点击PopupWindow以外的地方能够PopupWindow消失。
                            popupWindow.setTouchable(true);
                            popupWindow.setBackgroundDrawable(new BitmapDrawable());
                            popupWindow.setOutsideTouchable(true);
                            popupWindow.setFocusable(true);
                            //之后显示弹窗
                            popupWindow.showAsDropDown(xueduan);

                            //给listview的条目添加点击事件
                            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Picking a stage clears the grade and subject labels. That
                                    // blocks the subject row and makes confirm return only the
                                    // stage until a new grade is picked. grade_id and subject_id
                                    // are not reset here.
                                    grade_text.setText("");
                                    subject_text.setText("");
                                    xueduan_text.setText(list.get(position).get("NAME").toString());
                                    xueduan_id=list.get(position).get("ID").toString();
                                    // sort_id starts at the stage ID and is overwritten only if a
                                    // grade is picked later.
                                    sort_id=list.get(position).get("ID").toString();
                                    popupWindow.dismiss();
                                }
                            });
                            LogUtils.d("嘿嘿",String.valueOf(list));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley's default getParams returns null, so this request posts no form fields,
                // unlike the grade and subject loaders.
                return super.getParams();
            }
        };
        SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(stringRequest);


    }


//分类适配器
    public class Myadapter extends BaseAdapter {
        /**
         * The adapter shows each entry's NAME in a one-text row.
         */
        private LayoutInflater layoutInflater;
        private Context context;
        /**
         * This holds the very list passed in, not a copy, so clearing and refilling the activity's
         * list changes what an attached popup shows.
         */
        private List<Map<Object, String>> mdata;
        public Myadapter(Context context, List<Map<Object, String>> list) {
            layoutInflater=LayoutInflater.from(context);
            mdata=list;
            this.context=context;
            Log.d("ADAPTER","adapter中的数据是："+list);
        }

        @Override
        public int getCount() {
            // The row count follows the shared list's current size.
            return mdata.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null and getItemId returns 0, so the click handlers look the entry
            // up in the list by position instead of asking the adapter.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows are inflated and their TextView is cached in the tag. Recycled rows skip
            // inflation and findViewById and only get new text.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.selectuploaditem, null);
                viewHolder.select_upload_set = (TextView) convertView
                        .findViewById(R.id.select_upload_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }
            // Every entry has NAME because the loaders fill it with getString, which throws rather
            // than store a missing key.
            viewHolder.select_upload_set.setText(mdata.get(position).get("NAME").toString());
            return convertView;
        }

        /**
         * Holds the row's TextView so the lookup runs once per inflated row, not on every bind.
         */
        public final class ViewHolder {
            public TextView select_upload_set;
        }

    }

}
