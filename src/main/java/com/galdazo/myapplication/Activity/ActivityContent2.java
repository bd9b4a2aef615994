/*
 * Shows one news article, using the category and news id passed in the intent. On create it asks
 * the server for the article by id with a Volley POST, then fills the title. The article body
 * arrives as HTML, which is reduced to the text of its paragraphs, and the first image in that
 * HTML is loaded full-width above the text. The network callback only writes into views that
 * onCreate has already looked up, so the request must be queued after those lookups.
 */
package com.galdazo.myapplication.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.SingleVolleyRequestQueue;
import com.galdazo.myapplication.Utils.LogUtils;
import com.galdazo.myapplication.Utils.MzxActivityCollector;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/***
 * 新闻内容
 * "category" 为新闻分类（标题栏），"content" 为新闻id
 */
public class ActivityContent2 extends Activity {
    private TextView mCategory, mTitle, mContent;
    private ImageView mContentImg;
    private Button mBack;
    private String newsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content2);
        // Registers this screen with MzxActivityCollector before anything else, as the other
        // screens in this package also do.
        MzxActivityCollector.addActivity(ActivityContent2.this);

        mBack = (Button) findViewById(R.id.btn_back_content2);
        mCategory = (TextView) findViewById(R.id.tv_content2_category);
        mTitle = (TextView) findViewById(R.id.tv_content2_title);
        mContent = (TextView) findViewById(R.id.tv_content2_content);
        mContentImg = (ImageView) findViewById(R.id.iv_content2_img);

        mCategory.setText(getIntent().getStringExtra("category"));
        // Kept in a field because getParams runs later, when Volley builds the request body, not
        // here.
        newsId = getIntent().getStringExtra("content");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Called last, so every view the response listener writes into is already assigned.
        RequestArticle();
    }

    /**
     * 获取新闻内容，返回 {TITLE, ARTICLE(HTML)}
     */
    private void RequestArticle() {
        // Volley delivers this listener on the main thread, so the views are set directly inside
        // it.
        StringRequest request = new StringRequest(Request.Method.POST, Firstpage.IMAGE_URL + "/manage.php/rpc/getnewsARTICLE", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                LogUtils.d("ARTICLE", "新闻内容：" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    mTitle.setText(jsonObject.getString("TITLE"));
                    // ARTICLE is an HTML fragment; Jsoup wraps it in a full document so tags can
                    // be queried by name.
                    Document doc = Jsoup.parse(jsonObject.getString("ARTICLE"));
                    //每个<p>的文字一行
                    StringBuilder sbContent = new StringBuilder();
                    // Only text inside p elements is kept, so text in other tags is dropped. An
                    // article with no p elements leaves the content empty.
                    for (Element e : doc.getElementsByTag("p")) {
                        sbContent.append(e.text()).append("\n");
                    }
                    mContent.setText(sbContent.toString());
                    //第一张图片，相对路径加上服务器地址
                    String src = doc.getElementsByTag("img").attr("src");
                    if (!src.isEmpty()) {
                        // A relative path such as "/upload/a.jpg" becomes the server address plus
                        // that path, while a src beginning with "http" is used unchanged.
                        String imgUrl = src.startsWith("http") ? src : Firstpage.IMAGE_URL + src;
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                        int with = outMetrics.widthPixels;
                        // The image is scaled to the screen width with a height of 80 percent of
                        // it, then centre-cropped. A 1080-pixel-wide screen gives 1080 by
                        // 1080*8/10 = 864.
                        Picasso.with(getApplicationContext()).load(imgUrl).resize(with, with * 8 / 10).centerCrop().into(mContentImg);
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing key ends the parse here. Whatever was set before
                    // the failure, such as the title, stays on screen.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are dropped, so the screen keeps only the category from the intent.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", newsId);
                return params;
            }
        };
        SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(request);
    }
}
