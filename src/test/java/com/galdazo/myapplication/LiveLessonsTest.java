/*
 * Robolectric tests that drive the app's live-lesson screens against a stub HTTP server, started
 * fresh for each test and stopped after it. Each test either logs in through the real launch and
 * login screens or writes the saved user and server straight through loggedIn, then opens a
 * screen. It waits with waitFor and waitForRows until network answers reach the lists, and checks
 * both what the views show and what the server recorded, which it reads back with rpc. The main
 * looper is idled, or advanced by 2000 ms so that repeated member polls fire. Some tests use
 * reflection to reach private static state: Picasso's singleton and the activity collector's list.
 */
package com.galdazo.myapplication;

import static com.galdazo.myapplication.TestSupport.row;
import static com.galdazo.myapplication.TestSupport.tap;
import static com.galdazo.myapplication.TestSupport.texts;
import static com.galdazo.myapplication.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import com.galdazo.myapplication.Activity.ActivityOnLive;
import com.galdazo.myapplication.Activity.ActivityPublicCourseTest;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.Fragment.FragmentLiveAll;
import com.galdazo.myapplication.Fragment.FragmentOnLiveList;
import com.galdazo.myapplication.Fragment.FragmentOnLiveTeacher;
import com.galdazo.myapplication.Utils.MzxActivityCollector;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The live lessons: the 直播 tab, a live lesson's screen with its tabs, livestudy and FragmentLiveAll. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class LiveLessonsTest {
    /**
     * noLivesShowTheEmptyViewsOfBothPages replaces this with a server started on another seed
     * directory, and tearDown stops whichever instance is current at that point.
     */
    private stubserver.StubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        // No test hard-codes an address: every URL is built from server.url(), so the port that
        // start(0) ends up bound to is used everywhere.
        server = stubserver.StubServer.start(0);
    }

    @After
    public void tearDown() {
        TestSupport.stopVolley();
        server.stop();
    }

    @Test
    public void liveTabListsNowAndUpcomingLivesAndItsIndicatorSwitchesPages() {
        // Logs the student in through the real launch and login screens, so Firstpage is reached
        // the way a user reaches it.
        final Activity first = AppStart.logIn(AppStart.launch(), server.url(), "student", "student123");
        liveTab(first);
        // The first page lists the lives running now. The seed gives two rows, and live_see_people
        // on the first row reads "2".
        ListView now = waitForRows(first, R.id.lv_live_list, 2);
        assertRow(row(now, 0), "声音的产生与传播", "李老师");
        assertEquals("2", text(row(now, 0), R.id.live_see_people));
        assertRow(row(now, 1), "集合的运算", "王校长");
        ListView upcoming = waitForRows(first, R.id.list_prepare_live_will, 2);
        assertRow(row(upcoming, 0), "英语口语练习", "李老师");
        assertRow(row(upcoming, 1), "化学实验课", "李老师");

        // The indicator's children are the page titles. A click on one must move the pager to that
        // index, and only the selected title takes the theme blue.
        ViewGroup indicator = (ViewGroup) first.findViewById(R.id.id_indicator);
        ViewPager pager = (ViewPager) first.findViewById(R.id.id_vp);
        indicator.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(blue(), ((TextView) indicator.getChildAt(1)).getCurrentTextColor());
        assertFalse(blue() == ((TextView) indicator.getChildAt(0)).getCurrentTextColor());
        indicator.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(blue(), ((TextView) indicator.getChildAt(0)).getCurrentTextColor());

        // For a logged-in user the add icon opens ActivityPublicCourseTest with an empty "result"
        // extra, unlike the tourist case below.
        first.findViewById(R.id.iv_add_live).performClick();
        Intent add = shadowOf(first).getNextStartedActivity();
        assertEquals(ActivityPublicCourseTest.class.getName(), add.getComponent().getClassName());
        assertEquals("", add.getStringExtra("result"));
    }

    @Test
    public void touristsAddIconOpensLogin() {
        // On the tourist path only the server address is typed. No account is entered before the
        // tourist button is pressed.
        Activity login = AppStart.launch();
        ((EditText) login.findViewById(R.id.actv_login_ip)).setText(server.url());
        login.findViewById(R.id.btn_tourist_login).performClick();
        Firstpage first = TestSupport.follow(login, Firstpage.class);
        liveTab(first);
        first.findViewById(R.id.iv_add_live).performClick();
        Intent intent = shadowOf(first).getNextStartedActivity();
        // A tourist who taps add is sent to Login with isTouristBack set, instead of reaching the
        // course screen.
        assertEquals(Login.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isTouristBack", false));
    }

    @Test
    public void noLivesShowTheEmptyViewsOfBothPages() throws Exception {
        // The same seed without its lives.
        server.stop();
        // Files marked deleteOnExit are removed in the reverse order of registration. The seed
        // file, registered after the directory, therefore goes first, and the directory is empty
        // when its turn comes.
        File dir = Files.createTempDirectory("seed").toFile();
        dir.deleteOnExit();
        new File(dir, "seed.txt").deleteOnExit();
        String seed = new String(Files.readAllBytes(new File("stubs/server/seed.txt").toPath()), StandardCharsets.UTF_8);
        // With (?m), ^ matches at each line start. The pattern drops every whole line, newline
        // included, that starts with digits and spaces and a pipe, has a second pipe, and ends in
        // /media/live plus one digit and .mp4. All other lines are kept as they are.
        Files.write(new File(dir, "seed.txt").toPath(), seed.replaceAll("(?m)^\\d+ +\\|[^\n]*\\| */media/live\\d\\.mp4 *\n", "")
                .getBytes(StandardCharsets.UTF_8));
        // The property is set only around start and is cleared in finally, even if start throws,
        // so later tests in the same JVM never see it.
        System.setProperty("stubserver.dir", dir.getPath());
        try {
            server = stubserver.StubServer.start(0);
        } finally {
            System.clearProperty("stubserver.dir");
        }
        // Checks the server side first: both calls must return empty JSON arrays, joined here as
        // "[][]". A failure in the UI checks below then points at the app and not at the seed.
        assertEquals("[][]", rpc("getnowlives") + rpc("getlatestlives"));
        final Activity first = AppStart.logIn(AppStart.launch(), server.url(), "student", "student123");
        liveTab(first);
        waitFor("the empty views", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.findViewById(R.id.rl_no_on_live_list).getVisibility() == View.VISIBLE
                        && first.findViewById(R.id.rl_no_live_prepare_data).getVisibility() == View.VISIBLE;
            }
        });
        // With no upcoming lives, the upcoming list's container is hidden as well as the empty
        // view being shown.
        assertEquals(View.GONE, first.findViewById(R.id.ll_live_prepare_list).getVisibility());
    }

    @Test
    public void tappingALiveOpensItsPlayerAndLeavesAFootprint() throws Exception {
        final Activity first = AppStart.logIn(AppStart.launch(), server.url(), "student", "student123");
        liveTab(first);
        ListView now = waitForRows(first, R.id.lv_live_list, 2);
        // This is the baseline of what TestSupport.dispatchers() reports. The last assertion
        // requires that opening the player leaves the count no higher.
        int before = TestSupport.dispatchers();
        tap(now, 1);
        waitFor("the player", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the tap's work has queued an activity start. peek leaves the intent
                // in place for follow to consume.
                return shadowOf(first).peekNextStartedActivity() != null;
            }
        });
        ActivityOnLive live = TestSupport.follow(first, ActivityOnLive.class);
        assertEquals("集合的运算", text(live.getWindow().getDecorView(), R.id.live_video_name));
        ShadowVideoView video = shadowOf((VideoView) live.findViewById(R.id.video));
        // Row 1 is live 2, so the player must point at live2.mp4 on the stub server.
        assertEquals(server.url() + "/media/live2.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The shadow video never prepares on its own, so the listener is fired by hand with a null
        // player. The loading overlay must then be hidden.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, live.findViewById(R.id.sdk_ijk_progress_bar_layout).getVisibility());
        waitFor("the footprint", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The footprint is two server records: the history of user 3 (the student) starts
                // with live 2, and live 2's member list names 张小明.
                return rpc("mylive", "userid", "3", "start", "0", "size", "20").startsWith("[{\"id\":\"2\"")
                        && rpc("comments_member", "liveid", "2").contains("张小明");
            }
        });
        assertTrue(TestSupport.dispatchers() <= before);
    }

    @Test
    public void discussionListsTheCommentsAndShowsOneSent() throws Exception {
        // Skips the login screens. User 3 is the one whose name 张小明 appears on the comments sent
        // below.
        loggedIn("3");
        final ActivityOnLive live = onLive("1");
        // Discussion is the default page, so its title starts out blue.
        assertEquals(blue(), ((TextView) live.findViewById(R.id.id_friend_tv)).getCurrentTextColor());
        final ListView comments = waitForRows(live, R.id.list_comment, 2);
        assertTrue(texts(comments).contains("同学们好，我们开始上课。"));
        final EditText box = (EditText) live.findViewById(R.id.et_live_comment_content);
        box.setText("我听懂了");
        live.findViewById(R.id.btn_send_live_comment_go).performClick();
        waitForRows(live, R.id.list_comment, 3);
        // The third row is the new comment, with the sender's name on its own line before the
        // text.
        assertTrue(texts(row(comments, 2)).contains("张小明\n"));
        assertTrue(texts(row(comments, 2)).contains("我听懂了"));
        // The input box must be empty again after a send.
        assertEquals("", box.getText().toString());
        box.setText("键盘发送");
        // The keyboard's send action must add a comment the same way the button does. The fourth
        // comment is then checked on the server, not in the row.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitForRows(live, R.id.list_comment, 4);
        assertTrue(rpc("get_live_comments", "liveid", "1").contains("键盘发送"));
    }

    @Test
    public void membersAreRePolledAndTheTeacherShown() throws Exception {
        loggedIn("3");
        ActivityOnLive live = onLive("1");
        // The camera tab selects the members page, index 1. The comment input bar is hidden
        // whenever the discussion page is not showing.
        live.findViewById(R.id.id_tab_camera_ll).performClick();
        assertEquals(1, ((ViewPager) live.findViewById(R.id.id_page_vp)).getCurrentItem());
        assertEquals(blue(), ((TextView) live.findViewById(R.id.id_chat_tv)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) live.findViewById(R.id.id_friend_tv)).getCurrentTextColor());
        assertEquals(View.GONE, live.findViewById(R.id.rl_comment_sofeinput).getVisibility());
        // Advancing the main looper's clock by 2000 ms lets a member poll fire. Each member
        // appears as a name line followed by a role line, teacher first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        ListView members = waitForRows(live, R.id.live_menber_list, 2);
        assertEquals("李老师\n教师\n张小明\n学生\n", texts(members));
        // Adding user 1 directly on the server and advancing another 2000 ms proves the list is
        // fetched again rather than loaded once: a third member must appear last.
        assertEquals("1", rpc("remember_live", "liveid", "1", "userid", "1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        members = waitForRows(live, R.id.live_menber_list, 3);
        assertTrue(texts(members).endsWith("王校长\n超级管理员\n"));

        // The setting tab shows the teacher page. Its title turns blue and the members title goes
        // back to black.
        live.findViewById(R.id.id_tab_setting_ll).performClick();
        assertEquals(blue(), ((TextView) live.findViewById(R.id.id_contacts_tv)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) live.findViewById(R.id.id_chat_tv)).getCurrentTextColor());
        final View card = live.findViewById(R.id.rl_teacher_pro);
        waitFor("the teacher", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The card's text must start with the teacher's name, class and title, each on its
                // own line.
                return texts(card).startsWith("李老师\n初二(1)班\n物理与数学教师");
            }
        });
        // Returning to the discussion tab brings the comment bar back.
        live.findViewById(R.id.id_tab_movie_mode_ll).performClick();
        assertEquals(blue(), ((TextView) live.findViewById(R.id.id_friend_tv)).getCurrentTextColor());
        assertEquals(View.VISIBLE, live.findViewById(R.id.rl_comment_sofeinput).getVisibility());
    }

    @Test
    public void emptyPagesShowTheirNoDataViews() {
        loggedIn("3");
        // Live 2 has no comments, and its teacher has no class, so the class field must be empty.
        final ActivityOnLive live = onLive("2");
        waitFor("no comments, the teacher without a class", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return live.findViewById(R.id.rl_no_comment).getVisibility() == View.VISIBLE
                        && text(live.findViewById(R.id.rl_teacher_pro), R.id.tv_techer_name_dail).equals("王校长");
            }
        });
        assertEquals("", text(live.findViewById(R.id.rl_teacher_pro), R.id.tv_teacher_class));
        live.finish();
        // Live 99 is unknown to the server. After a poll, both the members page and the teacher
        // page must show their no-data views.
        final ActivityOnLive unknown = onLive("99");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        waitFor("no members, no teacher", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unknown.findViewById(R.id.rl_no_menber).getVisibility() == View.VISIBLE
                        && unknown.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void leavingTakesTheUserOutOfTheMembersAndLandscapeTurnsBackFirst() throws Exception {
        loggedIn("3");
        ActivityController<ActivityOnLive> controller = onLiveController("1");
        ActivityOnLive live = controller.get();
        // After a switch to landscape, the title bar and comment bar are hidden and the window
        // gets FLAG_FULLSCREEN.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.GONE, live.findViewById(R.id.relative_vedio_title).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.rl_comment_sofeinput).getVisibility());
        assertTrue((live.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // In landscape, back only requests portrait and does not finish the activity.
        live.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        assertFalse(live.isFinishing());
        // The members tab is selected before returning to portrait. The comment bar then stays
        // hidden because it follows the tab as well as the orientation.
        live.findViewById(R.id.id_tab_camera_ll).performClick();
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, live.findViewById(R.id.relative_vedio_title).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.rl_comment_sofeinput).getVisibility());
        assertEquals(0, live.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        live.findViewById(R.id.id_tab_movie_mode_ll).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.rl_comment_sofeinput).getVisibility());
        assertTrue(rpc("comments_member", "liveid", "1").contains("张小明"));

        // In portrait, back finishes the screen, and user 3 must then drop out of live 1's members
        // on the server.
        live.onBackPressed();
        assertTrue(live.isFinishing());
        waitForMembersWithout("张小明");
        controller.destroy();
        // A second round as user 2, who is checked as 李老师: the title bar's back button must remove
        // that member too.
        Const.setUseId(RuntimeEnvironment.getApplication(), "2");
        live = onLive("1");
        live.findViewById(R.id.rl_back).performClick();
        assertTrue(live.isFinishing());
        waitForMembersWithout("李老师");
    }

    @Test
    public void livestudyPlaysTheStreamAndATapPlaysAnotherLive() throws Exception {
        loggedIn("3");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), livestudy.class);
        intent.putExtra("coursename", "声音的产生与传播");
        intent.putExtra("path", server.url() + "/media/live1.mp4");
        // livestudy receives only a course name and a stream path, with no liveid.
        ActivityController<livestudy> controller = Robolectric.buildActivity(livestudy.class, intent).setup();
        final livestudy study = controller.get();
        assertEquals("声音的产生与传播", text(study.getWindow().getDecorView(), R.id.live_video_name));
        ShadowVideoView video = shadowOf((VideoView) study.findViewById(R.id.jjlive_video));
        assertEquals(server.url() + "/media/live1.mp4", video.getVideoPath());
        ListView lives = waitForRows(study, R.id.list_live_video, 2);
        assertRow(row(lives, 1), "集合的运算", "王校长");
        // This is the baseline for the check that opening the next live adds no dispatchers.
        int before = TestSupport.dispatchers();

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertTrue((study.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        study.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, study.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(0, study.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Tapping row 1 must record live 2 in user 3's history, start a new livestudy and finish
        // the current one, so the screens do not stack.
        tap(lives, 1);
        waitFor("the other live", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return shadowOf(study).peekNextStartedActivity() != null
                        && rpc("mylive", "userid", "3", "start", "0", "size", "20").startsWith("[{\"id\":\"2\"");
            }
        });
        assertTrue(study.isFinishing());
        livestudy next = TestSupport.follow(study, livestudy.class);
        assertTrue(TestSupport.dispatchers() <= before);
        assertEquals("集合的运算", text(next.getWindow().getDecorView(), R.id.live_video_name));
        assertEquals(server.url() + "/media/live2.mp4", shadowOf((VideoView) next.findViewById(R.id.jjlive_video)).getVideoPath());
        // Destroying the first screen must stop its player.
        controller.destroy();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
    }

    @Test
    public void fragmentLiveAllListsUpcomingLivesSwitchesPagesAndMovesItsLine() {
        loggedIn("3");
        // A bare FragmentActivity hosts the fragment, so it is tested outside the tab host.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentLiveAll()).commitNow();
        waitForRows(host, R.id.lv_live_list, 2);
        ListView upcoming = waitForRows(host, R.id.list_prepare_live_will, 2);
        assertRow(row(upcoming, 0), "英语口语练习", "李老师");
        assertRow(row(upcoming, 1), "化学实验课", "李老师");
        ViewPager pager = (ViewPager) host.findViewById(R.id.id_page_vp_live);
        View line = host.findViewById(R.id.live_tab_line_iv);
        // With widthPixels 720, half is 360, and the line's starting leftMargin must be (360 - 70)
        // / 2 = 145.
        int half = host.getResources().getDisplayMetrics().widthPixels / 2;
        assertEquals((half - 70) / 2, ((LinearLayout.LayoutParams) line.getLayoutParams()).leftMargin);
        pager.beginFakeDrag();
        // Dragging by minus half the pager width moves half a page toward page 1. The margin must
        // grow by half / 2: in the 720 example that gives 180 + 145 = 325, within 1 px for
        // rounding.
        pager.fakeDragBy(-pager.getWidth() / 2f);
        assertEquals(half / 2 + (half - 70) / 2, ((LinearLayout.LayoutParams) line.getLayoutParams()).leftMargin, 1);
        pager.endFakeDrag();
        host.findViewById(R.id.ll_live_prepare).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(blue(), ((TextView) host.findViewById(R.id.tv_live_prepare)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) host.findViewById(R.id.tv_live_on)).getCurrentTextColor());
        host.findViewById(R.id.ll_live_on).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(blue(), ((TextView) host.findViewById(R.id.tv_live_on)).getCurrentTextColor());
    }

    @Test
    public void fragmentLiveAllShownAgainHasItsPages() {
        loggedIn("3");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentLiveAll all = new FragmentLiveAll();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, all).commitNow();
        waitForRows(host, R.id.lv_live_list, 2);
        // the tab host hides and shows a tab's fragment by detaching and attaching it
        host.getSupportFragmentManager().beginTransaction().detach(all).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(all).commitNow();
        // After the fragment is attached again its views are rebuilt, and both lists must fill
        // once more.
        waitForRows(host, R.id.lv_live_list, 2);
        waitForRows(host, R.id.list_prepare_live_will, 2);
    }

    @Test
    @Config(qualifiers = "h400dp")
    public void theMemberListKeepsItsPlaceWhenRePolled() throws Exception {
        loggedIn("3");
        assertEquals("1", rpc("remember_live", "liveid", "1", "userid", "1"));
        ActivityOnLive live = onLive("1");
        live.findViewById(R.id.id_tab_camera_ll).performClick();
        final ListView members = (ListView) live.findViewById(R.id.live_menber_list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // volleyIdle is required as well, so no request is still in flight when the position is
        // read.
        waitFor("3 members", () -> members.getCount() == 3 && TestSupport.volleyIdle());
        members.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        int first = members.getFirstVisiblePosition();
        // first > 0 shows that setSelection really scrolled the list.
        assertTrue(first > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        waitFor("the next poll", TestSupport::volleyIdle);
        shadowOf(Looper.getMainLooper()).idle();
        // After the next poll has refreshed the data, the first visible row must be unchanged: a
        // refresh must not reset the scroll.
        assertEquals(first, members.getFirstVisiblePosition());
    }

    @Test
    public void answersAfterTheScreenIsGoneAreDropped() throws Exception {
        loggedIn("3");
        // as in a fresh process, the image loader is not started yet
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The fragments are added and the host is taken down while holding the lock on the object
        // that RecorderCentreTest.backend returns for this server. Their answers are then awaited
        // and delivered on the main looper after the host is gone, and the test passes if nothing
        // throws.
        synchronized (RecorderCentreTest.backend(server)) {
            host.get().getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, FragmentOnLiveTeacher.newInstance("1"))
                    .add(android.R.id.content, new FragmentOnLiveList()).commitNow();
            host.pause().stop().destroy();
        }
        waitFor("the answers", TestSupport::volleyIdle);
        // Runs the response callbacks that volley posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void closedLivePagesLeaveTheActivityCollector() throws Exception {
        loggedIn("3");
        ActivityController<ActivityOnLive> live = onLiveController("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), livestudy.class).putExtra("path", server.url() + "/media/live1.mp4");
        ActivityController<livestudy> study = Robolectric.buildActivity(livestudy.class, intent).setup();
        waitFor("the answers", TestSupport::volleyIdle);
        // Reads the collector's private static list through reflection. Both screens must be in it
        // while they live and gone from it once they are destroyed.
        Field f = MzxActivityCollector.class.getDeclaredField("activities");
        f.setAccessible(true);
        List<?> collected = (List<?>) f.get(null);
        assertTrue(collected.contains(live.get()) && collected.contains(study.get()));
        live.pause().stop().destroy();
        study.pause().stop().destroy();
        assertFalse(collected.contains(live.get()) || collected.contains(study.get()));
    }

    // ---------------------------------------------------------------- helpers

    /** Robolectric's TabHost keeps the tab views out of the TabWidget: select the tab as a tap does. */
    private static void liveTab(Activity first) {
        ((TabHost) first.findViewById(android.R.id.tabhost)).setCurrentTabByTag("直播");
        // Runs the work posted by the tab switch, so the tab's content exists before any of its
        // views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user and server that Login saves, for the screens started after it. */
    private void loggedIn(String userId) {
        // The image base URL is a separate static on Firstpage, so it is set along with the saved
        // server and user.
        Const.setServerIp(RuntimeEnvironment.getApplication(), server.url());
        Const.setUseId(RuntimeEnvironment.getApplication(), userId);
        Firstpage.IMAGE_URL = server.url();
    }

    private ActivityController<ActivityOnLive> onLiveController(String liveId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOnLive.class);
        // The course name is built from the id, for example "直播1" for live 1. The path is
        // live1.mp4 whatever the live.
        intent.putExtra("coursename", "直播" + liveId);
        intent.putExtra("liveid", liveId);
        intent.putExtra("path", server.url() + "/media/live1.mp4");
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(ActivityOnLive.class, intent).setup();
    }

    private ActivityOnLive onLive(String liveId) {
        // The controller is dropped here. Tests that need configurationChange or destroy call
        // onLiveController instead.
        return onLiveController(liveId).get();
    }

    private void waitForMembersWithout(final String name) {
        waitFor(name + " leaving", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Polls live 1's member list on the server only.
                return !rpc("comments_member", "liveid", "1").contains(name);
            }
        });
    }

    private static ListView waitForRows(final Activity activity, final int listId, final int rows) {
        waitFor(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(listId);
                // The adapter count and the number of laid-out child views must both equal rows
                // exactly. The count alone can be right before layout has created the row views
                // that row() and texts() read.
                return list != null && list.getCount() == rows && list.getChildCount() == rows;
            }
        });
        return (ListView) activity.findViewById(listId);
    }

    /** A live row: course and teacher, and the start time in its own field, before the end time. */
    private static void assertRow(View row, String course, String teacher) {
        assertEquals(course, text(row, R.id.tv_live_class_name));
        assertEquals(teacher, text(row, R.id.tv_live_teacher_name));
        // Start must sort before end as plain strings, which only works when both times share one
        // format.
        assertTrue(text(row, R.id.live_star_time).compareTo(text(row, R.id.live_end_time)) < 0);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int blue() {
        // The theme colour that the selected titles are compared against.
        return RuntimeEnvironment.getApplication().getResources().getColor(R.color.bluetheme);
    }

    /** Asks the server directly, as a form POST. */
    private String rpc(String name, String... params) throws Exception {
        // Each call POSTs a form to /manage.php/rpc/ followed by the call name, on the current
        // stub server.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/manage.php/rpc/" + name).openConnection();
        c.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        // Parameters are read as name and value pairs, and only the values are URL-encoded. For
        // example ("liveid", "1", "userid", "3") gives the body "liveid=1&userid=3".
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole response body one token. An empty body would make
            // next() throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }
}
