/*
 * Shows a single announcement: its title, its paragraph text and one image, all taken from the
 * first entry of the list that Firstpage.getGongGaoContent() returns. The entry's HTML body is
 * parsed with Jsoup, the texts of its <p> elements are joined into the content view, and the image
 * is loaded by Picasso at screen width.
 */
package com.galdazo.myapplication.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.Utils.MzxActivityCollector;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/***
 * 公告内容
 */
public class ActivityNewsContent extends Activity {
    private TextView mGongGaoTitle, mGongGaoContent;
    private ImageView mContentImg;
    /**
     * Read once, when the activity object is built. Only index 0 is ever used; while the list is
     * still empty the screen stays blank.
     */
    private List<Map<String, Object>> list = Firstpage.getGongGaoContent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_activity_news_content);
        MzxActivityCollector.addActivity(ActivityNewsContent.this);

        mGongGaoTitle = (TextView) findViewById(R.id.tv_gonggao_title);
        mGongGaoContent = (TextView) findViewById(R.id.tv_gonggao_content);

        mContentImg = (ImageView) findViewById(R.id.iv_gonggao_img);
        if (list.isEmpty()) return;

        mGongGaoTitle.setText(list.get(0).get("news_titile").toString());

        //获取内容
        Document doc = Jsoup.parse(list.get(0).get("news_content").toString());
        //获取新闻信息内容
        Elements contentElements = doc.getElementsByTag("p");
        StringBuilder sbContent = new StringBuilder();
        for (Element e : contentElements) {

            System.out.println("获取到的新闻信息" + e.text());
            // Each paragraph's text becomes one line; for paragraphs "A" and "B" the view shows
            // "A\nB\n".
            sbContent.append(e.text()).append("\n");

            System.out.println("s十分大方" + doc.getElementsByTag("img"));
            System.out.println("获取到的图片路径" + doc.getElementsByTag("img").attr("src"));

        }
        System.out.println("获取到的新闻信息22222222222" + sbContent.toString());
        mGongGaoContent.setText(sbContent.toString());
        // Jsoup's Elements.attr returns the src of the first <img> that has one. That value is
        // prefixed with Firstpage.IMAGE_URL to form the image URL.
        String imgUrl = Firstpage.IMAGE_URL + doc.getElementsByTag("img").attr("src");

        final WindowManager wm = this.getWindowManager();
        final DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        // The image is scaled and centre-cropped into a 10:8 box that fills the screen width; on a
        // display 1080 pixels wide, for example, it becomes 1080 by 864.
        Picasso.with(getApplicationContext()).load(imgUrl).resize(width, width * 8 / 10).centerCrop().into(mContentImg);
    }
}
