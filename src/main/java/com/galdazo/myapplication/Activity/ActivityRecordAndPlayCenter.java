/*
 * Shows a refreshable list of recorder hosts fetched from the server and opens a detail activity
 * for the tapped host. RequestRecordAndPlayDatas posts a form to the get_recorder endpoint and
 * parses the "rows" array into the shared list field. It then sends GET_RECORD_DATA to a
 * main-thread Handler, which binds list to the adapter and ends the pull-to-refresh. Tapping a row
 * copies that row's fields into Intent extras. Pulling to refresh, or restarting the activity,
 * fetches the data again.
 */
package com.galdazo.myapplication.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdazo.myapplication.Adapter.RecordAndPlayMainFrameAdapter;
import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.SingleVolleyRequestQueue;
import com.galdazo.myapplication.Utils.LogUtils;
import com.galdazo.myapplication.View.MZXRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRecordAndPlayCenter extends Activity {
    /**
     * Private message code used by the response listener; the other three codes are public and
     * only handled here, with no sender in this class.
     */
    private static final int GET_RECORD_DATA = 111;
    public static final int REFRESH_DATA_FINISH = 20;
    public static final int LOAD_DATA_FINISH = 30;
    public static final int LOAD_NO_MORE_DATA = 40;

    private RecordAndPlayMainFrameAdapter recordAndPlayMainFrameAdapter;
    private MZXRefreshListView mRecordAndPlayMainFrameListview;

    private ImageButton mBtnBack;

    private ProgressBar mProgressBar;

    /**
     * Shared by the response listener (clears and refills it), the handler (passes it to the
     * adapter) and the click listener (reads a row by position), all on the main thread.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private Handler handler;

    private String urlIp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_and_play_center);
        // The handler must exist before RequestRecordAndPlayDatas, because the response listener
        // sends its message through this field.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REFRESH_DATA_FINISH:
                        // Both finish branches check the adapter for null, but GET_RECORD_DATA
                        // calls it directly, so that branch relies on initListViewData having run
                        // first.
                        if (recordAndPlayMainFrameAdapter != null){
                            recordAndPlayMainFrameAdapter.notifyDataSetChanged();
                        }
                        mRecordAndPlayMainFrameListview.onRefreshComplete();
                        break;

                    case LOAD_DATA_FINISH:
                        if (recordAndPlayMainFrameAdapter != null){
                            recordAndPlayMainFrameAdapter.notifyDataSetChanged();
                        }
                        mRecordAndPlayMainFrameListview.onLoadComplete();
                        break;

                    // Rebinds the adapter on every data message so the list scrolls back to the top
                    // each time data arrives.
                    case GET_RECORD_DATA:
                        mRecordAndPlayMainFrameListview.onRefreshComplete();
                        LogUtils.d("LLLLIST","接受到的数据：" +
                                String.valueOf(list));
                        recordAndPlayMainFrameAdapter.setDatas(list);
                        mRecordAndPlayMainFrameListview.setAdapter(recordAndPlayMainFrameAdapter);
                        recordAndPlayMainFrameAdapter.notifyDataSetChanged();
                        break;


                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // The request is queued before the views are looked up. Volley delivers callbacks on the
        // main thread, so they run only after onCreate returns and mProgressBar and the list view
        // are assigned.
        RequestRecordAndPlayDatas();

        urlIp= Firstpage.IMAGE_URL;

        initListViewData();

        buttonBack();

        initView();
    }

    private void initView(){
        mProgressBar = (ProgressBar) findViewById(R.id.record_and_play_mainframe_progressBar);
    }
    private void initListViewData() {
        mRecordAndPlayMainFrameListview = (MZXRefreshListView) findViewById(R.id.record_and_play_mainframe_list);
        recordAndPlayMainFrameAdapter = new RecordAndPlayMainFrameAdapter(this);

        mRecordAndPlayMainFrameListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActivityRecordAndPlayCenter.this,Transcribevideo.class);
                // The list position is one ahead of the index in list, so tapping position 1 reads
                // list.get(0). Each key read here must be one the parser stores, or get returns
                // null and toString throws.
                intent.putExtra("rtmp",list.get(position-1).get("rtmp").toString());
                intent.putExtra("ID",list.get(position-1).get("id").toString());
                intent.putExtra("NAME",list.get(position-1).get("name").toString());
                intent.putExtra("TYPE",list.get(position-1).get("type").toString());
                intent.putExtra("IP",list.get(position-1).get("ip").toString());
                intent.putExtra("MAC",list.get(position-1).get("mac").toString());
                intent.putExtra("COMMENT",list.get(position-1).get("comment").toString());
                intent.putExtra("CLASSROOM_NAME",list.get(position-1).get("classroom_name").toString());
                intent.putExtra("_STATUS",list.get(position-1).get("_status").toString());
                startActivity(intent);
            }
        });
        mRecordAndPlayMainFrameListview.setonRefreshListener(new MZXRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh repeats the full request, and the handler then rebinds the
                // adapter to the newly refilled list.
                RequestRecordAndPlayDatas();
            }
        });
    }
    private void initData() {
        list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < 20; i++) {
            map.put("record", "录播主机" + 1);
            map.put("isOpen", "已启用");
            list.add(map);
        }
    }


    private void RequestRecordAndPlayDatas(){


        StringRequest recorderRequest = new StringRequest(com.android.volley.Request.Method.POST,Firstpage.IMAGE_URL + "/manage.php/rpc/get_recorder", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("LuBo",TextUtils.isEmpty(s)+"获取到的录播信息。。。。。。。。。。。:" + s);
                // The progress bar stays visible only when the body is empty. An empty body then
                // fails JSON parsing and reaches the catch with list already cleared.
                if (!TextUtils.isEmpty(s)){
                    mProgressBar.setVisibility(View.INVISIBLE);
                }else{
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                try {
                    // Clearing first means any later failure, even on the first row, leaves list
                    // empty or partly filled rather than holding the previous results.
                    list.clear();
                    // Any JSON error aborts the loop after list.clear(); the catch then shows the
                    // rows parsed so far and ends the refresh.
                    JSONObject responseObject  = new JSONObject(s);
                    JSONArray jsonArray = responseObject.getJSONArray("rows");
                    LogUtils.d("jsonArrayLuBo","获取到的录播信息。。。。。。。。。。。:" + jsonArray);
                    for (int i = 0; i < jsonArray.length(); i++){
                        Map<String, Object> map = new HashMap<>();
                        JSONObject object = jsonArray.getJSONObject(i);
                        String id = object.getString("ID");
                        String name = object.getString("NAME");
                        String type = object.getString("TYPE");
                        String ip = object.getString("IP");
                        String mac = object.getString("MAC");
                        String comment = object.getString("COMMENT");
                        String _status = object.getString("_STATUS");
                        // Unlike the other fields, classroom_name is read with get() plus
                        // toString(), so its string form comes from whatever JSON value type the
                        // server sends.
                        String classroom_name = object.get("classroom_name").toString();
                        String rtmp = object.getString("rtmp");

                        // Map keys are lower-case versions of the JSON names; the click listener
                        // reads these lower-case keys.
                        map.put("id",id );
                        map.put("name", name);
                        map.put("type", type);
                        map.put("ip", ip);
                        map.put("mac", mac);
                        map.put("comment",comment);
                        map.put("_status", _status);
                        map.put("rtmp", rtmp);

                        map.put("classroom_name", classroom_name);
                        list.add(map);
                    }
                    // One message after the rows, also for none, shows the list and ends the
                    // refresh.
                    Message message = new Message();
                    message.obj = list;
                    message.what = GET_RECORD_DATA;
                    handler.sendMessage(message);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The empty message has no obj, but the handler reads the list field rather
                    // than msg.obj, so the partial list is still shown.
                    handler.sendEmptyMessage(GET_RECORD_DATA);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network or HTTP error, list is left untouched and the handler is not
                // messaged; the spinner is hidden and the refresh ended here directly.
                mProgressBar.setVisibility(View.INVISIBLE);
                mRecordAndPlayMainFrameListview.onRefreshComplete();
                Toast.makeText(ActivityRecordAndPlayCenter.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Form fields sent as the POST body. Every call sends the same fixed page and rows
                // values, so each refresh repeats the same query.
                Map<String, String> map = new HashMap<String, String>();
                map.put("page", "1");
                map.put("rows", "100");
                return map;
            }
        };
        // Uses the app-wide queue singleton, created from this activity as context.
        SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(recorderRequest);
    }



    private void buttonBack(){
        mBtnBack = (ImageButton) findViewById(R.id.btn_Record_and_play_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this activity; any request still queued can still call back into it
                // afterward.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Restart the activity so the list is reloaded when returning to it
    @Override
    protected void onRestart() {

        // Reuses the intent that launched this activity so the fresh instance gets the same
        // extras; finish() then removes the current instance.
        Intent intent = getIntent();
        finish();
        startActivity(intent);

        super.onRestart();
    }
}
