/*
 * Robolectric tests of ActivityRecordAndPlayCenter, which lists recorder hosts from get_recorder,
 * and of the Transcribevideo screen that a row opens. centre() writes the admin's login state and
 * the server address before building the list screen. loaded then waits for 5 rows: a refresh
 * header, three hosts and a load-more footer. Pause, stop and start each ask in a dialog; confirm
 * accepts it and waits for the new status, while status() reads the server's own view by a direct
 * POST. Failure cases stop the StubServer, or point Firstpage.IMAGE_URL at a TestSupport.answering
 * server that returns a fixed body.
 */
package com.galdazo.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.*;

import com.galdazo.myapplication.Activity.ActivityRecordAndPlayCenter;
import com.galdazo.myapplication.Activity.Transcribevideo;
import com.galdazo.myapplication.Const.Const;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.*;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The recorder centre (get_recorder) and the control screen of one host (control_0650). */
@RunWith(RobolectricTestRunner.class)
public class RecorderCentreTest {
    /**
     * Text colour asserted on the pause and start buttons once their command has taken effect.
     */
    private static final int GREY = 0xffe1dfd4;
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
    public void adminOpensTheCentreFromTheMeTabAndAHostWithItsDetailsAndStream() {
        Activity first = AppStart.logIn(AppStart.launch(), server.url().replace("http://", ""), "admin", "admin123");
        ((FragmentTabHost) first.findViewById(android.R.id.tabhost)).setCurrentTabByTag("我");
        // The main looper is idled so that the 我 tab's views exist before the centre row is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        first.findViewById(R.id.rl_record_and_play).performClick();
        ActivityRecordAndPlayCenter centre = TestSupport.follow(first, ActivityRecordAndPlayCenter.class);
        ListView list = loaded(centre);
        // Each host name is followed by its status line; the third host shows "无法连接".
        assertTrue(TestSupport.texts(list).contains("一号录播主机\n录播中\n二号录播主机\n停止\n三号录播主机\n无法连接"));
        assertEquals(View.INVISIBLE, centre.findViewById(R.id.record_and_play_mainframe_progressBar).getVisibility());

        Transcribevideo host = open(centre, 1);
        // Seven fields joined with "|" (name, type, class, IP, net address, note, condition), as
        // details builds them.
        assertEquals("一号录播主机|0650|初二(1)班|192.168.1.101|00:1A:2B:3C:4D:01|教学楼101教室|录播中", details(host));
        ShadowVideoView video = shadowOf((VideoView) host.findViewById(R.id.transcribe_video));
        assertEquals(server.url() + "/media/recorder1.mp4", video.getVideoPath());
        // The prepared callback is fired by hand with a null player; after it, the load progress
        // bar must be GONE.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, host.findViewById(R.id.load_view_progressbar).getVisibility());

        host.findViewById(R.id.transcribe_video_back).performClick();
        assertTrue(host.isFinishing());
        centre.findViewById(R.id.btn_Record_and_play_back).performClick();
        assertTrue(centre.isFinishing());
    }

    @Test
    public void pauseStopAndStartAskFirstThenFollowTheServerAndTheCentreReloads() throws Exception {
        ActivityController<ActivityRecordAndPlayCenter> controller = centre();
        final ActivityRecordAndPlayCenter centre = controller.get();
        ListView list = loaded(centre);
        Transcribevideo host = open(centre, 1);
        ShadowVideoView video = shadowOf((VideoView) host.findViewById(R.id.transcribe_video));
        Button pause = (Button) host.findViewById(R.id.transcribe_pause);
        Button start = (Button) host.findViewById(R.id.transcribe_start);
        start.performClick();
        // The first host is recording, so tapping start raises no dialog at all.
        assertNull("recording: start is blocked", ShadowDialog.getLatestDialog());

        pause.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.texts(ask.getWindow().getDecorView()).contains("确定要暂停该录播主机吗？"));
        // Declining closes the dialog and leaves the server's status at "录播中".
        ask.findViewById(R.id.custom_dialog_negative).performClick();
        assertFalse(ask.isShowing());
        assertEquals("录播中", status());

        confirm(host, pause, "已暂停");
        assertEquals("已暂停", status());
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(View.VISIBLE, host.findViewById(R.id.transcribe_is_pause).getVisibility());
        assertEquals(GREY, pause.getCurrentTextColor());
        pause.performClick();
        // While paused, a second pause tap opens no new dialog, so the latest dialog is still the
        // one already dismissed.
        assertFalse("paused: pause is blocked", ShadowDialog.getLatestDialog().isShowing());

        confirm(host, (Button) host.findViewById(R.id.transcribe_stop), "已停止");
        // The host screen shows "已停止", while the server reports the same state as "停止".
        assertEquals("停止", status());

        // pulled down, the centre shows the server's state again
        pull(list);
        TestSupport.waitFor("the refreshed hosts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After the pull, the list text starts with the header's "下拉刷新" and then the first
                // host with the server's new status.
                return TestSupport.texts(centre.findViewById(R.id.record_and_play_mainframe_list)).startsWith("下拉刷新\n一号录播主机\n停止\n");
            }
        });

        confirm(host, start, "录播中");
        assertEquals("录播中", status());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(GREY, start.getCurrentTextColor());

        // coming back to the centre relaunches it
        host.finish();
        // Restarting the centre after it was stopped makes it finish and start a new instance of
        // itself.
        controller.pause().stop().restart();
        assertTrue(centre.isFinishing());
        assertEquals(ActivityRecordAndPlayCenter.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hostStatesBlockTheirButtons() {
        ActivityRecordAndPlayCenter centre = centre().get();
        loaded(centre);
        // Position 3 is the third host, since row 0 is the refresh header; its condition is "连接异常"
        // and none of its three buttons opens a dialog.
        Transcribevideo broken = open(centre, 3);
        assertEquals("连接异常", text(broken, R.id.transcribe_condition));
        assertEquals("0650", text(broken, R.id.transcribe_type));
        assertEquals(View.VISIBLE, broken.findViewById(R.id.connect_unusual).getVisibility());
        for (int id : new int[]{R.id.transcribe_pause, R.id.transcribe_stop, R.id.transcribe_start}) {
            broken.findViewById(id).performClick();
        }
        assertNull(ShadowDialog.getLatestDialog());

        Transcribevideo stopped = open(centre, 2);
        // The second host has no class (shown as "null") and the note "无"; stopped, it only
        // accepts start.
        assertEquals("二号录播主机|0650|null|192.168.1.102|00:1A:2B:3C:4D:02|无|已停止", details(stopped));
        stopped.findViewById(R.id.transcribe_pause).performClick();
        stopped.findViewById(R.id.transcribe_stop).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        stopped.findViewById(R.id.transcribe_start).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fullScreenIsLandscapeWithoutTheTopBarAndBackReturnsToPortraitFirst() {
        ActivityRecordAndPlayCenter centre = centre().get();
        TestSupport.tap(loaded(centre), 1);
        ActivityController<Transcribevideo> controller =
                Robolectric.buildActivity(Transcribevideo.class, shadowOf(centre).getNextStartedActivity()).setup();
        Transcribevideo host = controller.get();
        View top = host.findViewById(R.id.transcribe_top);

        // The full-screen button only requests landscape, so the test delivers the landscape
        // configuration itself with rotate.
        host.findViewById(R.id.delete_transcribe_engine).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
        rotate(controller, Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(View.GONE, top.getVisibility());
        assertTrue(fullScreen(host));

        // The first back press in full screen turns back to portrait without finishing; only the
        // second press finishes the screen.
        host.onBackPressed();
        assertFalse(host.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.getRequestedOrientation());
        rotate(controller, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertFalse(fullScreen(host));
        host.onBackPressed();
        assertTrue(host.isFinishing());
    }

    @Test
    public void aFailedLoadOrRefreshStopsSpinningAndToasts() {
        ActivityRecordAndPlayCenter centre = centre().get();
        ListView list = loaded(centre);
        server.stop();
        pull(list);
        // The failed refresh keeps the 5 rows that were loaded before.
        refreshed(list, 5);
        assertEquals("连接服务器失败", TestSupport.lastToast());

        // Toasts are cleared so that the toast awaited next comes from the new centre.
        ShadowToast.reset();
        final ActivityRecordAndPlayCenter offline = centre().get();
        TestSupport.waitFor("the toast", () -> "连接服务器失败".equals(TestSupport.lastToast()));
        assertEquals(View.INVISIBLE, offline.findViewById(R.id.record_and_play_mainframe_progressBar).getVisibility());
    }

    @Test
    public void anEmptyOrUnreadableReplyEndsTheRefreshWithNoHosts() throws Exception {
        ActivityRecordAndPlayCenter centre = centre().get();
        ListView list = loaded(centre);
        // Two replies: an empty "rows" array, and a body that is not JSON.
        for (String body : new String[]{"{\"rows\":[]}", "<html>"}) {
            HttpServer http = TestSupport.answering(body);
            // The refresh request follows Firstpage.IMAGE_URL, so pointing it at the answering
            // server redirects the pull.
            Firstpage.IMAGE_URL = "http://127.0.0.1:" + http.getAddress().getPort();
            pull(list);
            // Each bad reply ends the refresh with 2 rows; pointing back at the server and pulling
            // again restores 5.
            refreshed(list, 2); // refresh header and load-more footer only
            http.stop(0);
            Firstpage.IMAGE_URL = server.url();
            pull(list);
            refreshed(list, 5);
        }
    }

    /** A finger pulls the list down past its header and lets go. */
    private static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        // Down at y 10, a move to y 1000 and release, all with one down time; right after the
        // release, the header must read "正在刷新...".
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 1000, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 1000, 0));
        assertEquals("正在刷新...", ((TextView) list.findViewById(R.id.mzx_header_text)).getText().toString());
    }

    /** Waits for the refresh header to close over a list of that many rows. */
    private static void refreshed(final ListView list, final int rows) {
        final TextView header = (TextView) list.findViewById(R.id.mzx_header_text);
        // Done once the header reads "下拉刷新" again and the list has exactly rows entries, header
        // and footer included.
        TestSupport.waitFor("the refresh to end", () -> "下拉刷新".equals(header.getText().toString()) && list.getCount() == rows);
    }

    /** The stand-in server's state: its answers wait while a test holds this lock. */
    static Object backend(StubServer server) throws Exception {
        // Reads StubServer's private field backend by reflection.
        java.lang.reflect.Field f = StubServer.class.getDeclaredField("backend");
        f.setAccessible(true);
        return f.get(server);
    }

    private static void rotate(ActivityController<?> controller, int orientation) {
        // Copies the current configuration and changes only its orientation before handing it to
        // the controller.
        Configuration config = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        config.orientation = orientation;
        controller.configurationChange(config);
    }

    private static boolean fullScreen(Activity a) {
        // True when the window's flags include FLAG_FULLSCREEN.
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** The centre as the 我 tab starts it, with the admin's login state. */
    private ActivityController<ActivityRecordAndPlayCenter> centre() {
        Context app = RuntimeEnvironment.getApplication();
        Const.setServerIp(app, server.url());
        // User id "1" with the admin flag, the state the 我 tab has for the admin account.
        Const.setUseId(app, "1");
        Const.setAdmin(app, true);
        Firstpage.IMAGE_URL = server.url();
        return Robolectric.buildActivity(ActivityRecordAndPlayCenter.class, new Intent(app, ActivityRecordAndPlayCenter.class)).setup();
    }

    private static ListView loaded(Activity centre) {
        final ListView list = (ListView) centre.findViewById(R.id.record_and_play_mainframe_list);
        TestSupport.waitFor("the recorder hosts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == 5; // refresh header, 3 hosts, load-more footer
            }
        });
        return list;
    }

    /** Taps the host of data row n-1 (position n: the list has one header row). */
    private static Transcribevideo open(Activity centre, int position) {
        TestSupport.tap((ListView) centre.findViewById(R.id.record_and_play_mainframe_list), position);
        return TestSupport.follow(centre, Transcribevideo.class);
    }

    private static String details(Activity host) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.transcribe_name, R.id.transcribe_type, R.id.transcribe_class, R.id.transcribe_IP, R.id.transcribe_net_address,
                R.id.transcribe_note, R.id.transcribe_condition}) {
            // The separator goes only between fields, so seven fields give six "|".
            sb.append(sb.length() > 0 ? "|" : "").append(text(host, id));
        }
        return sb.toString();
    }

    /** Taps a command button, confirms, and waits for the status text that the server's answer brings. */
    private static void confirm(final Activity host, Button button, final String status) {
        button.performClick();
        // Accepts the dialog that the click just opened, then waits until the host's condition
        // text equals the expected status.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        TestSupport.waitFor(status, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status.equals(text(host, R.id.transcribe_condition));
            }
        });
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The status the server now gives host 一号录播主机. */
    private String status() throws Exception {
        // Status of the first row of get_recorder, the host 一号录播主机.
        return new JSONObject(post(server, "get_recorder", "")).getJSONArray("rows").getJSONObject(0).getString("_STATUS");
    }

    /** A form POST straight to the server's rpc name; the answer's body. */
    static String post(StubServer server, String name, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/manage.php/rpc/" + name).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        // The output stream is closed before the reply is read.
        out.close();
        return new String(read(c.getInputStream()), "UTF-8");
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        in.close();
        return body.toByteArray();
    }
}
