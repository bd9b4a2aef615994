/*
 * Tests the category course lists, ActivityPublicCourseTest and
 * ActivityPublicCourseTestJupFromSearch, against a StubServer started fresh for each test. Screens
 * are reached either through Firstpage's icons after a real login, or directly through open(),
 * which stores the server address and user id "3" and then starts the screen with string extras.
 * Each test drives the lists the way a user would: tapping rows, opening the category menu or
 * picker, opening the sort panel, and making drags that page or refresh. The screens load by
 * network, so each check polls through TestSupport.waitFor until rows, toasts or visibility
 * settle. A tapped row is confirmed by the started Videostudy Intent together with the server's
 * footprints for user 3.
 */
package com.galdazo.myapplication.Activity;

import static com.galdazo.myapplication.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdazo.myapplication.AppStart;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.TestSupport;
import com.galdazo.myapplication.Videostudy;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The course lists by category (ActivityPublicCourseTest, its category picker, ActivityPublicCourseTestJupFromSearch) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PublicCourseTest {
    /**
     * A new server is started for each test, so paging and sort results start from the same data.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        // Volley is stopped together with the server so no list request carries into the next
        // test.
        TestSupport.stopVolley();
        server.stop();
    }

    @Test
    public void studyTabSearchIconListsPublicCoursesPagesToTheEndAndOpensTheTappedVideo() {
        Activity first = AppStart.logIn(AppStart.launch(), server.url(), "student", "student123");
        first.findViewById(R.id.ib_search_class).performClick();
        ActivityPublicCourseTest t = TestSupport.follow(first, ActivityPublicCourseTest.class);
        ListView list = t.findViewById(R.id.list_public_test);
        assertEquals("**课", text(t, R.id.tv_category_title));
        // The first page of ActivityPublicCourseTest holds 12 rows.
        expectCount(list, 12);
        // public courses only (字母歌 is a 微课, 两位数乘一位数 a 精品课)
        assertEquals(Arrays.asList("识字一", "10以内的加法", "古诗两首", "Colors"), rows(list, R.id.course_name).subList(0, 4));
        scrollToEnd(list);
        // A second page of only 3 rows brings the total to 15, fewer than a full page.
        expectCount(list, 15);
        assertEquals(Arrays.asList("数列", "赤壁赋", "Unit 2 Poems"), rows(list, R.id.course_name).subList(12, 15));
        scrollToEnd(list);
        // A third drag at the end adds nothing; null waits for the footer that says there is no
        // more.
        first(list, null);
        assertEquals(15, rows(list, R.id.course_name).size());
        // List position 0 is the header, so position 14 is row index 13 of rows(), 赤壁赋. Index 12
        // is 数列 and 14 is Unit 2 Poems.
        tap(list, 14);
        expectVideo(t, server, "赤壁赋");
    }

    @Test
    public void liveTabAddIconOpensTheSameList() {
        Activity first = AppStart.logIn(AppStart.launch(), server.url(), "student", "student123");
        // the tab bar (Robolectric keeps the tabs in a shadow: chosen as the indicator's click does)
        ((FragmentTabHost) first.findViewById(android.R.id.tabhost)).setCurrentTabByTag("直播");
        // Idling runs the tab switch's fragment transaction so the 直播 tab's add icon exists.
        shadowOf(Looper.getMainLooper()).idle();
        first.findViewById(R.id.iv_add_live).performClick();
        ActivityPublicCourseTest t = TestSupport.follow(first, ActivityPublicCourseTest.class);
        assertEquals("**课", text(t, R.id.tv_category_title));
        expectCount((ListView) t.findViewById(R.id.list_public_test), 12);
    }

    @Test
    public void categoryMenuFiltersByStageGradeSubjectAndAll() {
        // The extras are key and value pairs. ISNICE "3" is the all-courses list that the title
        // 全部课程 heads.
        Activity t = open(server, ActivityPublicCourseTest.class, Const.VIDEOTITLE, "全部课程", Const.ISNICE, "3");
        ListView list = t.findViewById(R.id.list_public_test);
        assertEquals("全部课程", text(t, R.id.tv_category_title));
        expectCount(list, 12);
        // stage 初中, grade 初二, subject 物理: "22.4"
        menu(t, 2, 2, 4);
        // A full three-level pick leaves exactly one course.
        expect(list, R.id.course_name, "声现象");
        // After the pick, both the menu and its dim background are INVISIBLE.
        assertEquals(View.INVISIBLE, t.findViewById(R.id.ll_lv_sp).getVisibility());
        assertEquals(View.INVISIBLE, t.findViewById(R.id.beijing_one).getVisibility());
        // the whole stage 初中 (level-two 全部)
        menu(t, 2, 0);
        expect(list, R.id.course_name, "春", "有理数", "Unit 1 My name's Gina", "声现象", "勾股定理", "桃花源记",
                "Unit 3 I'm more outgoing", "一元一次方程");
        // the whole grade 初二 (level-three 全部)
        menu(t, 2, 2, 0);
        expect(list, R.id.course_name, "声现象", "勾股定理", "桃花源记", "Unit 3 I'm more outgoing");
        // everything (level-one 全部), paged again from 12
        menu(t, 0);
        // Going back to everything starts paging again from 12 rows and reaches 21 after one drag.
        expectCount(list, 12);
        scrollToEnd(list);
        expectCount(list, 21);
        // the dim background, Back and the back button close the open menu (and it opens again), then the back button closes the screen
        View menu = t.findViewById(R.id.ll_lv_sp);
        t.findViewById(R.id.ll_select_subject).performClick();
        // Tapping the dim background closes the open menu.
        t.findViewById(R.id.beijing_one).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, menu.getVisibility());
        t.findViewById(R.id.ll_select_subject).performClick();
        // Back closes the menu, not the screen.
        t.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, menu.getVisibility());
        t.findViewById(R.id.ll_select_subject).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The first tap on the back button only closes the open menu, so the screen is not
        // finishing.
        t.findViewById(R.id.btn_back).performClick();
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertFalse(t.isFinishing());
        // With the menu closed, the back button finishes the screen.
        t.findViewById(R.id.btn_back).performClick();
        assertTrue(t.isFinishing());
    }

    @Test
    public void emptyResultIsShownAsSuchAndTheNextFilterShowsTheListAgain() {
        // ISNICE "1" gives a list whose first load has 6 rows.
        Activity t = open(server, ActivityPublicCourseTest.class, Const.VIDEOTITLE, "精品课", Const.ISNICE, "1");
        final ListView list = t.findViewById(R.id.list_public_test);
        expectCount(list, 6);
        // 精品课 of 小学 一年级: none
        menu(t, 1, 1, 0);
        final View none = t.findViewById(R.id.rl_no_video);
        TestSupport.waitFor("the empty result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An empty result hides the list and shows the no-video view, both at once.
                return none.getVisibility() == View.VISIBLE && list.getVisibility() != View.VISIBLE;
            }
        });
        // Picking another stage brings the list back and hides the empty view again.
        menu(t, 3, 0);
        expect(list, R.id.course_name, "集合", "沁园春·长沙", "电场");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, none.getVisibility());
    }

    @Test
    public void sortMenuReordersAndAfterARefreshARowOpensTheVideoItShows() {
        Activity t = open(server, ActivityPublicCourseTest.class, Const.VIDEOTITLE, "全部课程", Const.ISNICE, "3");
        ListView list = t.findViewById(R.id.list_public_test);
        expectCount(list, 12);
        t.findViewById(R.id.rl_sum_sort_public).performClick();
        assertEquals(View.VISIBLE, t.findViewById(R.id.rl_sum_sort_2).getVisibility());
        ListView sorts = t.findViewById(R.id.gridView);
        // The sort panel is a ListView whose four rows carry textView_sort.
        assertEquals(Arrays.asList("综合排序", "更新最快", "评分最高", "人气最高"), rows(sorts, R.id.textView_sort));
        tap(sorts, 3);
        // Picking a sort closes the panel, and the list reloads in the new order, checked by its
        // first row.
        assertEquals(View.INVISIBLE, t.findViewById(R.id.rl_sum_sort_2).getVisibility());
        first(list, "集合");
        assertEquals(Arrays.asList("集合", "有理数", "电场"), rows(list, R.id.course_name).subList(0, 3));
        menu(t, 0);
        // The category pick shows the default order again, with 识字一 first.
        first(list, "识字一");
        pull(list);
        // The refresh after that pick puts 集合 first again, so the refresh reloads with the sort
        // picked earlier. It is back to one page of 12.
        first(list, "集合");
        expectCount(list, 12);
        // Position 1 is the first row after the header, so the expected video is rows() index 0.
        tap(list, 1);
        expectVideo(t, server, rows(list, R.id.course_name).get(0));
    }

    @Test
    public void categoryPickerOpensTheListOfThePickedCategory() {
        // ISNICE "0" is the list whose title is 公开课.
        Activity t = open(server, ActivityPublicCourseTest.class, Const.VIDEOTITLE, "公开课", Const.ISNICE, "0");
        expectCount((ListView) t.findViewById(R.id.list_public_test), 12);
        pick(t, "初中");
        Intent intent = shadowOf(t).peekNextStartedActivity();
        assertEquals("公开课", intent.getStringExtra(Const.VIDEOTITLE));
        assertEquals("0", intent.getStringExtra(Const.ISNICE));
        // The picked 初中 tag is passed on as searchId "2", along with the same title and ISNICE.
        assertEquals("2", intent.getStringExtra("searchId"));
        Activity j = TestSupport.follow(t, ActivityPublicCourseTestJupFromSearch.class);
        assertEquals("公开课", text(j, R.id.tv_category_title));
        ListView list = j.findViewById(R.id.list_public_test);
        expect(list, R.id.course_name, "春", "Unit 1 My name's Gina", "声现象", "勾股定理", "Unit 3 I'm more outgoing");
        // Position 3 is rows() index 2, 声现象, because the header takes position 0.
        tap(list, 3);
        expectVideo(j, server, "声现象");
        // its own picker: 小学
        pick(j, "小学");
        // The picker on the JupFromSearch screen starts another JupFromSearch screen, not the
        // first list screen.
        Activity j2 = TestSupport.follow(j, ActivityPublicCourseTestJupFromSearch.class);
        expect((ListView) j2.findViewById(R.id.list_public_test), R.id.course_name, "识字一", "10以内的加法", "古诗两首", "Colors");
        j2.findViewById(R.id.btn_back).performClick();
        assertTrue(j2.isFinishing());
    }

    @Test
    public void pickedCategoryListPagesRefreshesAndSorts() {
        Activity j = open(server, ActivityPublicCourseTestJupFromSearch.class,
                Const.VIDEOTITLE, "全部课程", Const.ISNICE, "3", "searchId", "-1");
        ListView list = j.findViewById(R.id.list_public_test);
        // Pages on this screen hold 9 rows, not 12.
        expectCount(list, 9);
        scrollToEnd(list);
        expectCount(list, 18);
        // Index 8 is the last row of the first page and index 9 the first of the second, so this
        // checks the page seam.
        assertEquals("Unit 1 My name's Gina", rows(list, R.id.course_name).get(8));
        assertEquals("声现象", rows(list, R.id.course_name).get(9));
        scrollToEnd(list);
        // The third page has only 7 rows, 18 + 7 = 25, so the next drag brings the no-more footer.
        expectCount(list, 25);
        scrollToEnd(list);
        first(list, null);
        pull(list);
        // A pull refresh drops the extra pages and reloads only the first 9 rows.
        expectCount(list, 9);
        scrollToEnd(list);
        expectCount(list, 18);
        j.findViewById(R.id.rl_sum_sort_public).performClick();
        tap((ListView) j.findViewById(R.id.gridView), 2);
        first(list, "两位数乘一位数");
        // A sort also restarts from one page of 9 rows.
        expectCount(list, 9);
        assertEquals(Arrays.asList("两位数乘一位数", "集合", "电场", "有理数"), rows(list, R.id.course_name).subList(0, 4));
        scrollToEnd(list);
        expectCount(list, 18);
        // Position 18 is rows() index 17, the last of the 18 loaded rows, because of the header.
        tap(list, 18);
        expectVideo(j, server, rows(list, R.id.course_name).get(17));
        j.findViewById(R.id.rl_sum_sort_public).performClick();
        assertEquals("one tap after a pick opens the sort panel again", View.VISIBLE, j.findViewById(R.id.rl_sum_sort_2).getVisibility());
    }

    @Test
    public void tapsPagesMenusRefreshesAndSortsStartNoRequestQueueOfTheirOwn() {
        Activity t = open(server, ActivityPublicCourseTest.class, Const.VIDEOTITLE, "公开课", Const.ISNICE, "0");
        ListView list = t.findViewById(R.id.list_public_test);
        expectCount(list, 12);
        // This counts request dispatcher threads. The checks use <= so that actions adding no
        // queue pass even if a thread ends meanwhile.
        int before = TestSupport.dispatchers();
        tap(list, 1);
        expectVideo(t, server, "识字一");
        scrollToEnd(list);
        expectCount(list, 15);
        menu(t, 2, 2);
        assertTrue(TestSupport.dispatchers() <= before);
        // The same check is run again on the JupFromSearch screen with searchId "2", whose list
        // has 5 rows.
        Activity j = open(server, ActivityPublicCourseTestJupFromSearch.class, Const.VIDEOTITLE, "公开课", Const.ISNICE, "0", "searchId", "2");
        list = j.findViewById(R.id.list_public_test);
        expectCount(list, 5);
        before = TestSupport.dispatchers();
        tap(list, 1);
        // not expectVideo: the server's times have whole seconds, so 春 may tie with 识字一 in the footprints
        TestSupport.waitFor("Videostudy", () -> shadowOf(j).peekNextStartedActivity() != null);
        pull(list);
        TestSupport.waitFor("the refresh", TestSupport::volleyIdle);
        scrollToEnd(list);
        first(list, null);
        j.findViewById(R.id.rl_sum_sort_public).performClick();
        tap((ListView) j.findViewById(R.id.gridView), 3);
        first(list, "勾股定理");
        assertTrue(TestSupport.dispatchers() <= before);
    }

    @Test
    public void aFailedListRequestEndsTheRefreshAndTheLoadWithAMessage() {
        ListView t = open(server, ActivityPublicCourseTest.class, Const.VIDEOTITLE, "公开课", Const.ISNICE, "0").findViewById(R.id.list_public_test);
        expectCount(t, 12);
        ListView j = open(server, ActivityPublicCourseTestJupFromSearch.class, Const.VIDEOTITLE, "全部课程", Const.ISNICE, "3", "searchId", "-1")
                .findViewById(R.id.list_public_test);
        expectCount(j, 9);
        // With the server stopped, every later refresh or page load fails.
        server.stop();
        for (ListView list : Arrays.asList(t, j)) {
            pull(list);
            // The pending header text must be gone and the failure toast shown, so a failure ends
            // the refresh instead of leaving it spinning.
            failed(list, "正在刷新...");
            scrollToEnd(list);
            // The same holds for a page load at the list's end, with the footer's pending text.
            failed(list, "正在加载...");
        }
    }

    @Test
    public void anUnreadableListReplyEndsTheProgress() throws Exception {
        // The answer is a one-element array with only an id, missing the fields a list row reads.
        HttpServer http = TestSupport.answering("[{\"id\":\"1\"}]");
        try {
            // Firstpage.IMAGE_URL is pointed at this server, so the screens' list requests get
            // that answer.
            Firstpage.IMAGE_URL = "http://127.0.0.1:" + http.getAddress().getPort();
            for (Class<? extends Activity> screen : Arrays.asList(ActivityPublicCourseTest.class, ActivityPublicCourseTestJupFromSearch.class)) {
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(Const.VIDEOTITLE, "公开课")
                        .putExtra(Const.ISNICE, "0").putExtra("searchId", "-1");
                final View progress = Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.progressBar);
                TestSupport.waitFor("the progress to end", new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return progress.getVisibility() != View.VISIBLE;
                    }
                });
            }
        } finally {
            // The server is stopped even when a wait fails, so its port and thread don't outlive
            // the test.
            http.stop(0);
        }
    }

    @Test
    public void pickedCategoryListOpenedOfflineTellsSo() {
        Context ctx = RuntimeEnvironment.getApplication();
        // A null active network makes the device read as offline.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity j = open(server, ActivityPublicCourseTestJupFromSearch.class, Const.VIDEOTITLE, "公开课", Const.ISNICE, "0", "searchId", "2");
        // Opened offline, the JupFromSearch screen shows its no-network view.
        assertEquals(View.VISIBLE, j.findViewById(R.id.rl_net_work).getVisibility());
    }

    @Test
    public void aTappedRowOpensTheVideoWithItsOwnTeacher() {
        Activity t = open(server, ActivityPublicCourseTest.class, Const.VIDEOTITLE, "公开课", Const.ISNICE, "0");
        expectCount((ListView) t.findViewById(R.id.list_public_test), 12);
        Activity j = open(server, ActivityPublicCourseTestJupFromSearch.class, Const.VIDEOTITLE, "公开课", Const.ISNICE, "0", "searchId", "2");
        expectCount((ListView) j.findViewById(R.id.list_public_test), 5);
        // 春 is 王校长's; the last row loaded is 李老师's
        for (Activity a : Arrays.asList(t, j)) {
            ListView list = a.findViewById(R.id.list_public_test);
            // The row is found by name through TestSupport.position, because 春 is at different
            // positions in the two lists.
            tap(list, TestSupport.position(list, "春"));
            Intent intent = expectVideo(a, server, "春");
            assertEquals("王校长", intent.getStringExtra(ActivityPublicCourseTest.TEACHER_NAME));
            // The teacher icon extra is the server address followed by the image path, so it
            // follows whatever port the server got.
            assertEquals(server.url() + "/images/avatar_admin.png", intent.getStringExtra(ActivityPublicCourseTest.TEACHER_ICON));
        }
    }

    @Test
    public void aSortOfThePickedCategoryListKeepsTheCategory() {
        Activity j = open(server, ActivityPublicCourseTestJupFromSearch.class, Const.VIDEOTITLE, "公开课", Const.ISNICE, "0", "searchId", "2");
        ListView list = j.findViewById(R.id.list_public_test);
        expect(list, R.id.course_name, "春", "Unit 1 My name's Gina", "声现象", "勾股定理", "Unit 3 I'm more outgoing");
        j.findViewById(R.id.rl_sum_sort_public).performClick();
        tap((ListView) j.findViewById(R.id.gridView), 3);
        // Sorting keeps the searchId "2" category: the same five courses come back, only in
        // another order.
        expect(list, R.id.course_name, "勾股定理", "春", "声现象", "Unit 3 I'm more outgoing", "Unit 1 My name's Gina");
    }

    // ---------------------------------------------------------------- helpers, also used by SearchTest

    /** Starts a screen with the Intent its caller builds, after setting up what Login sets (student 张小明, id 3). */
    static Activity open(StubServer server, Class<? extends Activity> screen, String... extras) {
        // These are the values Login would store, so each screen reads user id "3" and this
        // server's address.
        Context ctx = RuntimeEnvironment.getApplication();
        Const.setServerIp(ctx, server.url());
        Const.setUseId(ctx, "3");
        Firstpage.IMAGE_URL = server.url();
        Intent intent = new Intent(ctx, screen);
        // Extras alternate key and value. An odd count makes extras[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of view textId in every row of the list, as the adapter draws them (header and footer have none). */
    static List<String> rows(ListView list, int textId) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // A null adapter yields an empty list. Because header and footer rows are skipped, an
        // index here is the list position minus one where a header exists.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // TestSupport.row is given the adapter position i, so each row is read as the adapter
            // draws it.
            TextView v = TestSupport.row(list, i).findViewById(textId);
            if (v != null) {
                out.add(v.getText().toString());
            }
        }
        return out;
    }

    static void expect(final ListView list, final int textId, String... expected) {
        final List<String> want = Arrays.asList(expected);
        try {
            TestSupport.waitFor("rows " + want, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The order matters as well as the names, since List.equals compares element
                    // by element.
                    return rows(list, textId).equals(want);
                }
            });
        } catch (AssertionError e) {
            // If waitFor gives up with an AssertionError, the comparison is repeated with
            // assertEquals, so the failure shows the expected and actual rows.
            assertEquals(want, rows(list, textId));
        }
    }

    private static void expectCount(final ListView list, final int n) {
        try {
            TestSupport.waitFor(n + " rows", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return rows(list, R.id.course_name).size() == n;
                }
            });
        } catch (AssertionError e) {
            // As in expect, the count is asserted again after a timeout, so the report shows the
            // actual size.
            assertEquals(n, rows(list, R.id.course_name).size());
        }
    }

    /** Waits until the first row shows the course, or (null) until the footer tells there is no more. */
    private static void first(final ListView list, final String name) {
        TestSupport.waitFor(name == null ? "no more" : name + " first", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> r = rows(list, R.id.course_name);
                // TestSupport.texts ends each text with a newline, so the no-more footer must be
                // the last text in the list. A non-null name needs at least one row.
                return name == null ? TestSupport.texts(list).endsWith("没有更多数据了\n") : !r.isEmpty() && r.get(0).equals(name);
            }
        });
    }

    /** Opens the category menu and taps the given row of each level, each level waiting for its rows. */
    private static void menu(Activity t, int... rows) {
        t.findViewById(R.id.ll_select_subject).performClick();
        // The three menu levels in order. More than three rows would run past this array.
        int[] levels = {R.id.lv_menu, R.id.lv_subject, R.id.lv_subject2};
        for (int i = 0; i < rows.length; i++) {
            final ListView level = t.findViewById(levels[i]);
            final int row = rows[i];
            TestSupport.waitFor("menu level " + (i + 1), new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // A level counts only once it is on screen and has more rows than the index to
                    // be tapped.
                    return level.isShown() && rows(level, R.id.tv_data_adapter_name).size() > row;
                }
            });
            // Every level starts with 全部, so row 0 at any level picks the whole of the level
            // above.
            assertEquals("全部", rows(level, R.id.tv_data_adapter_name).get(0));
            tap(level, row);
            // The last level tapped opens nothing further, so there is nothing more to wait for.
            if (i + 1 < rows.length) {
                // names may show from the cache before the ids arrive; a tap then does nothing, and the user taps again
                final View next = t.findViewById(levels[i + 1]);
                TestSupport.waitFor("menu level " + (i + 2), new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        if (!next.isShown()) {
                            tap(level, row);
                        }
                        return next.isShown();
                    }
                });
            }
        }
    }

    /** Opens the category picker and taps the named category. */
    private static void pick(final Activity a, String name) {
        a.findViewById(R.id.ll_select_subject).performClick();
        final ViewGroup panel = a.findViewById(R.id.fl_subject_fragment);
        TestSupport.waitFor("the category picker", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The picker counts as ready only when it shows exactly these four tags in this
                // order.
                return TestSupport.texts(panel).equals("全部\n小学\n初中\n高中\n");
            }
        });
        ViewGroup tags = panel.findViewById(R.id.flowlayout_select_subject);
        // Every tag with a matching name is clicked, not only the first.
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (((TextView) tags.getChildAt(i)).getText().toString().equals(name)) {
                tags.getChildAt(i).performClick();
            }
        }
    }

    private static void scrollToEnd(ListView list) {
        // The drag starts 5 px above the list's bottom and moves 4000 px up, far enough to reach
        // the end.
        drag(list, list.getHeight() - 5, -4000);
    }

    private static void pull(ListView list) {
        // The drag starts 5 px below the top and moves 8000 px down, past the refresh threshold.
        drag(list, 5, 8000);
    }

    /** A finger drag over the list, then the wait before the screens load more. */
    private static void drag(ListView list, float fromY, float by) {
        // Idling first lets pending layout settle, so the width and height read for the touch
        // points are current.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 40; i++) {
            // There are 40 moves, 100 ms apart by event time, each adding by/40. For example, by =
            // -4000 moves 100 px per step, and step 40 reaches fromY - 4000.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, fromY + by * i / 40, 0));
            // Idling after each move lets the list scroll and its header or footer react before
            // the next event.
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, fromY + by, 0));
        // idleFor advances the main looper's clock by 1000 ms and runs what comes due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Videostudy opens with the video's id and path, and the server keeps the view: the student's footprints start with it. */
    static Intent expectVideo(final Activity from, final StubServer server, final String name) {
        TestSupport.waitFor("Videostudy", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The footprints check needs the server's myvideo list for user 3 to have the
                // named course as its first entry, which shows the view was recorded.
                return shadowOf(from).peekNextStartedActivity() != null
                        && new JSONArray(post(server, "myvideo", "userid=3")).getJSONObject(0).getString("videoname").equals(name);
            }
        });
        // getNextStartedActivity takes the Intent off the queue, so a later check sees only newer
        // starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Videostudy.class.getName(), intent.getComponent().getClassName());
        // The path must be under the server's /media/ directory, and the video id must be all
        // digits.
        assertTrue(intent.getStringExtra("path").startsWith(server.url() + "/media/"));
        assertTrue(intent.getStringExtra(Const.VIDEOID).matches("\\d+"));
        return intent;
    }

    /** Waits for the failure message, with the list no longer in the given pending state. */
    private static void failed(final ListView list, final String pending) {
        TestSupport.waitFor("the failure message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait needs both the failure toast and the pending text gone from the list.
                return "连接服务器失败".equals(TestSupport.lastToast()) && !TestSupport.texts(list).contains(pending);
            }
        });
        // Toasts are reset so the next call cannot match this one's toast.
        ShadowToast.reset();
    }

    /**
     * This is the same POST as AccountJobsTest.rpc, but failures are thrown to the caller, which
     * lets waitFor's callable declare them.
     */
    static String post(StubServer server, String name, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/manage.php/rpc/" + name).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // try-with-resources closes the Scanner, and with it the response stream, once the whole
        // body has been read.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
