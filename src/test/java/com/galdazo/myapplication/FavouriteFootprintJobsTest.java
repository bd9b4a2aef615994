/*
 * Tests the favourites and footprints screens under Robolectric against a StubServer started per
 * test. Each screen is reached either by logging in through AccountJobsTest and the Me tab, or by
 * asUser, which stores what Login would before the activity is built directly. Server data is
 * seeded and checked through rpc calls, so deletes and view records are confirmed on the server's
 * side. Footprint lists are MZXRefreshListView, and their counts are written as data rows plus 2
 * for a header and a footer; row 1 is therefore the first data row. Tests check that failed pages
 * end cleanly and that no new request queues are created.
 */
package com.galdazo.myapplication;

import static com.galdazo.myapplication.AccountJobsTest.rpc;
import static com.galdazo.myapplication.AccountJobsTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.galdazo.myapplication.Activity.ActivityMyColect;
import com.galdazo.myapplication.Activity.ActivityMyFoodprind;
import com.galdazo.myapplication.Bean.Users;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.DB.ResultDB;
import com.galdazo.myapplication.View.MZXRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Favourites (ActivityMyColect) and footprints (ActivityMyFoodprind) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteFootprintJobsTest {
    /**
     * Both footprint fragments use this list id, so the list is always looked up again after the
     * radios switch.
     */
    private static final int FOOTPRINTS = R.id.my_foodprind_dianbo_list_view;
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
    public void favouritesFromTheMeTabOpenAVideoOrTellItIsDeleted() {
        // The student's favourites have three rows. A row whose video is gone gives a toast and
        // starts nothing; an existing one starts Videostudy with its id and media path.
        Firstpage first = AccountJobsTest.logIn(server, "student", "student123");
        AccountJobsTest.meTab(first);
        first.findViewById(R.id.rl_wodeshoucang).performClick();
        ActivityMyColect colect = TestSupport.follow(first, ActivityMyColect.class);
        ListView list = waitForRows(colect, R.id.my_colect_list_view, 3);
        assertEquals("精品课", AccountJobsTest.text(TestSupport.row(list, TestSupport.position(list, "两位数乘一位数")).findViewById(R.id.my_colect_categry)));

        TestSupport.tap(list, TestSupport.position(list, "光现象"));
        assertEquals("此视频已删除", TestSupport.lastToast());
        assertNull(shadowOf(colect).getNextStartedActivity());

        TestSupport.tap(list, TestSupport.position(list, "识字一"));
        Intent video = waitForStart(colect);
        assertEquals(Videostudy.class.getName(), video.getComponent().getClassName());
        assertEquals("1", video.getStringExtra(Const.VIDEOID));
        assertTrue(video.getStringExtra("path").endsWith("/media/lesson1.mp4"));
        colect.findViewById(R.id.btn_back_wodeshoucang).performClick();
        assertTrue(colect.isFinishing());
    }

    @Test
    public void deleteOneAfterConfirmingThenAllThenTheEmptyView() {
        // User 3 has three favourites, the same count the logged-in student sees above.
        asUser("3");
        ActivityMyColect colect = Robolectric.buildActivity(ActivityMyColect.class).setup().get();
        ListView list = waitForRows(colect, R.id.my_colect_list_view, 3);
        int row = TestSupport.position(list, "识字一");
        // The long-click listener is called directly. The first confirm dialog is cancelled, then
        // a second is confirmed, so exactly one toast is shown.
        list.getOnItemLongClickListener().onItemLongClick(list, TestSupport.row(list, row), row, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您确定要删除[识字一]吗？", AccountJobsTest.text(confirm.findViewById(R.id.custom_dialog_message)));
        confirm.findViewById(R.id.custom_dialog_negative).performClick();
        list.getOnItemLongClickListener().onItemLongClick(list, TestSupport.row(list, row), row, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        waitForToasts(1);
        assertEquals("删除成功！", TestSupport.lastToast());
        assertEquals(2, waitForRows(colect, R.id.my_colect_list_view, 2).getChildCount());
        assertFalse(TestSupport.texts(list).contains("识字一"));
        // The server's count drops to 2, so the delete reached the server and not just the list.
        assertEquals("[{\"favourite_num\":\"2\"}]", rpc(server, "get_favourite_num", "userid=3"));

        // A touch on the bare title bar at (160, 20) closes the delete-all popup without deleting.
        // It is then opened again and its delete row is clicked.
        colect.findViewById(R.id.iv_delete_all_colect).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        colect.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 20, 0)); // bare title bar
        assertFalse(popup.isShowing());
        colect.findViewById(R.id.iv_delete_all_colect).performClick();
        popup.getContentView().findViewById(R.id.rl_delete_mzx).performClick();
        waitForToasts(2);
        assertEquals("删除成功！", TestSupport.lastToast());
        assertEquals(View.VISIBLE, colect.findViewById(R.id.rl_no_colect_vedio_data).getVisibility());
        assertEquals(0, list.getCount());
        // The second toast and an empty list together with a server count of 0 show that
        // everything was deleted.
        assertEquals("[{\"favourite_num\":\"0\"}]", rpc(server, "get_favourite_num", "userid=3"));

        // A freshly built screen with no favourites shows the empty view once its load answers.
        final ActivityMyColect again = Robolectric.buildActivity(ActivityMyColect.class).setup().get();
        TestSupport.waitFor("the empty view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.findViewById(R.id.rl_no_colect_vedio_data).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void footprintsFromTheMeTabOpenVideosAndLivesAndTheRadiosSwitchLists() {
        Firstpage first = AccountJobsTest.logIn(server, "student", "student123");
        AccountJobsTest.meTab(first);
        first.findViewById(R.id.rl_wodezuji).performClick();
        ActivityMyFoodprind prints = TestSupport.follow(first, ActivityMyFoodprind.class);
        // Three videos plus header and footer. The video radio starts checked.
        ListView videos = waitForRows(prints, FOOTPRINTS, 3 + 2);
        assertTrue(((RadioButton) prints.findViewById(R.id.my_colect_dianbo)).isChecked());
        assertTrue(TestSupport.texts(TestSupport.row(videos, 1)).contains("识字一\n"));
        assertEquals("公开课", AccountJobsTest.text(TestSupport.row(videos, 1).findViewById(R.id.my_colect_categry)));
        TestSupport.tap(videos, 1);
        Intent video = waitForStart(prints);
        assertEquals(Videostudy.class.getName(), video.getComponent().getClassName());
        assertEquals("1", video.getStringExtra(Const.VIDEOID));

        // The live radio swaps in the live list: two lives plus header and footer, with no video
        // rows.
        prints.findViewById(R.id.my_colect_live).performClick();
        ListView lives = waitForRows(prints, FOOTPRINTS, 2 + 2);
        String shown = TestSupport.texts(lives);
        assertTrue(shown, shown.contains("声音的产生与传播\n") && shown.contains("阅读课\n") && !shown.contains("识字一"));
        TestSupport.tap(lives, 2);
        // Row 2 is an expired live, so it gives a toast and starts nothing.
        assertEquals("直播已过期", TestSupport.lastToast());
        assertNull(shadowOf(prints).getNextStartedActivity());
        // The server's live footprints are captured before row 1 is tapped. A change after the tap
        // shows that the view was recorded.
        final String before = rpc(server, "mylive", "userid=3");
        TestSupport.tap(lives, 1);
        Intent live = waitForStart(prints);
        assertEquals(livestudy.class.getName(), live.getComponent().getClassName());
        assertEquals("声音的产生与传播", live.getStringExtra("coursename"));
        assertTrue(live.getStringExtra("path").endsWith("/media/live1.mp4"));
        TestSupport.waitFor("the view to be remembered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !before.equals(rpc(server, "mylive", "userid=3"));
            }
        });

        // Switching back shows only the video list again.
        prints.findViewById(R.id.my_colect_dianbo).performClick();
        assertFalse(TestSupport.texts(waitForRows(prints, FOOTPRINTS, 3 + 2)).contains("阅读课"));
    }

    @Test
    public void refreshAndLoadMorePageTheFootprintsOfAUserWhoHadNone() {
        // User 1 starts with no footprints, so only header and footer: 2 rows. A refresh still
        // ends with the header back to its pull prompt.
        asUser("1");
        ActivityMyFoodprind prints = Robolectric.buildActivity(ActivityMyFoodprind.class).setup().get();
        MZXRefreshListView videos = (MZXRefreshListView) waitForRows(prints, FOOTPRINTS, 2);
        pullToRefresh(videos);
        waitForText(videos, R.id.mzx_header_text, "下拉刷新");

        // After 27 videos are seeded, a refresh loads 20. One load-more adds the other 7, making
        // 27 + 2. A second load-more finds nothing and leaves the count unchanged.
        for (int id = 1; id <= 27; id++) {
            assertEquals("1", rpc(server, "remember_video", "videoid=" + id + "&userid=1"));
        }
        pullToRefresh(videos);
        waitForRows(prints, FOOTPRINTS, 20 + 2);
        waitForText(videos, R.id.mzx_header_text, "下拉刷新");
        scrollToBottom(videos);
        waitForRows(prints, FOOTPRINTS, 27 + 2);
        waitForText(videos, R.id.mzx_footer_text, "上拉加载更多");
        scrollToBottom(videos);
        waitForText(videos, R.id.mzx_footer_text, "没有更多数据了");
        assertEquals(27 + 2, videos.getCount());

        // Lives are seeded one at a time. The switch shows one; a refresh after the second seed
        // shows both; load-more then reports no more.
        assertEquals("1", rpc(server, "remember_live", "liveid=1&userid=1"));
        prints.findViewById(R.id.my_colect_live).performClick();
        MZXRefreshListView lives = (MZXRefreshListView) waitForRows(prints, FOOTPRINTS, 1 + 2);
        assertEquals("1", rpc(server, "remember_live", "liveid=6&userid=1"));
        pullToRefresh(lives);
        waitForRows(prints, FOOTPRINTS, 2 + 2);
        scrollToBottom(lives);
        waitForText(lives, R.id.mzx_footer_text, "没有更多数据了");
        assertEquals(2 + 2, lives.getCount());
    }

    @Test
    public void switchingTabsWhileAListIsLoadingShowsOnlyTheChosenList() {
        // A video refresh is started and the list is switched at once. executePendingTransactions
        // makes the fragment swap happen now, so a late video answer must not put video rows into
        // the live list.
        asUser("3");
        ActivityMyFoodprind prints = Robolectric.buildActivity(ActivityMyFoodprind.class).setup().get();
        pullToRefresh(waitForRows(prints, FOOTPRINTS, 3 + 2));
        prints.findViewById(R.id.my_colect_live).performClick();
        prints.getFragmentManager().executePendingTransactions();
        assertFalse(TestSupport.texts(waitForRows(prints, FOOTPRINTS, 2 + 2)).contains("识字一"));
    }

    @Test
    public void favouritesRemovedElsewhereLeaveTheListOnResume() {
        asUser("3");
        // The controller is kept so the screen can be paused and resumed. After a server-side
        // delete-all, each resume reloads to zero rows. Doing this twice without the queue count
        // rising shows that reloads reuse a queue.
        ActivityController<ActivityMyColect> controller = Robolectric.buildActivity(ActivityMyColect.class).setup();
        ActivityMyColect colect = controller.get();
        waitForRows(colect, R.id.my_colect_list_view, 3);
        TestSupport.waitFor("the answers", TestSupport::volleyIdle);
        int before = TestSupport.dispatchers();
        assertEquals("1", rpc(server, "del_favourite_all", "userid=3"));
        for (int i = 0; i < 2; i++) {
            controller.pause().resume();
            waitForRows(colect, R.id.my_colect_list_view, 0);
            TestSupport.waitFor("the answers", TestSupport::volleyIdle);
        }
        assertEquals(View.VISIBLE, colect.findViewById(R.id.rl_no_colect_vedio_data).getVisibility());
        assertTrue(TestSupport.dispatchers() <= before);
    }

    @Test
    public void footprintTapsAndRefreshesStartNoNewQueues() {
        // The queue count is taken after the first load is idle. Refreshes and taps on both lists
        // must not raise it.
        asUser("3");
        ActivityMyFoodprind prints = Robolectric.buildActivity(ActivityMyFoodprind.class).setup().get();
        MZXRefreshListView videos = (MZXRefreshListView) waitForRows(prints, FOOTPRINTS, 3 + 2);
        TestSupport.waitFor("the answers", TestSupport::volleyIdle);
        int before = TestSupport.dispatchers();
        pullToRefresh(videos);
        waitForText(videos, R.id.mzx_header_text, "下拉刷新");
        TestSupport.tap(videos, 1);
        waitForStart(prints);
        prints.findViewById(R.id.my_colect_live).performClick();
        MZXRefreshListView lives = (MZXRefreshListView) waitForRows(prints, FOOTPRINTS, 2 + 2);
        pullToRefresh(lives);
        waitForText(lives, R.id.mzx_header_text, "下拉刷新");
        TestSupport.tap(lives, 1);
        waitForStart(prints);
        TestSupport.waitFor("the answers", TestSupport::volleyIdle);
        assertTrue(TestSupport.dispatchers() <= before);
    }

    @Test
    public void footprintRefreshAndLoadMoreThatFailEndAndKeepTheirPage() throws Exception {
        // With 21 videos the first page holds 20. The port is saved so the server can be restarted
        // where the app already points.
        asUser("1");
        rememberVideos(21);
        ActivityMyFoodprind prints = Robolectric.buildActivity(ActivityMyFoodprind.class).setup().get();
        MZXRefreshListView videos = (MZXRefreshListView) waitForRows(prints, FOOTPRINTS, 20 + 2);
        int port = server.port();
        refreshAndLoadMoreFail(videos);

        // After the restart the videos are seeded again. The next load-more then brings in the
        // 21st row, so the failed load-more had not moved past page one.
        server = StubServer.start(port);
        rememberVideos(21);
        scrollToBottom(videos);
        waitForRows(prints, FOOTPRINTS, 21 + 2);
    }

    @Test
    public void liveFootprintRefreshAndLoadMoreThatFailEnd() {
        // The same failure path, run on the live list.
        asUser("3");
        ActivityMyFoodprind prints = Robolectric.buildActivity(ActivityMyFoodprind.class).setup().get();
        waitForRows(prints, FOOTPRINTS, 3 + 2);
        prints.findViewById(R.id.my_colect_live).performClick();
        MZXRefreshListView lives = (MZXRefreshListView) waitForRows(prints, FOOTPRINTS, 2 + 2);
        refreshAndLoadMoreFail(lives);
    }

    /** With the server stopped, a refresh and then a load-more each end and tell the failure. */
    private void refreshAndLoadMoreFail(MZXRefreshListView list) {
        // Both failures must end their spinner, and each gives one toast. The toast counts are
        // totals for the test: 1 after the refresh, 2 after the load-more.
        server.stop();
        pullToRefresh(list);
        waitForText(list, R.id.mzx_header_text, "下拉刷新");
        waitForToasts(1);
        scrollToBottom(list);
        waitForText(list, R.id.mzx_footer_text, "上拉加载更多");
        waitForToasts(2);
        assertEquals("连接服务器失败", TestSupport.lastToast());
    }

    @Test
    public void footprintTapsAnsweredAfterTheirListWasLeftOpenNothing() {
        // A video row is tapped and its list left before the answer arrives. A live row is then
        // tapped and left the same way. Neither late answer may start a screen.
        asUser("3");
        ActivityMyFoodprind prints = Robolectric.buildActivity(ActivityMyFoodprind.class).setup().get();
        ListView videos = waitForRows(prints, FOOTPRINTS, 3 + 2);
        videos.performItemClick(TestSupport.row(videos, 1), 1, 0);
        prints.findViewById(R.id.my_colect_live).performClick();
        prints.getFragmentManager().executePendingTransactions();
        ListView lives = waitForRows(prints, FOOTPRINTS, 2 + 2);
        TestSupport.waitFor("the video tap's answer, while its list is away", TestSupport::volleyIdle);
        lives.performItemClick(TestSupport.row(lives, 1), 1, 0);
        prints.findViewById(R.id.my_colect_dianbo).performClick();
        prints.getFragmentManager().executePendingTransactions();
        TestSupport.waitFor("the answers", TestSupport::volleyIdle);
        assertNull(shadowOf(prints).getNextStartedActivity());
    }

    // helpers

    private void rememberVideos(int count) {
        // Seeds video footprints 1..count for user 1. The server answers "1" for each one.
        for (int id = 1; id <= count; id++) {
            assertEquals("1", rpc(server, "remember_video", "videoid=" + id + "&userid=1"));
        }
    }

    /** What Login saves, for a screen started directly. */
    private void asUser(String id) {
        // Stores the server address, the image URL static on Firstpage and the user id, then saves
        // a Users record with empty fields. The screen then finds a signed-in user without going
        // through Login.
        Context app = RuntimeEnvironment.getApplication();
        Const.setServerIp(app, server.url());
        Firstpage.IMAGE_URL = server.url();
        Const.setUseId(app, id);
        Users users = new Users();
        users.setId(id);
        users.setUsername("");
        users.setUsernumber("");
        users.setPassword("");
        users.setIdentity("");
        users.setAvatar_path("");
        ResultDB.getInstance(app).saveUsers(users, id);
    }

    /** Waits for the list (found anew: the radios swap fragments) to hold count rows; lays it out. */
    private static ListView waitForRows(final Activity activity, final int id, final int count) {
        // The list is looked up on every poll, and both an adapter and the exact count are needed,
        // so a stale or empty list does not pass. Idling 100 ms afterwards lets layout run so rows
        // can be read.
        TestSupport.waitFor(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(id);
                return list != null && list.getAdapter() != null && list.getCount() == count;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (ListView) activity.findViewById(id);
    }

    private static Intent waitForStart(final Activity activity) {
        // Peeks until a start is recorded, then consumes it with getNextStartedActivity so a later
        // call waits for the next start.
        TestSupport.waitFor("a screen to open", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void waitForToasts(final int count) {
        TestSupport.waitFor(count + " toasts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Equality rather than at-least, so a missing toast or an extra one leaves the
                // wait unmet.
                return ShadowToast.shownToastCount() == count;
            }
        });
    }

    /** Drags the list down from its top and lets go. */
    private static void pullToRefresh(ListView list) {
        // Presses at y=10 and drags to 200 and then 600, half a second apart, then releases. The
        // header must read as refreshing right away, before any answer arrives.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 100, 600, 0));
        assertEquals("正在刷新...", AccountJobsTest.text(list.findViewById(R.id.mzx_header_text)));
    }

    /** Scrolls to the last row (the footer cannot be selected) and stops there. */
    private static void scrollToBottom(MZXRefreshListView list) {
        // count - 2 is the last data row, because the footer is last and cannot be selected. After
        // a short idle, the list's own scroll-state handler is told the scroll stopped, as at the
        // end of a real scroll.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
