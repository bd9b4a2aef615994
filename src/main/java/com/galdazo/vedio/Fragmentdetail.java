/*
 * Shows one video's detail panel: the teacher's name and round avatar, category, keywords, profile
 * text and upload time. onCreateView reads the video id from the fragment arguments and binds the
 * views. It then posts that id to the videodetails endpoint. The response listener turns each JSON
 * element into a map, appends it to the shared list, and sends message 0 to the handler. The
 * handler fills the views from the list's first entry. The handler and the listener share the list
 * field, and the views must be bound before any response arrives.
 */
package com.galdazo.vedio;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.SingleVolleyRequestQueue;
import com.galdazo.myapplication.Utils.BitmapUtil;
import com.galdazo.myapplication.Videostudy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragmentdetail extends Fragment {

    /**
     * Shared between the response listener and the handler; entries are only appended, so index 0
     * always holds the first element of the first response this fragment received.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private String mVidioId;
    /**
     * newInstance stores only the video id, so these two stay null for fragments built by it;
     * neither is read elsewhere in this class.
     */
    private String mName;
    private String mTeacherIconUrl;
    /**
     * Base address that the request path is appended to; the avatar path in each response is
     * prefixed with the same base.
     */
    private String urlIp;
    private Handler handler;
    private LinearLayout mLlDetail;
    private TextView mProfile;
    private TextView mCategory;
    private TextView mKeywords;
    private TextView mTeacherName;
    private TextView mUploadtime;
    private ImageView mIvTeacherIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.detail,container,false);
        urlIp = Firstpage.IMAGE_URL;
        // The handler is created in onCreateView on the main thread, so handleMessage runs there
        // and may touch the views directly.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // A response can come back after the fragment has been detached; getActivity() is
                // then null and nothing is touched, including the Picasso call that needs a
                // context.
                if (getActivity() == null) return;
                switch (msg.what){
                    case 0:

                        // By the time any message is sent, the listener has already appended at
                        // least one map, so this check passes and the panel is shown on the first
                        // message.
                        if (list.size() != 0){
                            mLlDetail.setVisibility(View.VISIBLE);
                        }
                        // msg.obj is the same list instance as the field, not a copy. Reading
                        // index 0 means a response with several elements sends several messages,
                        // but each one redraws the first entry.
                        List<Map<String,Object>> L= (List<Map<String, Object>>) msg.obj;
                        Log.d("TAG","获取到关键字"+L.get(0).get("Keywords").toString());
                        mTeacherName.setText(L.get(0).get("username").toString());
                        mCategory.setText(L.get(0).get("CATEGORY_NAME").toString());
                        mKeywords.setText(L.get(0).get("Keywords").toString());
                        mProfile.setText(L.get(0).get("profile").toString());
                        mUploadtime.setText(L.get(0).get("Uploadtime").toString());
                        // Picasso loads the avatar off the main thread, rounds it through
                        // BitmapUtil, and puts the result into the teacher icon view.
                        Picasso.with(getActivity()).load(L.get(0).get("avatar_path").toString()).transform(new Transformation() {
                            @Override
                            public Bitmap transform(Bitmap bitmap) {
                                // getRoundBitmap always returns a new bitmap (never null), so the
                                // source is recycled and the round copy returned, as Picasso wants.
                                Bitmap newBitmap = BitmapUtil.getRoundBitmap(bitmap);
                                if (newBitmap != null) {
                                    bitmap.recycle();
                                }
                                return newBitmap;
                            }

                            @Override
                            public String key() {
                                // Picasso uses this string as part of its cache key, so every
                                // result of this transformation is cached under the same tag.
                                return "square()";
                            }
                        }).into(mIvTeacherIcon);
                        break;
                }

                super.handleMessage(msg);
            }
        };
        Log.d("TAG","这是详情界面");
        // The arguments are null when the fragment is created without newInstance; mVidioId then
        // stays null and the request sends a null ID.
        Bundle bundle = getArguments();
        if(bundle != null){
            mVidioId = bundle.getString(Const.VIDEOID);
            mName = bundle.getString("teacherName");
            mTeacherIconUrl = bundle.getString("teahcerIcon");
            Log.d("TAG","这是详情界面的ID"+mVidioId);
            Log.d("TAG","这是详情界面的URl"+mTeacherIconUrl);
        }
        mLlDetail = (LinearLayout) view.findViewById(R.id.ll_detail);
        mTeacherName = (TextView) view.findViewById(R.id.tv_teacher_name);
        mCategory = (TextView) view.findViewById(R.id.tv_fenlei);
        mKeywords = (TextView) view.findViewById(R.id.tv_biaoqian);
        mProfile = (TextView) view.findViewById(R.id.tv_profile);
        mUploadtime = (TextView) view.findViewById(R.id.tv_update);
        mIvTeacherIcon = (ImageView) view.findViewById(R.id.img_speaker);
        // Nothing cancels the request if the view is destroyed first; handleMessage then returns
        // early.
        StringRequest detailsRequest = new StringRequest(
                Request.Method.POST, urlIp+"/manage.php/rpc/videodetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("TAG","Fragment中获取到的详情信息。。。。。。。。。。。"+s);
                        try {
                            // The body must be a JSON array; a non-array body or a missing key
                            // throws, and the catch below only logs it, so the views keep their
                            // inflated contents.
                            JSONArray jsonArray=new JSONArray(s);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String,Object> map = new HashMap<>();
                                JSONObject object = jsonArray.getJSONObject(i);
                                Log.i("ERERping","老师的名字是："+object.getString("username"));
                                map.put("username",object.getString("username"));
                                map.put("avatar_path", Firstpage.IMAGE_URL+object.getString("avatar_path"));
                                map.put("Keywords",object.getString("keywords"));
                                map.put("profile", object.getString("profile"));
                                map.put("Uploadtime",object.getString("Uploadtime"));
                                map.put("CATEGORY_NAME",object.getString("CATEGORY_NAME"));
                                list.add(map);
                                // A new Message is built on each iteration because a Message must
                                // not be sent twice; one is sent per array element.
                                Message msg = new Message() ;
                                msg.what = 0;
                                msg.obj = list;
                                Log.d("TAG","获取到的更新时间。。。。。。。。。。。"+object.getString("Uploadtime"));
                                handler.sendMessage(msg);
                            }
                        }catch (Exception e){
                            // Parse failures after some elements have been handled leave those
                            // entries in the list and their messages already queued.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network and server errors are dropped here, so nothing on screen changes
                    // when the request fails.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String , String > map = new HashMap<>();
                // Volley calls getParams when it builds the POST body, so the id read from the
                // arguments above is what the server receives as ID.
                map.put("ID", mVidioId);
                return map;
            }
        };
        // The request goes onto the app-wide queue; the response listener is called back on the
        // main thread.
        SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(detailsRequest);
        return view;
    }

    /**
     * Builds the fragment with only the video id in its arguments, under the Const.VIDEOID key
     * that onCreateView reads.
     */
    public static Fragmentdetail newInstance(String id) {

        Bundle args = new Bundle();
        args.putString(Const.VIDEOID, id);
        Fragmentdetail fragment = new Fragmentdetail();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {

        // Runs Videostudy.RefreshCoomment with the host activity each time this fragment comes to
        // the foreground, before the base-class onResume.
        Videostudy.RefreshCoomment(getActivity());
        super.onResume();
    }


}
