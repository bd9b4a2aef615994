/*
 * Robolectric tests of the 新闻 tab of Firstpage, the two article screens and the VpSimpleFragment
 * news pages, each run against a StubServer that setUp starts and tearDown stops. setUp clears the
 * statics and then seeds Firstpage's category names and ids, so the three pages "通知", "公告" and
 * "家长频道" exist before any screen starts. A test either logs in through AppStart or starts
 * Firstpage directly with startFirstpage. After that, openNewsTab and page reach one category's
 * page, and list and row read its today and history lists. Offline cases clear the active network
 * on the shadow ConnectivityManager before the screen under test is shown.
 */
package com.galdazo.myapplication;

import static com.galdazo.myapplication.TestSupport.texts;
import static com.galdazo.myapplication.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galdazo.myapplication.Activity.ActivityContent2;
import com.galdazo.myapplication.Activity.ActivityNewsContent;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.Fragment.VpSimpleFragment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import stubserver.StubServer;

/** The 新闻 tab and the news articles (issue 8), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {
    /**
     * Expected body of the announcement article; both article tests append it after the title
     * lines they expect.
     */
    private static final String ARTICLE_172 = "寒假自下月十五日起放假，共四周。\n\n请同学们注意假期安全。\n\n";
    private StubServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        // The statics are reset first, because the seeding on the next two lines would otherwise
        // be wiped; names and ids pair by index, e.g. "公告" with "91".
        TestSupport.resetStatics();
        Firstpage.mDatas = Arrays.asList("通知", "公告", "家长频道");
        Firstpage.mId = Arrays.asList("90", "91", "92");
        // Started with port 0; every test reads the real address back through server.url().
        server = StubServer.start(0);
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Volley is stopped before the server goes down.
        TestSupport.stopVolley();
        server.stop();
    }

    /** J1, J9, J10: Firstpage loads categories and announcements; the 新闻 tab lists them; a row opens the article. */
    @Test
    public void newsTabListsCategoriesAndOpensAnArticle() throws Exception {
        // The reference is kept so that the wait below can compare by identity: the list counts as
        // loaded only once Firstpage has replaced this object, even if the new list held equal
        // text.
        final List<String> placeholders = Firstpage.getData();
        final Firstpage first = (Firstpage) AppStart.logIn(AppStart.launch(), server.url(), "student", "student123");
        waitFor("categories, announcements and the article", () -> Firstpage.getData() != placeholders
                && !Firstpage.getGongGao().isEmpty() && !Firstpage.getGongGaoContent().isEmpty());
        // The ids after loading are still the three seeded ones, in the same order.
        assertEquals(Arrays.asList("90", "91", "92"), Firstpage.getmId());
        assertEquals("关于寒假放假的公告", Firstpage.getGongGao().get(0).get("news_name"));
        assertEquals(1, Firstpage.getGongGao().size());

        Fragment news = openNewsTab(first);
        View indicator = news.getView().findViewById(R.id.id_indicator);
        assertEquals("通知\n公告\n家长频道\n", texts(indicator));
        ((ViewGroup) indicator).getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) news.getView().findViewById(R.id.id_vp)).getCurrentItem());
        final View page = page(news, "公告");
        // Category 91 holds one of today's rows and two history rows; the second number line of
        // each row (89, 45, 30) is checked just below.
        waitFor("the 公告 lists", () -> list(page, R.id.today_news).getCount() == 1 && list(page, R.id.history_news).getCount() == 2);
        assertTrue(row(page, R.id.today_news, 0).startsWith("关于寒假放假的公告\n89\n"));
        assertTrue(row(page, R.id.history_news, 0).startsWith("食堂菜单调整公告\n45\n"));
        assertTrue(row(page, R.id.history_news, 1).startsWith("图书馆开放时间公告\n30\n"));

        ListView today = list(page, R.id.today_news);
        TestSupport.tap(today, 0);
        final ActivityContent2 article = TestSupport.follow(first, ActivityContent2.class);
        waitFor("the article", () -> ((TextView) article.findViewById(R.id.tv_content2_title)).length() > 0);
        // Removing the back button's "返回" line leaves the category, the title and the body, in
        // that order.
        assertEquals("公告\n关于寒假放假的公告\n" + ARTICLE_172, texts(article.getWindow().getDecorView()).replace("返回\n", ""));
        waitForImage(article.findViewById(R.id.iv_content2_img));
        // The row showed 89 before the tap, and the server now reports "90", so opening the
        // article raised that count by one: 89 + 1 = 90.
        assertEquals("90", new JSONArray(call("gettodaynews", "id=91")).getJSONObject(0).getString("PAGE_VIEW"));
    }

    /** J20: ActivityNewsContent shows the article Firstpage loads; before it is loaded the screen stays blank. */
    @Test
    public void newsContentShowsTheArticleFirstpageLoads() {
        // Built right after resetStatics with no login, so Firstpage has loaded no article yet and
        // every text view is empty.
        ActivityNewsContent blank = Robolectric.buildActivity(ActivityNewsContent.class).setup().get();
        assertEquals("", texts(blank.getWindow().getDecorView()));

        AppStart.logIn(AppStart.launch(), server.url(), "student", "student123");
        waitFor("the article", () -> !Firstpage.getGongGaoContent().isEmpty());
        // A second instance, built after the article has arrived, shows the title and body that
        // Firstpage holds.
        final ActivityNewsContent shown = Robolectric.buildActivity(ActivityNewsContent.class).setup().get();
        assertEquals("关于寒假放假的公告\n" + ARTICLE_172, texts(shown.getWindow().getDecorView()));
        waitForImage(shown.findViewById(R.id.iv_gonggao_img));
    }

    /** A history row opens its own article; the tab shown again without network shows the no-network view. */
    @Test
    public void historyRowsAndNoNetwork() {
        final Firstpage first = startFirstpage().get();
        final View notices = page(openNewsTab(first), "通知");
        waitFor("the 通知 lists", () -> list(notices, R.id.history_news).getCount() == 1);
        // The 通知 page has one history row, so the no-data view must not be visible.
        assertNotEquals(View.VISIBLE, notices.findViewById(R.id.rl_no_data).getVisibility());
        ListView history = list(notices, R.id.history_news);
        TestSupport.tap(history, 0);
        Intent intent = shadowOf(first).getNextStartedActivity();
        // The extras carry the category title and the article id "171" of the tapped history row.
        assertEquals("通知", intent.getStringExtra("category"));
        assertEquals("171", intent.getStringExtra("content"));

        // With the network gone, switching to "我" and back shows the 新闻 tab again; the indicator
        // still lists the seeded categories while the page shows only the no-network message.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((TabHost) first.findViewById(android.R.id.tabhost)).setCurrentTabByTag("我");
        waitFor("the 我 tab", () -> first.getSupportFragmentManager().findFragmentByTag("我") != null);
        Fragment news = openNewsTab(first);
        assertEquals("通知\n公告\n家长频道\n", texts(news.getView().findViewById(R.id.id_indicator)));
        View offline = page(news, "通知");
        assertEquals(View.VISIBLE, offline.findViewById(R.id.rl_net_work).getVisibility());
        assertEquals("没有网络，请检查设置。\n", texts(offline));
    }

    /** A news page of the stand-in server's category, shown on its own in a plain activity. */
    private Fragment shownAlone(String name, String id) {
        // The page is given the server's address through the static Firstpage.IMAGE_URL before it
        // is created.
        Firstpage.IMAGE_URL = server.url();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = VpSimpleFragment.newInstance(name, id);
        // commitNow adds the page at once, so the caller can read getView() as soon as this
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    /** A page whose category has no news shows the no-data view. */
    @Test
    public void categoryWithoutNewsShowsNoData() {
        // The server has no news for category "99", so both lists stay empty and the no-data view
        // appears.
        final View view = shownAlone("其他", "99").getView();
        waitFor("the no-data view", () -> view.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE);
        assertEquals(0, list(view, R.id.today_news).getCount() + list(view, R.id.history_news).getCount());
    }

    /** A page left before its news arrive does not use the gone activity. */
    @Test
    public void pageLeftBeforeItsNewsArrive() {
        Fragment page = shownAlone("公告", "91");
        // The page is removed before its answers come back; once Volley is idle, the page has no
        // activity, and the test passes only if the late answers did not throw.
        page.getFragmentManager().beginTransaction().remove(page).commitNow();
        waitFor("the answers", TestSupport::volleyIdle);
        assertNull(page.getActivity());
    }

    /** News that cannot be fetched stop the progress bar and say so. */
    @Test
    public void newsThatFailStopTheProgressAndToast() {
        // The server is stopped before the page asks, so the request fails.
        server.stop();
        final View view = shownAlone("公告", "91").getView();
        waitFor("the progress to stop", () -> view.findViewById(R.id.progressBar2).getVisibility() != View.VISIBLE);
        assertEquals("连接服务器失败", TestSupport.lastToast());
    }

    /** Firstpage re-created (rotation) keeps the login and does not repeat the announcements; leaving it clears the login. */
    @Test
    public void firstpageRecreationKeepsLoginAndAnnouncements() {
        ActivityController<Firstpage> controller = startFirstpage();
        waitFor("the announcements", () -> Firstpage.getGongGao().size() == 1 && Firstpage.getGongGaoContent().size() == 1);
        final Object announcement = Firstpage.getGongGao().get(0), article = Firstpage.getGongGaoContent().get(0);
        // Dispatcher count before recreation; recreating Firstpage must not add to it.
        int before = TestSupport.dispatchers();
        controller.recreate();
        // Both lists hold new objects after recreation, yet each still has exactly one entry, so
        // the reload replaced the announcements instead of appending to them.
        waitFor("both answers again", () -> Firstpage.getGongGao().get(0) != announcement && Firstpage.getGongGaoContent().get(0) != article);
        assertTrue(TestSupport.dispatchers() <= before);
        assertEquals(1, Firstpage.getGongGao().size());
        assertEquals(1, Firstpage.getGongGaoContent().size());
        // The user id "3" set by startFirstpage survives recreation; finishing and destroying the
        // activity clears it to "".
        assertEquals("3", Const.getUseId(ctx));
        controller.get().finish();
        controller.pause().stop().destroy();
        assertEquals("", Const.getUseId(ctx));
    }

    /** Firstpage without network: a toast, and the news pages show the no-network view. */
    @Test
    public void firstpageOfflineToasts() {
        // The network is cleared before the activity starts, so onCreate already runs offline and
        // raises the toast.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Firstpage first = startFirstpage().get();
        assertEquals("没有网络，请检查设置。", TestSupport.lastToast());
        View page = page(openNewsTab(first), "公告");
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_net_work).getVisibility());
    }

    /** Picasso hands a finished image over after a delay on the paused clock: move the clock on while waiting. */
    private static void waitForImage(final ImageView view) {
        waitFor("the image", () -> {
            // Each poll moves the paused main clock on by 100 ms, then checks whether Picasso has
            // set a drawable.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return view.getDrawable() != null;
        });
    }

    private ActivityController<Firstpage> startFirstpage() {
        // Server address, image URL and user id are all written before the activity is built,
        // because setup() runs onCreate at once.
        Const.setServerIp(ctx, server.url());
        Firstpage.IMAGE_URL = server.url();
        Const.setUseId(ctx, "3");
        return Robolectric.buildActivity(Firstpage.class, new Intent(ctx, Firstpage.class)).setup();
    }

    /**
     * Selects the 新闻 tab and waits until its fragment exists and has a view, then returns it.
     */
    private static Fragment openNewsTab(final Firstpage first) {
        // Robolectric's TabHost keeps the tab views out of the TabWidget: select the tab as a tap does.
        ((TabHost) first.findViewById(android.R.id.tabhost)).setCurrentTabByTag("新闻");
        waitFor("the 新闻 tab", () -> first.getSupportFragmentManager().findFragmentByTag("新闻") != null
                && first.getSupportFragmentManager().findFragmentByTag("新闻").getView() != null);
        return first.getSupportFragmentManager().findFragmentByTag("新闻");
    }

    /** The view of the news page whose tab title is given. */
    private static View page(Fragment news, String title) {
        // The main looper is idled so that pending page transactions finish; pages without a view
        // yet are skipped, and an AssertionError is thrown when no page matches the "title"
        // argument.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : news.getChildFragmentManager().getFragments()) {
            if (title.equals(f.getArguments().getString("title")) && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + title);
    }

    private static ListView list(View page, int id) {
        return (ListView) page.findViewById(id);
    }

    private static String row(View page, int id, int position) {
        return texts(TestSupport.row(list(page, id), position));
    }

    /** Asks the server directly. */
    private String call(String name, String form) throws Exception {
        // Posts the form body to the rpc name; the "\A" delimiter makes Scanner return the whole
        // reply as one token.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/manage.php/rpc/" + name).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
