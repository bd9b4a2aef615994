/*
 * Robolectric tests of the 学习 tab: Firstpage's study list, the Videostudy screen a row opens, the
 * SearchCategory and ClassListByGrade category screens, and SearchClass. Each test starts a
 * StubServer; most log in through AppStart, others write the server address, image URL and user id
 * "3" and build a screen directly. The lists carry a refresh header row and a load-more footer
 * row, so a list of n data rows counts n + 2, and data row k sits at position k. pullDown,
 * scrollToEnd and loadMore drive refresh and paging, and footer and headerAtRest read the header
 * and footer text. Failure cases stop the server, or serve a fixed body and point screens at it.
 */
package com.galdazo.myapplication;

import static com.galdazo.myapplication.TestSupport.follow;
import static com.galdazo.myapplication.TestSupport.texts;
import static com.galdazo.myapplication.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdazo.myapplication.Activity.ClassListByGrade;
import com.galdazo.myapplication.Activity.SearchCategory;
import com.galdazo.myapplication.Activity.SearchClass;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.View.MZXRefreshListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;

import cn.com.video.venvy.param.JjVideoView;
import stubserver.StubServer;

/** The 学习 tab's jobs: the study list, opening a video, the category screens and the search. */
@RunWith(RobolectricTestRunner.class)
public class StudyTabTest {
    /**
     * Reassigned in one test, which restarts the server on the port it had.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        TestSupport.stopVolley();
        server.stop();
    }

    @Test
    public void tappingStudyRowsStartsNoNewRequestQueue() throws Exception {
        final Activity first = AppStart.logIn(AppStart.launch(), server.url(), "student", "student123");
        ListView list = (ListView) first.findViewById(R.id.class_list);
        // Dispatcher count before the taps; neither tap may start a new request queue.
        int before = TestSupport.dispatchers();
        for (int i = 1; i <= 2; i++) {
            TestSupport.tap(list, i);
            waitFor("the video opened and its view recorded", new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(first).peekNextStartedActivity() != null && TestSupport.volleyIdle();
                }
            });
            // The started activity is consumed, so the next wait only sees the start caused by the
            // next tap.
            shadowOf(first).getNextStartedActivity();
        }
        assertTrue(TestSupport.dispatchers() <= before);
    }

    @Test
    public void aVideoPathAnsweredAfterTheStudyTabIsGoneIsDropped() throws Exception {
        FragmentActivity first = (FragmentActivity) AppStart.logIn(AppStart.launch(), server.url(), "student", "student123");
        ListView list = (ListView) first.findViewById(R.id.class_list);
        // The row is clicked directly and the 学习 fragment removed at once, before the video path
        // answer arrives; once Volley is idle, no activity may have been started.
        list.performItemClick(TestSupport.row(list, 1), 1, 0);
        FragmentManager fm = first.getSupportFragmentManager();
        fm.beginTransaction().remove(fm.findFragmentByTag("学习")).commitNow();
        waitFor("the answer", new Callable<Boolean>() {
            public Boolean call() {
                return TestSupport.volleyIdle();
            }
        });
        assertNull(shadowOf(first).peekNextStartedActivity());
    }

    @Test
    public void aFailedRefreshOrLoadMoreStopsItsSpinnerAndSaysSo() throws Exception {
        Activity first = AppStart.logIn(AppStart.launch(), server.url(), "student", "student123");
        final MZXRefreshListView list = (MZXRefreshListView) first.findViewById(R.id.class_list);
        // The server stops after the first page loaded, so both the refresh and the following
        // load-more fail.
        server.stop();
        pullDown(list);
        headerAtRest(list);
        assertEquals("连接服务器失败", TestSupport.lastToast());
        scrollToEnd(list);
        // Right after the scroll the footer reads "正在加载"; after the failure it must return to
        // "上拉加载更多".
        assertTrue(footer(list).contains("正在加载"));
        waitFor("the footer at rest", new Callable<Boolean>() {
            public Boolean call() {
                return footer(list).contains("上拉加载更多");
            }
        });
    }

    @Test
    public void anEmptyOrBrokenStudyListStillEndsTheRefresh() throws Exception {
        // An empty array, and a row with only an id; in both cases the pull must still end with
        // the header at rest.
        for (String body : new String[]{"[]", "[{\"id\":\"1\"}]"}) {
            HttpServer http = TestSupport.answering(body);
            // The address is written before Firstpage is built, so its requests go to the
            // answering server.
            Const.setServerIp(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + http.getAddress().getPort());
            Firstpage first = Robolectric.buildActivity(Firstpage.class).setup().get();
            MZXRefreshListView list = (MZXRefreshListView) first.findViewById(R.id.class_list);
            pullDown(list);
            headerAtRest(list);
            http.stop(0);
        }
    }

    @Test
    public void studyListRowOpensTheVideoWithItsDetailsAndLeavesAFootprint() throws Exception {
        Activity first = AppStart.logIn(AppStart.launch(), server.url(), "student", "student123");
        ListView list = (ListView) first.findViewById(R.id.class_list);
        // 12 = refresh header + 10 videos + footer.
        assertEquals("ten videos between the header and the footer", 12, list.getCount());
        // Row 1 must contain title, teacher, subject, kind and the click count 450.
        assertRow(list, 1, "长方形和正方形的面积", "李老师", "数学", "精品课", "450");
        assertRow(list, 2, "一元一次方程", "微课");
        assertRow(list, 3, "Unit 2 Poems", "公开课");

        Videostudy video = tapAndFollow(first, list, 1, Videostudy.class);
        // Row 1 opens video "25"; the player gets its path from the server and is already started.
        assertEquals("25", video.getIntent().getStringExtra(Const.VIDEOID));
        ShadowVideoView player = shadowOf((JjVideoView) video.findViewById(R.id.video));
        assertEquals(server.url() + "/media/lesson1.mp4", player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        shown(video.findViewById(R.id.ll_detail));
        String detail = texts(video.findViewById(R.id.ll_detail));
        // Each fragment must appear somewhere in the detail texts.
        for (String s : new String[]{"李老师", "三年级", "面积,图形", "精品课：面积单位与面积公式。", " 09:00"}) {
            assertTrue(detail, detail.contains(s));
        }
        waitFor("the footprint on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The view is recorded on the server asynchronously, so the test polls until user
                // 3's myvideo reply contains video 25.
                return post(server, "myvideo", "userid", "3").contains("\"videoid\":\"25\"");
            }
        });
    }

    @Test
    public void loadMorePagesTheStudyListToItsEndAndPullDownStartsItAgain() throws Exception {
        Activity first = AppStart.logIn(AppStart.launch(), server.url(), "student", "student123");
        final MZXRefreshListView list = (MZXRefreshListView) first.findViewById(R.id.class_list);
        // The second page brings 10 more rows (20 in all); rows 10 and 11 sit on both sides of the
        // page boundary.
        loadMore(list, 20);
        assertRow(list, 10, "物质的量");
        assertRow(list, 11, "运动的描述");
        // The third page adds only 5 (25 in all), and a further scroll shows the end text.
        loadMore(list, 25);
        assertRow(list, 21, "两位数乘一位数");
        assertRow(list, 25, "识字一");
        scrollToEnd(list);
        waitFor("the end of the list", new Callable<Boolean>() {
            public Boolean call() {
                return footer(list).contains("没有更多数据了");
            }
        });
        // 27 = 25 videos + header + footer.
        assertEquals(27, list.getCount());
        Videostudy video = tapAndFollow(first, list, 21, Videostudy.class);
        assertEquals("5", video.getIntent().getStringExtra(Const.VIDEOID));

        // Recording a view of video 25 returns "1"; its clicks go from 450 to 451, and the pull
        // must show the first page again with that count.
        assertEquals("1", post(server, "remember_video", "videoid", "25", "userid", "1"));
        pullDown(list);
        waitFor("the first page again with its new click count and the header at rest", new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 12 && row(list, 1).contains("451")
                        && texts(list.findViewById(R.id.mzx_header_text)).contains("下拉刷新");
            }
        });
        // After the refresh, paging starts again from the second page.
        loadMore(list, 20);
    }

    @Test
    public void categoryChipAndAllCoursesOpenTheClassList() throws Exception {
        Activity first = AppStart.logIn(AppStart.launch(), server.url(), "student", "student123");
        first.findViewById(R.id.rl_go_to_category_list).performClick();
        final SearchCategory category = follow(first, SearchCategory.class);
        waitFor("the category groups", new Callable<Boolean>() {
            public Boolean call() {
                // Done once the container holds three group views.
                return ((ViewGroup) category.findViewById(R.id.ll_add_table2)).getChildCount() == 3;
            }
        });
        String groups = texts(category.findViewById(R.id.ll_add_table2));
        // The whole text must be the three groups, each followed by its two grades.
        assertTrue(groups, groups.matches("(?s)小学\n一年级\n三年级\n初中\n初一\n初二\n高中\n高一\n高二\n"));
        ArrayList<View> chip = new ArrayList<View>();
        // Finds the "初二" chip by its text; clicking it finishes the category screen and opens that
        // grade's class list.
        category.findViewById(R.id.ll_add_table2).findViewsWithText(chip, "初二", View.FIND_VIEWS_WITH_TEXT);
        chip.get(0).performClick();
        assertTrue(category.isFinishing());
        ClassListByGrade grade = follow(category, ClassListByGrade.class);
        assertEquals("初二", ((TextView) grade.findViewById(R.id.tv_category_title_nianji)).getText().toString());
        // Grade 初二 has 4 videos, so the list counts 6.
        ListView list = loaded(grade, 4);
        assertRow(list, 1, "声现象", "物理");

        first.findViewById(R.id.rl_go_to_category_list).performClick();
        SearchCategory again = follow(first, SearchCategory.class);
        // The all-courses entry opens the list titled "全部课程", with a first page of 20.
        again.findViewById(R.id.rl_all_class).performClick();
        ClassListByGrade all = follow(again, ClassListByGrade.class);
        assertEquals("全部课程", ((TextView) all.findViewById(R.id.tv_category_title_nianji)).getText().toString());
        loaded(all, 20);
    }

    @Test
    public void classListPagesByTwentyRefreshesAndShowsAnEmptyResult() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Const.setServerIp(ctx, server.url());
        Firstpage.IMAGE_URL = server.url();
        Const.setUseId(ctx, "3");
        // "0" is the category id the test uses for all courses.
        ClassListByGrade grade = classList("全部课程", "0");
        final MZXRefreshListView list = (MZXRefreshListView) loaded(grade, 20);
        assertRow(list, 1, "识字一");
        // Pages of 20: the first scroll brings rows 21 to 25, and the next shows the end text.
        scrollToEnd(list);
        loaded(grade, 25);
        assertRow(list, 21, "化学反应速率");
        scrollToEnd(list);
        waitFor("the end of the list", new Callable<Boolean>() {
            public Boolean call() {
                return footer(list).contains("没有更多数据了");
            }
        });
        // Row 21 opens video "21".
        Videostudy video = tapAndFollow(grade, list, 21, Videostudy.class);
        assertEquals("21", video.getIntent().getStringExtra(Const.VIDEOID));
        // The pull resets the list to 20 rows, and load-more brings it back to 25.
        pullDown(list);
        loaded(grade, 20);
        loadMore(list, 25);

        // Category "99" has no videos: the no-data view appears and the list is GONE.
        ClassListByGrade none = classList("空", "99");
        shown(none.findViewById(R.id.rl_no_category_data));
        assertEquals(View.GONE, none.findViewById(R.id.class_list).getVisibility());
    }

    @Test
    public void searchShowsResultsKeepsHistoryAndRefusesAnEmptyQuery() throws Exception {
        Activity first = AppStart.logIn(AppStart.launch(), server.url(), "student", "student123");
        first.findViewById(R.id.rl_search).performClick();
        SearchClass search = follow(first, SearchClass.class);
        final EditText box = (EditText) search.findViewById(R.id.et_search_content);
        // An empty query only shows the toast.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容！", TestSupport.lastToast());

        box.setText("勾股");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The box is cleared once a search is sent.
        assertEquals("", box.getText().toString());
        final ListView results = (ListView) search.findViewById(R.id.search_result_content);
        waitFor("the results", new Callable<Boolean>() {
            public Boolean call() {
                // 3 rows: the single result plus the two extra rows.
                return results.getVisibility() == View.VISIBLE && results.getCount() == 3;
            }
        });
        assertRow(results, 1, "勾股定理", "李老师");
        box.setText("量子");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "量子" finds nothing, so the no-result view replaces the result list.
        shown(search.findViewById(R.id.rl_no_search_result_content));
        assertEquals(View.GONE, results.getVisibility());

        first.findViewById(R.id.rl_search).performClick();
        final SearchClass reopened = follow(first, SearchClass.class);
        ListView history = (ListView) reopened.findViewById(R.id.history_search_content);
        // History holds two terms: the refused empty query was not stored.
        assertEquals(2, history.getCount());
        assertTrue(row(history, 0).contains("勾股"));
        // Tapping a history row fills the box with its term and runs the search again.
        history.performItemClick(null, 0, 0);
        assertEquals("勾股", ((EditText) reopened.findViewById(R.id.et_search_content)).getText().toString());
        final ListView again = (ListView) reopened.findViewById(R.id.search_result_content);
        waitFor("the results of the history term", new Callable<Boolean>() {
            public Boolean call() {
                return again.getVisibility() == View.VISIBLE && again.getCount() == 3;
            }
        });
        Videostudy video = tapAndFollow(reopened, again, 1, Videostudy.class);
        // The first result opens video "11".
        assertEquals("11", video.getIntent().getStringExtra(Const.VIDEOID));
    }

    private ClassListByGrade classList(String name, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassListByGrade.class);
        intent.putExtra("categoryName", name);
        intent.putExtra("categoryId", id);
        return Robolectric.buildActivity(ClassListByGrade.class, intent).setup().get();
    }

    private static ListView loaded(Activity activity, final int rows) {
        final ListView list = (ListView) activity.findViewById(R.id.class_list);
        waitFor(rows + " rows", new Callable<Boolean>() {
            public Boolean call() {
                // The expected count includes header and footer, e.g. 20 rows wait for 22.
                return list.getCount() == rows + 2;
            }
        });
        return list;
    }

    static void shown(final View view) {
        waitFor(view + " shown", new Callable<Boolean>() {
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
    }

    static String row(ListView list, int position) {
        return texts(TestSupport.row(list, position));
    }

    static void assertRow(ListView list, int position, String... parts) {
        String row = row(list, position);
        for (String part : parts) {
            assertTrue(row, row.contains(part));
        }
    }

    private static void headerAtRest(final ListView list) {
        assertTrue(texts(list.findViewById(R.id.mzx_header_text)).contains("正在刷新"));
        waitFor("the header at rest", new Callable<Boolean>() {
            public Boolean call() {
                return texts(list.findViewById(R.id.mzx_header_text)).contains("下拉刷新");
            }
        });
    }

    private static String footer(ListView list) {
        // The footer is the last row, at getCount() - 1.
        return row(list, list.getCount() - 1);
    }

    /** Taps a list row and starts the activity the tap starts once the server answered. */
    static <T extends Activity> T tapAndFollow(final Activity from, ListView list, int position, Class<T> expected) {
        TestSupport.tap(list, position);
        waitFor("the screen the row opens", new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the tap has started an activity, then builds it with follow.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return follow(from, expected);
    }

    /** Scrolls back to the top, then a finger drawn down from there and lifted. */
    static void pullDown(ListView list) {
        // Scrolls up by half the list height at most 50 times, until the first row is at the top,
        // so the drag starts from the header.
        for (int i = 0; i < 50 && list.getFirstVisiblePosition() > 0; i++) {
            list.scrollListBy(-list.getHeight() / 2);
        }
        long t = SystemClock.uptimeMillis();
        // Down at y 5, a move to y 400 and release, all sent through dispatchTouchEvent with one
        // down time.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /** Scrolls to the end until the list holds rows data rows and its footer is at rest again. */
    private static void loadMore(final MZXRefreshListView list, final int rows) {
        waitFor(rows + " rows", new Callable<Boolean>() {
            public Boolean call() {
                // Each poll either sees the wanted count with the footer at rest, or scrolls to
                // the end again to ask for the next page.
                if (list.getCount() == rows + 2 && footer(list).contains("上拉加载更多")) {
                    return true;
                }
                scrollToEnd(list);
                return false;
            }
        });
    }

    /** Scrolls to the last row and lets the list come to rest there. */
    static void scrollToEnd(MZXRefreshListView list) {
        // Selects the last data row, next to the footer, lets the main clock run 100 ms, then
        // hands the list the idle scroll state itself.
        list.setSelection(list.getCount() - 2);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A form POST straight to the server, as another client would send it. */
    static String post(StubServer server, String name, String... pairs) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/manage.php/rpc/" + name).openConnection();
        c.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        // Names and values alternate; only values are URL-encoded, and "&" goes before every pair
        // but the first, e.g. ("userid", "3") gives "userid=3".
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Two videos, then a row with only its id: a reply that the stand-in server never gives. */
    private static final String TWO_ROWS_AND_A_BAD_ONE = "[" + video("98", "坏页一") + "," + video("99", "坏页二") + ",{\"id\":\"100\"}]";

    private static String video(String id, String name) {
        // One video row with the fields the lists show.
        return "{\"id\":\"" + id + "\",\"videoname\":\"" + name + "\",\"isnice\":\"1\",\"clicks\":\"0\",\"NAME\":\"数学\","
                + "\"username\":\"李老师\",\"avatar_path\":\"/a.png\",\"thumbnailpath\":\"/t.png\"}";
    }

    /** The class list of all courses from the stand-in server, first page loaded. */
    private ClassListByGrade allCourses() {
        // Writes server address, image URL and user id "3" before the list is built, then waits
        // for its first 20 rows.
        Context ctx = RuntimeEnvironment.getApplication();
        Const.setServerIp(ctx, server.url());
        Firstpage.IMAGE_URL = server.url();
        Const.setUseId(ctx, "3");
        ClassListByGrade grade = classList("全部课程", "0");
        loaded(grade, 20);
        return grade;
    }

    /** Points a screen that keeps the server address it read at start at another server. */
    private static void pointAt(Activity screen, com.sun.net.httpserver.HttpServer http) throws Exception {
        // Sets the screen's private field urlIp by reflection, because these screens keep the
        // address they read when they started.
        java.lang.reflect.Field f = screen.getClass().getDeclaredField("urlIp");
        f.setAccessible(true);
        f.set(screen, "http://127.0.0.1:" + http.getAddress().getPort());
    }

    private static void tapUntilStarted(final Activity from, ListView list, int position) {
        TestSupport.tap(list, position);
        waitFor("the started screen and the play record", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null && TestSupport.volleyIdle();
            }
        });
        // The started activity is consumed, so the next call waits for a new start.
        shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void categoryGroupWithoutChildrenKeepsTheGroupsAfterIt() throws Exception {
        // The first group has no children and the second has one.
        com.sun.net.httpserver.HttpServer http = TestSupport.answering("[{\"ID\":\"1\",\"NAME\":\"小学\",\"children\":[]},"
                + "{\"ID\":\"2\",\"NAME\":\"初中\",\"children\":[{\"ID\":\"5\",\"NAME\":\"初一\"}]}]");
        Firstpage.IMAGE_URL = "http://127.0.0.1:" + http.getAddress().getPort();
        final SearchCategory category = Robolectric.buildActivity(SearchCategory.class).setup().get();
        waitFor("both groups", new Callable<Boolean>() {
            public Boolean call() {
                // "小学" appears with no grades, and "初中" with its grade still follows.
                return texts(category.findViewById(R.id.ll_add_table2)).equals("小学\n初中\n初一\n");
            }
        });
        http.stop(0);
    }

    @Test
    public void classListAndSearchTapsAndSearchesStartNoRequestQueues() throws Exception {
        ClassListByGrade grade = allCourses();
        ListView list = (ListView) grade.findViewById(R.id.class_list);
        // Dispatcher count before the taps and searches; none of them may add to it.
        int before = TestSupport.dispatchers();
        tapUntilStarted(grade, list, 1);
        tapUntilStarted(grade, list, 2);
        SearchClass search = Robolectric.buildActivity(SearchClass.class).setup().get();
        final EditText box = (EditText) search.findViewById(R.id.et_search_content);
        final ListView results = (ListView) search.findViewById(R.id.search_result_content);
        for (String term : new String[]{"勾股", "面积"}) {
            box.setText(term);
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitFor("the results of " + term, new Callable<Boolean>() {
                public Boolean call() {
                    // Waits for Volley to be idle and at least one result (more than the two extra
                    // rows).
                    return TestSupport.volleyIdle() && results.getCount() > 2;
                }
            });
            tapUntilStarted(search, results, 1);
        }
        assertTrue(TestSupport.dispatchers() + " network threads, " + before + " before", TestSupport.dispatchers() <= before);
    }

    @Test
    public void classListFailedRefreshAndLoadMoreEndWithAMessageAndSkipNoPage() throws Exception {
        ClassListByGrade grade = allCourses();
        final MZXRefreshListView list = (MZXRefreshListView) grade.findViewById(R.id.class_list);
        // The port is kept, so the server can be restarted at the address the screen already
        // holds.
        int port = server.port();
        server.stop();
        pullDown(list);
        waitFor("the header at rest and the message", new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the header at rest with exactly one toast so far; the failed load-more
                // below must raise the second.
                return texts(list.findViewById(R.id.mzx_header_text)).contains("下拉刷新")
                        && org.robolectric.shadows.ShadowToast.shownToastCount() == 1;
            }
        });
        assertEquals("连接服务器失败", TestSupport.lastToast());
        scrollToEnd(list);
        waitFor("the footer at rest and the message", new Callable<Boolean>() {
            public Boolean call() {
                return footer(list).contains("上拉加载更多") && org.robolectric.shadows.ShadowToast.shownToastCount() == 2;
            }
        });
        server = StubServer.start(port);
        // After the restart, load-more brings rows 21 to 25 with the same row 21 as in the normal
        // run, so the failed request did not advance the page.
        loadMore(list, 25);
        assertRow(list, 21, "化学反应速率");
    }

    @Test
    public void malformedPagesShowTheirGoodRowsAndEndTheSpinners() throws Exception {
        ClassListByGrade grade = allCourses();
        final MZXRefreshListView list = (MZXRefreshListView) grade.findViewById(R.id.class_list);
        SearchClass search = Robolectric.buildActivity(SearchClass.class).setup().get();
        final EditText box = (EditText) search.findViewById(R.id.et_search_content);
        final ListView results = (ListView) search.findViewById(R.id.search_result_content);
        box.setText("勾股");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("one result", new Callable<Boolean>() {
            public Boolean call() {
                return results.getCount() == 3;
            }
        });
        com.sun.net.httpserver.HttpServer http = TestSupport.answering(TWO_ROWS_AND_A_BAD_ONE);
        // Both screens are redirected to the answering server, whose reply has two good rows and
        // one with only an id.
        pointAt(grade, http);
        pointAt(search, http);
        scrollToEnd(list);
        waitFor("the good rows of the next page and the footer at rest", new Callable<Boolean>() {
            public Boolean call() {
                // The page of 20 (22 rows) gains the 2 good rows: 24.
                return list.getCount() == 24 && footer(list).contains("上拉加载更多");
            }
        });
        pullDown(list);
        waitFor("the good rows of the first page and the header at rest", new Callable<Boolean>() {
            public Boolean call() {
                // The refresh keeps only the 2 good rows: 2 + 2 = 4.
                return list.getCount() == 4 && texts(list.findViewById(R.id.mzx_header_text)).contains("下拉刷新");
            }
        });
        box.setText("坏页");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the good rows of the search", new Callable<Boolean>() {
            public Boolean call() {
                // The search shows the same 2 good rows: 4 in all.
                return results.getCount() == 4;
            }
        });
        http.stop(0);
    }
}
