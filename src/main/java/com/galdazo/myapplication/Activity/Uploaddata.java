/*
 * Collects the details for a video before upload. It shows a frame from the file whose path
 * arrives as the "url" extra, requires a name, keywords, description and category, and passes them
 * with the path to Uploadvideo. The category is a level/grade/subject triple chosen in a
 * three-wheel dialog, filled by chained Volley POSTs: the level reply asks for grades of the first
 * level, and a grade reply asks for subjects of its first grade. Each reply refills shared lists
 * and current name/ID fields, which the wheel listeners index, and calls an ICategoryListener or
 * ICategorySubjectListener that repopulates the dependent wheel. Privacy and course type return
 * through onActivityResult, and a separate routine posts the file with OkHttpUtils behind a
 * cancellable progress dialog.
 */
package com.galdazo.myapplication.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.InterfaceSome.ICategoryListener;
import com.galdazo.myapplication.InterfaceSome.ICategorySubjectListener;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.SingleVolleyRequestQueue;
import com.galdazo.myapplication.Utils.LogUtils;
import com.galdazo.myapplication.View.WheelView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields from subjectList down to mStrKeMuId form one cache that the Volley replies rewrite and
 * the wheel dialog reads. The mStr* names and IDs always hold whatever entry was most recently
 * taken as chosen, either by a reply picking the first item or by a wheel listener. The next
 * screen receives mStrNianJiId and mStrKeMuId, so those two IDs decide what the upload is filed
 * under.
 */
public class Uploaddata extends AppCompatActivity {
    private RelativeLayout privacy_set;
    private RelativeLayout information_set;
    private TextView privacy_text;
    private TextView information_text;
    private TextView sort_text;
    private ImageButton back;
    private Button upload_start;
    private EditText edittext_describe;
    private TextView describe_num;
    //导入层级设置
    private RelativeLayout sort_set;
    /**
     * Level entries in reply order, each a map with "ID" and "NAME" keys. listXueDuan holds the
     * same names in the same order, so a wheel position minus offset finds the matching ID here.
     */
    private List<Map<Object,String>> subjectList;//学段
    private List<String> listXueDuan;
    /**
     * Grade names in the order initgrad stored them, kept in step with listNianji by initgrad.
     * NianJiNameListFirst is filled by initgradFirst instead and is only logged.
     */
    private List<String> NianJiNameList;
    private List<String> NianJiNameListFirst;
    /**
     * Grade entries (ID/NAME) for the current level. Both initgrad and initgradFirst clear and
     * refill it, and the grade wheel listeners index it with selectedIndex - offset.
     */
    private List<Map<Object,String>> listNianji;
    /**
     * Subject entries for the current grade, refilled by initsubject and initsubjectFirst; the
     * subject wheel listeners read IDs from it by position.
     */
    private List<Map<Object,String>> listKemu;
    /**
     * Grade name lists keyed by the level's position, passed in as an int and stored as a boxed
     * Integer key.
     */
    private Map<Object, List<String>> mapNianji;
    /**
     * Name of the grade taken as chosen. An empty value makes the dialog's confirm button show the
     * level alone.
     */
    private String mStrNianJi;
    private List<String> KeMuName;
    private List<String> KeMuNameFirst;
    private String mStrKeMu;
    private String mStrXueDuan;
    /**
     * Sent as the "category" extra. For a level without grades initgrad sets it to the level's own
     * ID.
     */
    private String mStrNianJiId;
    /**
     * Sent as the "attribute" extra; "0" when the current grade has no subjects or the level has
     * no grades.
     */
    private String mStrKeMuId;
    private String mStrXueDuanId;
    private String sbLiveCategory;
    /**
     * Within this class both callbacks are set only from the wheel listeners, so they stay null
     * until the dialog is used, and the startup replies notify no one.
     */
    private ICategoryListener iCategoryListener;//学级回调接口
    private ICategorySubjectListener iCategorySubjectListener;//科目回调接口
    /**
     * Every wheel gets this offset, and every wheel listener subtracts it from selectedIndex, so
     * selectedIndex 1 reads list entry 0 and selectedIndex 3 reads entry 2.
     */
    private int offset = 1;//偏移量，用于显示正确id
    private String path;//保存视频的路径
    private File file;
    /**
     * Form fields for upload(); the same map is reused, so each call overwrites the same keys.
     */
    private Map<String,String> mapUploadParams = new HashMap<>();
    private String videoname;//视频名称
    private String profile;//视频简介
    private String keywords;//关键词
    private String authority;//权限
    private String isnice;//类型
    /**
     * Filled only by result code 6 in onActivityResult and read by upload(); the upload button
     * sends mStrNianJiId and mStrKeMuId as its extras.
     */
    private String category;//所属的目录
    private String attribute;//所属的科目
    private Toast toast;
    private EditText uploadname;
    private EditText upload_key;
    /**
     * Created in onCreate and shown only from upload(); its maximum of 100 matches the percentage
     * that inProgress writes.
     */
    private ProgressDialog progressDialog;//展示进度条
    /**
     * Assigned in upload(); the progress dialog's cancel button cancels requests tagged "1"
     * through it.
     */
    private OkHttpUtils okHttpUtils;
    /**
     * Static, so its value outlives this activity; it is set to true right after the form is
     * handed to Uploadvideo.
     */
    public static boolean isUpload = false;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    private ImageView thumbnail;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // Dispatches on resultCode, not requestCode. Codes 1 and 2 carry a "privacy" string, 3 to
         // 5 an "information" string, and 6 the category text plus its "category" and "attribute"
         // values. Any other code, including Activity.RESULT_CANCELED (0) or RESULT_OK (-1),
         // changes nothing.
         switch (resultCode){
             case 1:
                 privacy_text.setText(data.getExtras().getString("privacy"));
                 break;
             case 2:
                 privacy_text.setText(data.getExtras().getString("privacy"));
                 break;
             case 3:
                 information_text.setText(data.getExtras().getString("information"));
                 break;
             case 4:
                 information_text.setText(data.getExtras().getString("information"));
                 break;
             case 5:
                 information_text.setText(data.getExtras().getString("information"));
                 break;
             case 6:
                 // Code 6 replaces the category text and stores the values that upload() later
                 // sends.
                 sort_text.setText(data.getExtras().getString("settype_text"));
                 category = data.getExtras().getString("category");
                 attribute =  data.getExtras().getString("attribute");
                 Log.d("hhhhhh",attribute);
                 break;
         }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploaddata);
        // Views are looked up before initData queues its requests, because those replies write to
        // sort_text.
        initvew();
        initData();
        // Built here but shown only from upload(); touching outside and the back key can't close
        // it, so the "取消" button is the only way to dismiss it before completion.
        progressDialog = new ProgressDialog(Uploaddata.this);
        //进度条风格，HORIZONTAL水平 SPINNER圆形的进度显示 默认样式是SPINNER
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setMessage("正在上传");
        progressDialog.setTitle("upload");
        progressDialog.setCanceledOnTouchOutside(false);//点击屏幕其他地方不会消失dialog
        progressDialog.setCancelable(false);//不可以使用回退键取消dialog
        progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE,"取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // upload() sets okHttpUtils immediately after showing this dialog, so it is
                // assigned before this button can be tapped; "1" matches the tag given to the
                // upload request.
                okHttpUtils.cancelTag("1");
                progressDialog.dismiss();
            }
        });
        thumbnail = this.findViewById(R.id.thumbnail);
        Intent intent = getIntent();
        // getVideoThumbnail returns null when no frame can be read, which leaves the image view
        // empty.
        path = intent.getStringExtra("url");
        Log.d("哈哈",path);
        thumbnail.setImageBitmap(getVideoThumbnail(path));
        uploadname = this.findViewById(R.id.upload_name);
        //点击确定上传文件
        upload_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four texts must be non-empty. sort_text is normally filled already, because
                // initsubject writes a category there once the startup replies arrive.
                if(!uploadname.getText().toString().equals("") && !upload_key.getText().toString().equals("") && !edittext_describe.getText().toString().equals("") && !sort_text.getText().toString().equals("")){
                    //上传文件
                    videoname = uploadname.getText().toString();
                    profile = edittext_describe.getText().toString();
                    keywords = upload_key.getText().toString();
                    //判断权限
                    if(privacy_text.getText().toString().equals("公开")){
                        authority = "0";
                    }else{
                        authority = "1";
                    }
                    //设置类型
                    if(information_text.getText().toString().equals("微课")){
                        isnice = "2";
                    }else if(information_text.getText().toString().equals("精品课")){
                        isnice = "1";
                    }else{
                        isnice = "0";
                    }
                    Intent intent = new Intent(Uploaddata.this,Uploadvideo.class);
                    intent.putExtra("videoname",videoname);
                    intent.putExtra("profile",profile);
                    intent.putExtra("keywords",keywords);
                    intent.putExtra("authority",authority);
                    intent.putExtra("isnice",isnice);
                    // The IDs come from the current wheel state. For example, a level without
                    // grades sends the level's ID as category and "0" as attribute, as set by
                    // initgrad.
                    intent.putExtra("category",mStrNianJiId);
                    intent.putExtra("attribute",mStrKeMuId);
                    intent.putExtra("whichact","2");
                    intent.putExtra("path",path);
                    startActivity(intent);
                    isUpload = true;
                    finish();
                }else {
                    // One Toast is kept and re-texted, so repeated taps refresh a single message
                    // instead of queueing several.
                    if(toast == null){
                        toast = Toast.makeText(getApplication(),"请把内容填写完整",Toast.LENGTH_SHORT);
                    }else{
                        toast.setText("请把内容填写完整");
                    }
                    toast.show();
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //权限设置
        privacy_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current text goes along so the picker can show the present choice; the
                // answer returns through onActivityResult, matched by result code.
                Intent intent = new Intent(getApplication(),Setprivacy.class);
                intent.putExtra("public",privacy_text.getText().toString());
                startActivityForResult(intent,1);
            }
        });
        information_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same round trip as privacy, using the "information" key both ways.
                Intent intent = new Intent(getApplication(),Setinformation.class);
                intent.putExtra("information",information_text.getText().toString());
                startActivityForResult(intent,2);
            }
        });
        //导入分类层级
        this.sort_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout is inflated on every click, so each dialog has new wheels and
                // listeners, while the data comes from the shared fields.
                LayoutInflater inflater = LayoutInflater.from(Uploaddata.this);
                View view = inflater.inflate(R.layout.wheel_view, null);
                final WheelView wv = (WheelView) view.findViewById(R.id.wheel_view_wv);//学段
                final WheelView wv2 = (WheelView) view.findViewById(R.id.wheel_view_wv2);//年级
                final WheelView wv3 = (WheelView) view.findViewById(R.id.wheel_view_wv3);//科目
                //每个滚轮的宽度
                int wheelWidth = (getWindowManager().getDefaultDisplay()
                        .getWidth()-50)/3;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) wv.getLayoutParams();
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) wv2.getLayoutParams();
                LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) wv3.getLayoutParams();
                layoutParams.width = wheelWidth;
                layoutParams2.width = wheelWidth;
                layoutParams3.width = wheelWidth;
                wv.setLayoutParams(layoutParams);
                wv2.setLayoutParams(layoutParams2);
                wv3.setLayoutParams(layoutParams3);
                wv.setOffset(offset);//1
                LogUtils.d("listXueDuan","listXueDuan" + String.valueOf(listXueDuan) + "布局宽度" + getWindowManager().getDefaultDisplay().getWidth());
                // The wheels start from the current choice: its level, and the grades and subjects
                // that listNianji and listKemu hold, which the wheel listeners index. If the
                // dialog is opened before the first responses arrive, the wheels are empty.
                wv.setItems(listXueDuan);
                // indexOf returns -1 when the current name is not in the list, and Math.max turns
                // that into position 0.
                wv.setSeletion(Math.max(0, listXueDuan.indexOf(mStrXueDuan)));
                wv2.setOffset(offset);//1
                wv2.setItems(NianJiNameList);
                LogUtils.d("NianJiNameListFirst","第一次获取到的年纪值：" + String.valueOf(NianJiNameListFirst));
                wv2.setSeletion(Math.max(0, NianJiNameList.indexOf(mStrNianJi)));
                wv3.setOffset(offset);//1
                wv3.setItems(KeMuName);
                wv3.setSeletion(Math.max(0, KeMuName.indexOf(mStrKeMu)));
                // The grade and subject wheels answer from the start, not only after a level
                // change replaces these listeners.
                wv2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        mStrNianJi = item;
                        mStrNianJiId = listNianji.get(selectedIndex-offset).get("ID");
                        setCategorySubjectListener(new ICategorySubjectListener() {
                            @Override
                            public void onSubjectResult(List<String> listNianJiKeMu) {
                                wv3.setItems(listNianJiKeMu);
                                wv3.setSeletion(0);
                            }
                        });
                        initsubject(mStrNianJiId);
                    }
                });
                // A subject pick only records the name and ID; no request follows.
                wv3.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        mStrKeMu = item;
                        mStrKeMuId = listKemu.get(selectedIndex-offset).get("ID");
                    }
                });
                // A level pick records the level, asks for its grades, and registers a grade
                // callback that rebuilds wv2 and wv3 and replaces their listeners.
                wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        Log.d("xuanzhong", "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
                        mStrXueDuan = item;
                        // The wheel position is shifted back by offset to index subjectList, e.g.
                        // position 2 reads entry 1.
                        mStrXueDuanId = subjectList.get(selectedIndex-offset).get("ID");
                        if (subjectList != null) {
                            initgrad(selectedIndex - offset, subjectList.get(selectedIndex - offset).get("ID"));
                        }
                        setCategoryListener(new ICategoryListener() {
                            @Override
                            public void onGradeResult(List<String> nianjiNames) {
                                // A null list comes from initgrad's "[]" branch, meaning the level
                                // has no grades; both dependent wheels are then emptied.
                                if (nianjiNames != null) {
                                    wv2.setItems(nianjiNames);
                                    wv2.setSeletion(0);
                                    // Registered before initsubject is called for the first grade.
                                    // The initsubject call that initgrad itself makes for that
                                    // grade also replies through the callback current at that
                                    // time.
                                    setCategorySubjectListener(new ICategorySubjectListener() {
                                        @Override
                                        public void onSubjectResult(List<String> listNianJiKeMu) {
                                            if (listNianJiKeMu != null) {
                                                wv3.setItems(listNianJiKeMu);
                                                wv3.setSeletion(0);
                                                wv3.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                                                    @Override
                                                    public void onSelected(int selectedIndex, String item) {
                                                        Log.d("xuanzhong", "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
                                                        mStrKeMu = item;
                                                        mStrKeMuId = listKemu.get(selectedIndex-offset).get("ID");
                                                    }
                                                });
                                            } else {
                                                // With no subjects the wheel is emptied and later
                                                // picks record only the name, leaving mStrKeMuId as
                                                // it was.
                                                List<String> kemuList = new ArrayList<>();
                                                wv3.setItems(kemuList);
                                                wv3.setSeletion(0);
                                                wv3.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                                                    @Override
                                                    public void onSelected(int selectedIndex, String item) {
                                                        Log.d("xuanzhong", "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
                                                        mStrKeMu = item;
                                                    }
                                                });
                                            }
                                        }
                                    });
                                    if (listNianji != null && listNianji.size() != 0) {
                                        initsubject(listNianji.get(0).get("ID"));
                                    }
                                    // Replaces the grade listener installed when the dialog
                                    // opened; this one also re-registers the subject callback on
                                    // every pick.
                                    wv2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                                        @Override
                                        public void onSelected(int selectedIndex, String item) {
                                            Log.d("xuanzhong", "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
                                            mStrNianJi = item;
                                            mStrNianJiId = listNianji.get(selectedIndex-offset).get("ID");
                                            if (listNianji != null) {
                                                Log.d("xuanzhong", "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item + listNianji.get(selectedIndex - offset).get("ID"));
                                                initsubject(listNianji.get(selectedIndex - offset).get("ID"));
                                            }
                                            // The subject listener is re-registered on every grade
                                            // change.
                                            setCategorySubjectListener(new ICategorySubjectListener() {
                                                @Override
                                                public void onSubjectResult(List<String> listNianJiKeMu) {
                                                    wv3.setItems(listNianJiKeMu);
                                                    wv3.setSeletion(0);
                                                    wv3.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                                                        @Override
                                                        public void onSelected(int selectedIndex, String item) {
                                                            Log.d("xuanzhong", "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
                                                            mStrKeMu = item;
                                                            mStrKeMuId = listKemu.get(selectedIndex-offset).get("ID");
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    List<String> nianjiList = new ArrayList<>();
                                    wv2.setItems(nianjiList);
                                    wv2.setSeletion(0);
                                    wv3.setItems(nianjiList);
                                    wv3.setSeletion(0);
                                }
                            }
                        });
                    }
                });

                // A bare dialog holds the wheel layout at full width; its confirm button is the
                // view with ID delete_button in that layout.
                final Dialog dialog = new Dialog(Uploaddata.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
                final ColorDrawable dialogBg = new ColorDrawable(getResources().getColor(R.color.colorgray));
                dialogBg.setAlpha(200);
                dialog.setContentView(view);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                Button confirm = (Button) dialog.findViewById(R.id.delete_button);
                Button cancel = (Button) dialog.findViewById(R.id.cancel);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Checks run in this order: no grade gives the level alone; a grade
                        // without a subject gives "level/grade"; a grade and subject with no level
                        // give "无分类"; otherwise all three, e.g. "L/G/S". Only sort_text changes,
                        // because the IDs were already written by the wheel listeners and replies.
                        sbLiveCategory = new String();
                        if (mStrNianJi == null || "".equals(mStrNianJi)) {
                            sbLiveCategory = mStrXueDuan;
                        } else {
                            if (mStrKeMu == null || "".equals(mStrKeMu)) {
                                sbLiveCategory = mStrXueDuan + "/" + mStrNianJi;
                            } else {
                                if (mStrXueDuan == null || "".equals(mStrXueDuan)) {
                                    sbLiveCategory = "无分类";
                                } else {
                                    sbLiveCategory = mStrXueDuan + "/" + mStrNianJi + "/" + mStrKeMu;
                                }
                            }
                        }
                        sort_text.setText(sbLiveCategory);
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog. Any names and IDs the wheels already
                        // changed stay changed.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        //编辑简介输入字数
        edittext_describe.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps the text as it was before the edit for the length check in
                // afterTextChanged.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Above 70 characters, when temp is also longer than 70, the character just before
                // the cursor is removed; typing a 71st character at the end deletes the range
                // 70..71. Deleting inside afterTextChanged makes the watcher run again, and that
                // pass at 70 characters updates the counter.
                if (edittext_describe.getText().length()>70){
                    Toast.makeText(getApplication(),"字数不能超过70",Toast.LENGTH_SHORT).show();
                    selectionStart = edittext_describe.getSelectionStart();
                    selectionEnd = edittext_describe.getSelectionEnd();
                    if (temp.length() > 70) {
                        s.delete(selectionStart - 1, selectionEnd);
                    }
                }else{
                    describe_num.setText(String.valueOf(edittext_describe.getText().length()));
                }
            }
        });

    }

    /**
     * Holds a single grade callback; only the latest one registered is called by initgrad and
     * initgradFirst.
     */
    public void setCategoryListener(ICategoryListener listener){
        this.iCategoryListener = listener;
    }
    /**
     * Holds a single subject callback, called by initsubject, by initsubjectFirst, and with null
     * when a grade reply parses to no grades.
     */
    public void setCategorySubjectListener(ICategorySubjectListener listener){
        this.iCategorySubjectListener = listener;
    }
    //确定上传文件方法
        private void upload() {
            //点击确定弹出上传进度
            progressDialog.show();
            // Builds the multipart form from fields set by the upload button and by result code 6
            // in onActivityResult. The video file is attached separately below.
            file = new File(path);
            mapUploadParams.put("videoname",videoname);
            mapUploadParams.put("profile",profile);
            mapUploadParams.put("keywords",keywords);
            mapUploadParams.put("authority",authority);
            mapUploadParams.put("isnice",isnice);
            mapUploadParams.put("category",category);
            // An attribute that is the literal text "null" is sent as an empty string.
            if(attribute.equals("null")){
                mapUploadParams.put("attribute","");
            }else{
                mapUploadParams.put("attribute",attribute);
            }
            // teacherid comes from Const for this context.
            mapUploadParams.put("teacherid", Const.getUseId(Uploaddata.this));
            Log.d("pathdfgdsgdfg",path+"视频路径："+file);
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10000, TimeUnit.MILLISECONDS)
                    .readTimeout(10000,TimeUnit.MILLISECONDS)
                    .build();
//创建OkHttpUtils的实例
            okHttpUtils = OkHttpUtils.getInstance();

//使用OkHttpUtils上传文件 addFile()可添加多个文件
            OkHttpUtils.post()
                    .addFile("mamg",videoname+".mp4",file)
                    .params(mapUploadParams)
                    .url(Firstpage.IMAGE_URL+"/manage.php/rpc/upload_video")
                    .tag("1")
                    .build()
                    .execute(new Callback() {
                        // The body is only logged; the parsed result is null, so onResponse has
                        // nothing to act on.
                        @Override
                        public Object parseNetworkResponse(Response response) throws Exception {
                            Log.d("哈哈",response.toString());
                            return null;
                        }
                        // On failure only a toast appears; the progress dialog is not dismissed
                        // here.
                        @Override
                        public void onError(Call call, Exception e) {
                            Toast.makeText(getApplication(),"上传失败",Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onResponse(Object response) {
                        }
                        //实时获取上传进度
                        @Override
                        public void inProgress(float progress) {
                            // progress runs from 0 to 1 and is scaled to the dialog's 0–100 range,
                            // so 0.37 becomes 37 after truncation. Completion is driven by
                            // progress, not by the server reply: only an exact 1.0 shows the
                            // "上传完成" toast, opens Uploadvideo with no extras and finishes this
                            // screen.
                            progressDialog.setProgress((int) (progress*100));
                            Log.d("进度",String.valueOf(progress));
                            if(progress == 1.0){
                                Toast.makeText(getApplication(),"上传完成",Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(Uploaddata.this,Uploadvideo.class);
                                startActivity(intent);
                                finish();
                            }
                            super.inProgress(progress);
                        }

                    });
        }

    /**
     * Field names and view IDs are crossed: privacy_set is the R.id.privacy row and privacy_text
     * the R.id.privacy_set text, and the same pattern applies to information and sort. onCreate
     * calls this first because every later step uses these views.
     */
    private void initvew() {
        privacy_set = this.findViewById(R.id.privacy);
        information_set = this.findViewById(R.id.information);
        sort_set = this.findViewById(R.id.sort);
        privacy_text = this.findViewById(R.id.privacy_set);
        information_text = this.findViewById(R.id.information_set);
        sort_text = this.findViewById(R.id.sort_set);
        back = this.findViewById(R.id.data_back);
        upload_start = this.findViewById(R.id.upload_start);
        edittext_describe = this.findViewById(R.id.upload_describe);
        describe_num = this.findViewById(R.id.describe_text);
        upload_key = this.findViewById(R.id.upload_key);
    }
    //获得视频文件的图片
    public Bitmap getVideoThumbnail(String filePath){
        // getFrameAtTime with no argument lets the retriever choose the frame. The result is null
        // when the path can't be opened or no frame is returned.
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try{
            // setDataSource throws IllegalArgumentException for an unusable path, and other
            // failures surface as RuntimeException; both are logged and leave bitmap null.
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime();
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }catch (RuntimeException e){
            e.printStackTrace();
        }finally {
            // release runs on every path, and a failure there is only logged, so the bitmap (or
            // null) is still returned.
            try {
                retriever.release();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return bitmap;
    }
    //获得不含路径和扩展名的文件名
    public String getfilename(String path){
        // Takes the text between the last "/" and the last "."; "/sdcard/DCIM/clip.mp4" gives
        // "clip". A path missing either character gives null.
        String filename = null;
        int start = path.lastIndexOf("/");
        int end = path.lastIndexOf(".");
        if (start != -1 && end != -1){
            filename = path.substring(start + 1,end);
        }
        return filename;
    }

    /**
     * The collections are created before any request, because the wheel dialog and the response
     * handlers read them. Every request goes on the app-wide queue.
     */
    private void initData() {
        subjectList = new ArrayList<>();
        listXueDuan = new ArrayList<>();
        NianJiNameList = new ArrayList<>();
        NianJiNameListFirst = new ArrayList<>();
        listNianji = new ArrayList<>();
        listKemu = new ArrayList<>();
        mapNianji = new HashMap<>();
        KeMuName = new ArrayList<>();
        KeMuNameFirst = new ArrayList<>();
        // Level request: this getParams adds no form fields, and the reply is a JSON array of
        // objects with "ID" and "NAME".
        StringRequest stringRequest = new StringRequest(Request.Method.POST,Firstpage.IMAGE_URL + "/manage.php/rpc/getcategory_up", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // Cleared before refilling so a second reply replaces the entries instead of
                    // appending to them.
                    subjectList.clear();
                    listXueDuan.clear();
                    JSONArray jsonArray = new JSONArray(s);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<Object, String> map = new HashMap<>();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        map.put("ID", jsonObject.getString("ID"));
                        map.put("NAME", jsonObject.getString("NAME"));
                        subjectList.add(map);
                        listXueDuan.add(jsonObject.getString("NAME"));
                    }
                    LogUtils.d("xueduanming", String.valueOf(subjectList));
                    // The first level in the reply becomes the current choice, matching wheel
                    // position 0 + offset.
                    mStrXueDuan = subjectList.get(0).get("NAME");
                    mStrXueDuanId = subjectList.get(0).get("ID");
                    if (subjectList != null) {
                        // Both requests refill listNianji. Whichever response arrives last decides
                        // its contents. initgrad fills NianJiNameList, which the dialog's wheel 2
                        // shows, and initgradFirst fills NianJiNameListFirst.
                        initgrad(0, subjectList.get(0).get("ID"));
                        initgradFirst(0, subjectList.get(0).get("ID"));
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return super.getParams();
            }
        };
        SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void initgrad(final int i, final String xueduan_id) {
        // Asks for the grades under one level, sending its ID as "ID", then chains a subject
        // request for the first grade. i is used only as the mapNianji key.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,Firstpage.IMAGE_URL + "/manage.php/rpc/getcategory_up", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Only the exact body "[]" takes the no-grades branch. Any other body, including
                // "[ ]", is parsed, and an empty result falls into the else branches below.
                if (!"[]".equals(s)) {
                    try {
                        listNianji.clear();
                        NianJiNameList.clear();
                        JSONArray jsonArray = new JSONArray(s);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            Map<Object, String> map = new HashMap<>();
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            map.put("ID", jsonObject.getString("ID"));
                            map.put("NAME", jsonObject.getString("NAME"));
                            listNianji.add(map);
                            NianJiNameList.add(jsonObject.getString("NAME"));
                        }
                        // With grades, subjects for the first grade are requested; without them,
                        // the subject callback receives null so the subject wheel empties.
                        if (listNianji != null && listNianji.size() !=0){
                            initsubject(listNianji.get(0).get("ID"));
                        }else{
                            if (iCategorySubjectListener != null){
                                iCategorySubjectListener.onSubjectResult(null);
                            }
                        }
                        // The first grade becomes current. With none, only the name is cleared and
                        // mStrNianJiId keeps its earlier value.
                        if (listNianji != null && listNianji.size() !=0){
                            mStrNianJi = listNianji.get(0).get("NAME");
                            mStrNianJiId = listNianji.get(0).get("ID");
                        }else {
                            mStrNianJi = "";
                        }
                        // The callback receives the NianJiNameList field itself, not a copy.
                        if (iCategoryListener != null) {
                            iCategoryListener.onGradeResult(NianJiNameList);
                        }
                        mapNianji.put(i, NianJiNameList);
                        LogUtils.d("xueduanming_nianji", String.valueOf(NianJiNameList));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A level without grades is chosen alone: the upload takes the level as its
                    // category and no subject, as Setsort does.
                    listNianji.clear();
                    NianJiNameList.clear();
                    listKemu.clear();
                    KeMuName.clear();
                    mStrNianJi = "";
                    mStrNianJiId = xueduan_id;
                    mStrKeMu = "";
                    mStrKeMuId = "0";
                    if (iCategoryListener != null) {
                        iCategoryListener.onGradeResult(null);
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                Log.d("id是222",xueduan_id);
                // The level ID is the only form field.
                map.put("ID", xueduan_id);
                return map;
            }
        };
        SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(stringRequest);
    }
    //年级接口回调获取科目信息
    private void initsubject(final String nijiId) {
        // Asks for the subjects of one grade, refills listKemu and KeMuName together, makes the
        // first subject current and rewrites sort_text.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,Firstpage.IMAGE_URL + "/manage.php/rpc/get_category_to_attribute_up", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    listKemu.clear();
                    KeMuName.clear();
                    JSONArray jsonArray = new JSONArray(s);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<Object, String> map = new HashMap<>();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        map.put("ID", jsonObject.getString("ID"));
                        map.put("NAME", jsonObject.getString("NAME"));
                        listKemu.add(map);
                        KeMuName.add(jsonObject.getString("NAME"));
                    }
                    LogUtils.d("嘿嘿", String.valueOf(subjectList));
                    // No subjects gives an empty name and ID "0", the same values initgrad uses
                    // for a level without grades.
                    if (listKemu != null && listKemu.size() != 0) {
                        mStrKeMu = listKemu.get(0).get("NAME");
                        mStrKeMuId = listKemu.get(0).get("ID");
                    }else {
                        mStrKeMu = "";
                        mStrKeMuId = "0";
                    }
                    // mStrKeMu was just assigned, so the three-part text is written; with no
                    // subjects it ends in a slash, as in "L/G/".
                    if (mStrKeMu != null) {
                        sort_text.setText(mStrXueDuan + "/" + mStrNianJi + "/" + mStrKeMu);
                    } else {
                        if (mStrNianJi != null){
                            sort_text.setText(mStrXueDuan + "/" + mStrNianJi);
                        }else {
                            sort_text.setText(mStrXueDuan);
                        }
                    }
                    // The callback receives the KeMuName field; the subject listeners then read
                    // IDs from listKemu, which was refilled in the same order.
                    if (iCategorySubjectListener != null) {
                        iCategorySubjectListener.onSubjectResult(KeMuName);
                        LogUtils.d("huidiaokemu","回调科目方法："+String.valueOf(KeMuName));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                Log.d("dordidKEmu",nijiId);
                params.put("ID",nijiId);
                return params;
            }
        };
        SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(stringRequest);
    }
    //第一次获得年级名称
    private void initgradFirst(final int i, final String xueduan_id) {
        // Repeats initgrad's request for the startup level, but stores names in
        // NianJiNameListFirst and chains initsubjectFirst. It refills the shared listNianji and
        // sets mStrNianJi, but not mStrNianJiId.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,Firstpage.IMAGE_URL + "/manage.php/rpc/getcategory_up", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // "[]" gets no special case here: it parses to an empty list, which clears the
                    // grade name and sends null to the subject callback.
                    listNianji.clear();
                    NianJiNameListFirst.clear();
                    JSONArray jsonArray = new JSONArray(s);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        Map<Object, String> map = new HashMap<>();
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        map.put("ID", jsonObject.getString("ID"));
                        map.put("NAME", jsonObject.getString("NAME"));
                        listNianji.add(map);
                        NianJiNameListFirst.add(jsonObject.getString("NAME"));
                    }
                    if (listNianji != null && listNianji.size() !=0){
                        initsubjectFirst(listNianji.get(0).get("ID"));
                    }else{
                        if (iCategorySubjectListener != null){
                            iCategorySubjectListener.onSubjectResult(null);
                        }
                    }
                    if (listNianji != null && listNianji.size() !=0){
                        mStrNianJi = listNianji.get(0).get("NAME");
                    }else {
                        mStrNianJi = "";
                    }
                    if (iCategoryListener != null) {
                        // The callback receives NianJiNameList, the list initgrad fills, not
                        // NianJiNameListFirst.
                        iCategoryListener.onGradeResult(NianJiNameList);
                    }
                    // Also stores NianJiNameList, so this key shares the list that initgrad
                    // writes.
                    mapNianji.put(i, NianJiNameList);
                    LogUtils.d("xueduanming_nianji", String.valueOf(NianJiNameList));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                Log.d("id是222",xueduan_id);
                map.put("ID", xueduan_id);
                return map;
            }
        };
        SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(stringRequest);
    }
    //第一次获得科目名字
    private void initsubjectFirst(final String nijiId) {
        // Startup subject request from initgradFirst: it refills listKemu and KeMuNameFirst and
        // sets mStrKeMu, but neither mStrKeMuId nor sort_text.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,Firstpage.IMAGE_URL + "/manage.php/rpc/get_category_to_attribute_up", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    listKemu.clear();
                    KeMuNameFirst.clear();
                    JSONArray jsonArray = new JSONArray(s);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<Object, String> map = new HashMap<>();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        map.put("ID", jsonObject.getString("ID"));
                        map.put("NAME", jsonObject.getString("NAME"));
                        listKemu.add(map);
                        KeMuNameFirst.add(jsonObject.getString("NAME"));
                    }
                    LogUtils.d("嘿嘿", String.valueOf(subjectList));
                    if (listKemu != null && listKemu.size() != 0) {
                        mStrKeMu = listKemu.get(0).get("NAME");
                    }else {
                        mStrKeMu = "";
                    }
                    if (iCategorySubjectListener != null) {
                        // The callback receives KeMuName, the list initsubject fills, not
                        // KeMuNameFirst.
                        iCategorySubjectListener.onSubjectResult(KeMuName);
                        LogUtils.d("huidiaokemu","回调科目方法："+String.valueOf(KeMuName));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                Log.d("dordidKEmu",nijiId);
                params.put("ID",nijiId);
                return params;
            }
        };
        SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(stringRequest);
    }

}
