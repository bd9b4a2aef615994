/*
 * Builds the "me" tab: it shows the user's avatar, name, identity text and favourite count, and
 * sends each row tap to its screen, or to Login with isTouristBack when the session is a tourist
 * login. Saved values from the "USERABOUTME" preferences and the ResultDB avatar are shown at
 * once. onCreateView and then each onResume post a login request and a favourite-count request
 * through the shared Volley queue, and server values replace the saved ones when they arrive. The
 * login response passes a Users object to a Handler that loads the avatar with Picasso, rounds it
 * and stores it in ResultDB when it changed. Volley delivers responses on the main thread, so
 * every view found in onCreateView is assigned before any callback can touch it.
 */
package com.galdazo.myapplication;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdazo.myapplication.Activity.ActivityMyColect;
import com.galdazo.myapplication.Activity.ActivityMyData;
import com.galdazo.myapplication.Activity.ActivityMyFoodprind;
import com.galdazo.myapplication.Activity.ActivityRecordAndPlayCenter;
import com.galdazo.myapplication.Activity.Activityabout;
import com.galdazo.myapplication.Activity.Uploadvideo;
import com.galdazo.myapplication.Bean.Users;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.DB.ResultDB;
import com.galdazo.myapplication.Utils.BitmapCompareUtil;
import com.galdazo.myapplication.Utils.BitmapUtil;
import com.galdazo.myapplication.Utils.CustomDialog;
import com.galdazo.myapplication.Utils.LogUtils;
import com.galdazo.myapplication.Utils.MzxActivityCollector;
import com.galdazo.myapplication.Utils.NetWorkUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-user profile tab whose rows depend on three flags read through Const: tourist login, admin
 * and teacher.
 */
public class Fragmentme extends Fragment {

    private ImageView mUserIcon;
    private RelativeLayout mMyData, mMyColect, mMyFootprint, mExit, mRecordAndPlayCenter, mAbout;
    private TextView mUserName, mUserJianjie;
    private TextView mMyColectAmount;
    /**
     * Avatar path of the user stored in ResultDB, read once when the view is created.
     */
    private String mUserUrl;
    /**
     * Default preferences; the account and password used for the login request are read from here.
     */
    private SharedPreferences pref;
    /**
     * Read only in onCreateView and reused by onResume, so a change to the stored account is
     * picked up only when the view is created again.
     */
    private String account;
    private String password;
    /**
     * Base address that both RPC endpoints are appended to, for example IMAGE_URL +
     * "/manage.php/rpc/login".
     */
    private String urlIp;

    /**
     * Cache under the keys aboutMeIden, username and favourite_num, so the tab can fill its text
     * before the network answers.
     */
    private SharedPreferences sharedPreferencesUser;
    /**
     * Last rounded avatar produced by the handler's transformation; it stays null when rounding
     * returns null, because it is assigned before the launcher fallback.
     */
    private Bitmap userBitmap;
    private RelativeLayout mUpload;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fragmentme, container, false);

        // Final so that the handler, the Picasso transformation and the logout dialog can capture
        // the same singleton.
        final ResultDB resultDB = ResultDB.getInstance(getActivity());
        sharedPreferencesUser = getActivity().getSharedPreferences("USERABOUTME", Context.MODE_PRIVATE);
        urlIp = Firstpage.IMAGE_URL;

        // Handles only what == 0, whose obj is the Users built in RequestLoginDatas; other codes
        // fall through to the superclass.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The login response can arrive after the fragment is detached; without an
                // activity there is no context for Picasso or for resources, so the message is
                // dropped.
                if (getActivity() == null) return;
                switch (msg.what) {
                    case 0:
                        final Users user = (Users) msg.obj;
                        // The avatar path is already a full URL, because RequestLoginDatas
                        // prefixes it with IMAGE_URL.
                        Picasso.with(getActivity()).load(user.getAvatar_path())
                                .transform(new Transformation() {
                                    @Override
                                    public Bitmap transform(Bitmap bitmap) {
                                        // Picasso runs custom transformations off the main thread,
                                        // after its own resize and centerCrop, so the input here
                                        // is already 80x80 and the rounding works on that size.
                                        Bitmap newBitmap = BitmapUtil.getRoundBitmap(bitmap);
                                        userBitmap = newBitmap;

                                        // If rounding fails, the launcher icon is used instead,
                                        // and that icon is what gets compared and saved.
                                        if (newBitmap == null) {
                                            newBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.ic_launcher);
                                        }
                                        LogUtils.d("TTPICASO", "是否相等" + resultDB.getUserIcon() + newBitmap);

                                        LogUtils.d("PICASO", BitmapCompareUtil.isBitmapEqual(getActivity(), resultDB.getUserIcon(), newBitmap) + "");
                                        // Store the avatar only when it differs from the cached one
                                        if (!BitmapCompareUtil.isBitmapEqual(getActivity(), resultDB.getUserIcon(), newBitmap)) {
                                            LogUtils.d("保存数据", "开始保存数据");
                                            resultDB.saveUserIcon(getActivity(), newBitmap);
                                        }
                                        // Picasso expects a transformation either to return its
                                        // input or to recycle it, so the source is recycled
                                        // whenever a different bitmap is returned.
                                        if (newBitmap != null) {
                                            bitmap.recycle();
                                        }
                                        return newBitmap;
                                    }

                                    @Override
                                    public String key() {
                                        // Picasso uses this key in its memory-cache key;
                                        // RefreshMyIcon returns the same one, so both paths share
                                        // cached results for the same URL and size.
                                        return "square()";
                                    }
                                })
                                .resize(80, 80)
                                .centerCrop()
                                .into(mUserIcon);
                        if (resultDB.getUserIcon() == null) {
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // The stored credentials come back as empty strings when they were never saved, and they
        // are sent as they are.
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
         account = pref.getString("accountaboutme", "");
         password = pref.getString("passwordaboutme", "");
        LogUtils.d("ZHANGHAO", "账号是：" + account);
        // Tourists have no account, so only a logged-in session asks the server for fresh profile
        // data.
        if (!Const.isTouristLogin(getActivity())) {
            RequestLoginDatas(account, password);
        }
        // getUser must return an object here, because its avatar path is read at once and the
        // profile row's click listener captures it.
        Users users = ResultDB.getInstance(getActivity()).getUser();
        mUserUrl = users.getAvatar_path();
        mUpload = (RelativeLayout) view.findViewById(R.id.upload);
        LogUtils.d("ISATS", Const.isAdmin(getActivity()) + "he" + Const.isTeccher(getActivity()) + "和" + Const.isTouristLogin(getActivity()));
        // The upload row is offered to admin and teacher sessions only; everyone else never sees
        // it.
        if (Const.isAdmin(getActivity()) || Const.isTeccher(getActivity())){
            mUpload.setVisibility(View.VISIBLE);
        }else {
            mUpload.setVisibility(View.GONE);
        }
        mUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploads go straight through on a connected WIFI network; otherwise the user must
                // confirm in a dialog first.
                NetworkInfo wifiNetInfo = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiNetInfo.isConnected()){
                    //如果WIFI状态开启
                    moveto();
                }else {

                    // Only the positive button starts the upload screen; both buttons dismiss the
                    // dialog.
                    CustomDialog.Builder builder =new CustomDialog.Builder(getActivity());
                    builder.setTitle("提示");
                    builder.setMessage("您当前处在非WIFI状态下，确定要上传吗？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            moveto();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();


                }
            }
        });

        ///////////初始化数据
        mMyColectAmount = (TextView) view.findViewById(R.id.my_colect_amount);
        mUserName = (TextView) view.findViewById(R.id.tv_user_name_fragmentme);
        mUserJianjie = (TextView) view.findViewById(R.id.tv_user_jianjie);
        mUserIcon = (ImageView) view.findViewById(R.id.iv_icon);
        mMyData = (RelativeLayout) view.findViewById(R.id.rl_gerenziliao);
        mMyColect = (RelativeLayout) view.findViewById(R.id.rl_wodeshoucang);
        mMyFootprint = (RelativeLayout) view.findViewById(R.id.rl_wodezuji);
        mExit = (RelativeLayout) view.findViewById(R.id.rl_exit_out);
        mAbout = (RelativeLayout) view.findViewById(R.id.about);
        mRecordAndPlayCenter = (RelativeLayout) view.findViewById(R.id.rl_record_and_play);
        // The recording and playback center row is shown to admins only, unlike the upload row,
        // which teachers also get.
        if (Const.isAdmin(getActivity())) {
            mRecordAndPlayCenter.setVisibility(View.VISIBLE);
        } else {
            mRecordAndPlayCenter.setVisibility(View.GONE);
        }

        // Shows the stored avatar at once; the handler replaces it when the login response brings
        // the current one.
        Bitmap userIconbitmap = resultDB.getUserIcon();
        LogUtils.d("UserIcon", "" + userIconbitmap);
        // A tourist gets the default icon even when an avatar from an earlier account is still
        // stored.
        if (userIconbitmap == null || Const.isTouristLogin(getActivity())) {
            LogUtils.d("HAHA", "" + userIconbitmap);
            mUserIcon.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.btm_but_lmine_up));
        } else {
            mUserIcon.setImageBitmap(userIconbitmap);
        }

        ///////////判断是不是游客，以及根据游客显示不同的partt
        if (Const.isTouristLogin(getActivity())) {
            mUserJianjie.setText("登录后海量优质教学资源随心看");//简介
            mUserName.setText("点击登录");//用户名
            mMyColectAmount.setText("0");//收藏次数0
        } else {
            // A logged-in user sees what the last responses saved; the defaults are "0" for
            // identity and count and "" for the name.
            String idenSave = sharedPreferencesUser.getString("aboutMeIden", "0");
            final String favourite_numSave = sharedPreferencesUser.getString("favourite_num", "0");
            String usernameSave = sharedPreferencesUser.getString("username", "");
            mUserJianjie.setText(idenSave);
            mUserName.setText(usernameSave);
            mMyColectAmount.setText(favourite_numSave);
        }
        //////////////////////////////////////进行退出登录和退出清理
        if (!Const.isTouristLogin(getActivity())) {
            mExit.setVisibility(View.VISIBLE);
        } else {
            mExit.setVisibility(View.GONE);
        }
        // A logged-in user must confirm before logging out; a tourist is sent straight back to
        // Login with isTouristBack.
        mExit.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View view) {
                                         if (!Const.isTouristLogin(getActivity())){
                                             CustomDialog.Builder builder =new CustomDialog.Builder(getActivity());
                                             builder.setMessage("退出当前账号，将不能发表评论、收藏视频和观看直播。");
                                             builder.setTitle("提示");
                                             builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                                 @Override
                                                 public void onClick(DialogInterface dialog, int which) {

                                                     // Order matters: the dialog is closed, every
                                                     // collected activity is finished, then saved login
                                                     // data, role flags and the stored avatar are cleared
                                                     // before Login starts. finish() does not destroy an
                                                     // activity at once, so getActivity is still usable
                                                     // here.
                                                     dialog.dismiss();
                                                     MzxActivityCollector.finishAll();
                                                     Const.deleteAllSave(getActivity());
                                                     Const.deleteIsTeccher(getActivity());
                                                     Const.deleteIsTouristLogin(getActivity());
                                                     // Removing the stored avatar makes the next account
                                                     // start from the default icon instead of the
                                                     // previous user's picture.
                                                     resultDB.deleteUserIcon();
                                                     Intent intent = new Intent(getActivity(), Login.class);
                                                     startActivity(intent);
                                                 }
                                             });
                                             builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {

                                                 @Override
                                                 public void onClick(DialogInterface dialog, int which) {
                                                     dialog.dismiss();
                                                 }
                                             });
                                             builder.create().show();

                                         }else {
                                             // Leaving tourist mode clears the teacher and tourist
                                             // flags only; no account data exists to delete.
                                             Const.deleteIsTeccher(getActivity());
                                             Const.deleteIsTouristLogin(getActivity());
                                             Intent intent = new Intent(getActivity(), Login.class);
                                             intent.putExtra("isTouristBack", true);
                                             startActivity(intent);
                                         }
                                     }
                                 }
        );
        //////////////////////////////////////进入个人资料界面
        mMyData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("USERder", "数据库中用户的数据:" + Const.isTouristLogin(getActivity()) + "Login.isTouristLogin" + users + "是：" + users.getUsername());
                if (!Const.isTouristLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), ActivityMyData.class);
                    // The profile screen receives an empty Email extra from this entry point.
                    intent.putExtra("Email", "");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), Login.class);
                    intent.putExtra("isTouristBack", true);
                    startActivity(intent);
                }
            }
        });
        //////////////////////////////////////进入我的收藏界面
        mMyColect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Const.isTouristLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), ActivityMyColect.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), Login.class);
                    intent.putExtra("isTouristBack", true);
                    startActivity(intent);
                }
            }
        });
        //////////////////////////////////////////进入足迹界面
        mMyFootprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Const.isTouristLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), ActivityMyFoodprind.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), Login.class);
                    intent.putExtra("isTouristBack", true);
                    startActivity(intent);
                }
            }
        });
//////////////////////////////////////////进入关于界面
        mAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Activityabout.class);
                startActivity(intent);
            }
        });
        //////////////////////////////////////////录像播放中心界面
        mRecordAndPlayCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Const.isTouristLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), ActivityRecordAndPlayCenter.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), Login.class);
                    intent.putExtra("isTouristBack", true);
                    startActivity(intent);
                }
            }
        });
        //////////////////获取收藏次数
        if (NetWorkUtils.isConnectedByState(getActivity())) {
            if (!Const.isTouristLogin(getActivity())) {
                StringRequest favouriteNumRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/get_favourite_num", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("get_favourite_num", "收藏     数据。。。。。。。。。。。" + response);
                        // The server answers with a JSON array; "[]" means no data, and the shown
                        // count is left alone.
                        if (!response.equals("[]")) {
                            try {

                                // Only the first element is read; for example a response of
                                // [{"favourite_num":"3"}] sets the text to "3" and saves "3" under
                                // favourite_num for the next creation.
                                JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                                String favourite_numSave = sharedPreferencesUser.getString("favourite_num", "0");
                                String favourite_numResponse = jsonObject.getString("favourite_num");
                                if (favourite_numResponse != null || favourite_numResponse.equals(favourite_numSave)) {
                                    mMyColectAmount.setText(favourite_numResponse);
                                    SharedPreferences.Editor editor = sharedPreferencesUser.edit();
                                    editor.putString("favourite_num", favourite_numResponse);
                                    editor.commit();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        // The server identifies the user by the id that Const keeps for the
                        // current session.
                        map.put("userid", Const.getUseId(getActivity()));
                        return map;
                    }
                };
                // All requests go through one shared queue obtained from the activity context.
                SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(favouriteNumRequest);

            }
        }

        return view;
    }

    /**
     * Loads an avatar URL into the icon with the same round 80x80 pipeline as the handler, but it
     * neither saves to ResultDB nor falls back to the launcher icon.
     */
    private void RefreshMyIcon(String path) {
        Picasso.with(getActivity())
                .load(path)
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap bitmap) {
                        Bitmap newBitmap = BitmapUtil.getRoundBitmap(bitmap);
                        // Follows the same Picasso rule: the source is recycled only when a
                        // different bitmap is returned.
                        if (newBitmap != null) {
                            bitmap.recycle();
                        }
                        return newBitmap;
                    }

                    @Override
                    public String key() {
                        return "square()";
                    }
                })
                .resize(80, 80)
                .centerCrop()
                .into(mUserIcon);

    }

    /**
     * Assigned in onCreateView before the first login request is queued; RequestLoginDatas posts
     * to it, so it must be set before any login response arrives.
     */
    private Handler handler;

    /**
     * 请求登陆的信息
     */
    private void RequestLoginDatas(final String account, final String password) {

        StringRequest loginRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("TAG222", "获取到的登录信息。。。。。。。。。。。:" + response);
                JSONArray jsonArray;
                try {
                    // The body must be a JSON array; a JSON object or plain text throws and is
                    // printed in the catch below.
                    jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Log.i("ERER", "I的值是432432：" + i);
                        Users users = new Users();

                        JSONObject jsonObject = jsonArray.getJSONObject(i);


                        String id = jsonObject.getString("id");

                        // A relative avatar path p from the server becomes IMAGE_URL + p, which
                        // the handler hands to Picasso.
                        String userUrl = Firstpage.IMAGE_URL + jsonObject.getString("avatar_path");

                        String userName = jsonObject.getString("username");

                        String userNumber = jsonObject.getString("usernumber");

                        String identity = jsonObject.getString("identity");

                        Log.i("ERER", "yonghu的名字是：" + userName);
                        String password = jsonObject.getString("password");
                        // The cached identity and name are read here for comparison with the
                        // response values.
                        String idenSave = sharedPreferencesUser.getString("aboutMeIden", "0");
                        String usernameSave = sharedPreferencesUser.getString("username", "");
                        String usernameResponse = jsonObject.getString("username");
                        String identityResponse = jsonObject.getString("id");
                        if (identityResponse != null || identityResponse.equals(idenSave)
                                || usernameResponse != null || usernameResponse.equals(usernameSave)
                                ) {
                            // The identity text goes into the short-introduction view, and both
                            // values are saved so the next onCreateView shows them before the
                            // network answers.
                            mUserName.setText(userName);
                            mUserJianjie.setText(identity);
                            SharedPreferences.Editor editor = sharedPreferencesUser.edit();
                            editor.putString("aboutMeIden", identity);
                            editor.putString("username", userName);
                            editor.commit();
                        }


                        users.setUsername(userName);
                        users.setUsernumber(userNumber);
                        users.setId(id);
                        users.setPassword(password);
                        users.setAvatar_path(userUrl);
                        users.setIdentity(identity);
                        // The handler was created on the main thread in onCreateView, so the
                        // avatar load runs on that thread's looper, separate from this parsing.
                        Message message = new Message();
                        message.obj = users;
                        message.what = 0;
                        handler.sendMessage(message);

                        users.setUsername(userName);
                        users.setUsernumber(userNumber);
                        users.setId(id);
                        users.setPassword(password);
                        users.setAvatar_path(userUrl);
                        users.setIdentity(identity);
                    }
                    Log.d("TAG", "获取到的全部信息shipin视频。。。。。。。。。。。" + jsonArray);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<String, String>();
                // Both values come from the default preferences and are empty strings when nothing
                // was stored.
                map.put("usernumber", account);
                map.put("password", password);
                return map;
            }
        };
        SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(loginRequest);

    }

    /**
     * Repeats the login and favourite-count requests so that changes made in other screens appear
     * when the user comes back. onResume also runs right after the first onCreateView, so on first
     * display both requests are queued from both places.
     */
    @Override
    public void onResume() {
        if (!Const.isTouristLogin(getActivity())) {
            RequestLoginDatas(account, password);
        }
        LogUtils.d("get_favourite_num", "收藏     数据11111" + Const.isTouristLogin(getActivity()));
        if (NetWorkUtils.isConnectedByState(getActivity())) {
            if (!Const.isTouristLogin(getActivity())) {
                StringRequest favouriteNumRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/get_favourite_num", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("get_favourite_num", "收藏 dd数据。。。。。。。。。。。" + response);
                        if (!response.equals("[]")) {
                            try {
                                // Same handling as in onCreateView: only the first array element
                                // is read, and its favourite_num replaces both the shown count and
                                // the saved one.
                                JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                                String favourite_numSave = sharedPreferencesUser.getString("favourite_num", "0");
                                String favourite_numResponse = jsonObject.getString("favourite_num");
                                if (favourite_numResponse != null || favourite_numResponse.equals(favourite_numSave)) {
                                    mMyColectAmount.setText(favourite_numResponse);
                                    SharedPreferences.Editor editor = sharedPreferencesUser.edit();
                                    editor.putString("favourite_num", favourite_numResponse);
                                    editor.commit();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("userid", Const.getUseId(getActivity()));
                        return map;
                    }
                };
                // Uses the same shared queue as the other requests, built from the current
                // activity.
                SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(favouriteNumRequest);

            }
        }
        super.onResume();

    }
    /**
     * Opens the upload screen with whichact set to "1". It runs directly on WIFI, or after the
     * user confirms the non-WIFI dialog.
     */
    public void moveto(){
        Intent intent = new Intent(getActivity(),Uploadvideo.class);
        intent.putExtra("whichact","1");
        startActivity(intent);
    }
}
