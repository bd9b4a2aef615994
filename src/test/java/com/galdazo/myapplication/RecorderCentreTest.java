package com.galdazo.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.galdazo.myapplication.Activity.ActivityRecordAndPlayCenter;
import com.galdazo.myapplication.Activity.Transcribevideo;
import com.galdazo.myapplication.Const.Const;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The recorder centre (get_recorder) and the control screen of one host (control_0650). */
@RunWith(RobolectricTestRunner.class)
public class RecorderCentreTest {
    private static final int GREY = 0xffe1dfd4;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void adminOpensTheCentreFromTheMeTabSeesHostsAndOpensOne() {
        Activity first = AppStart.logIn(AppStart.launch(), server.url().replace("http://", ""), "admin", "admin123");
        ((FragmentTabHost) first.findViewById(android.R.id.tabhost)).setCurrentTabByTag("我");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        first.findViewById(R.id.rl_record_and_play).performClick();
        ActivityRecordAndPlayCenter centre = TestSupport.follow(first, ActivityRecordAndPlayCenter.class);
        final ListView list = loaded(centre);
        String shown = TestSupport.texts(list);
        assertTrue(shown, shown.contains("一号录播主机\n录播中\n二号录播主机\n停止\n三号录播主机\n无法连接"));
        assertEquals(View.INVISIBLE, centre.findViewById(R.id.record_and_play_mainframe_progressBar).getVisibility());

        // data row 0 sits at position 1, under the refresh header
        list.performItemClick(list.getChildAt(1), 1, 0);
        Transcribevideo host = TestSupport.follow(centre, Transcribevideo.class);
        assertEquals("一号录播主机|初二(1)班|192.168.1.101|00:1A:2B:3C:4D:01|教学楼101教室|录播中",
                text(host, R.id.transcribe_name) + "|" + text(host, R.id.transcribe_class) + "|" + text(host, R.id.transcribe_IP)
                        + "|" + text(host, R.id.transcribe_net_address) + "|" + text(host, R.id.transcribe_note)
                        + "|" + text(host, R.id.transcribe_condition));
        ShadowVideoView video = shadowOf((VideoView) host.findViewById(R.id.transcribe_video));
        assertEquals(server.url() + "/media/recorder1.mp4", video.getVideoPath());
        assertEquals(View.VISIBLE, host.findViewById(R.id.load_view_progressbar).getVisibility());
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
        ActivityRecordAndPlayCenter centre = controller.get();
        ListView list = loaded(centre);
        list.performItemClick(list.getChildAt(1), 1, 0);
        Transcribevideo host = TestSupport.follow(centre, Transcribevideo.class);
        ShadowVideoView video = shadowOf((VideoView) host.findViewById(R.id.transcribe_video));
        Button pause = (Button) host.findViewById(R.id.transcribe_pause);
        Button stop = (Button) host.findViewById(R.id.transcribe_stop);
        Button start = (Button) host.findViewById(R.id.transcribe_start);
        assertEquals(GREY, start.getCurrentTextColor());
        start.performClick();
        assertNull("recording: start is blocked", ShadowDialog.getLatestDialog());

        pause.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.texts(ask.getWindow().getDecorView()).contains("确定要暂停该录播主机吗？"));
        ask.findViewById(R.id.custom_dialog_negative).performClick();
        assertFalse(ask.isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("录播中", status("192.168.1.101"));

        confirm(host, pause, "已暂停");
        assertEquals("已暂停", status("192.168.1.101"));
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(View.VISIBLE, host.findViewById(R.id.transcribe_is_pause).getVisibility());
        assertEquals(GREY, pause.getCurrentTextColor());
        assertEquals(0xff000000, start.getCurrentTextColor());
        pause.performClick();
        assertFalse("paused: pause is blocked", ShadowDialog.getLatestDialog().isShowing());

        confirm(host, stop, "已停止");
        assertEquals("停止", status("192.168.1.101"));
        assertEquals(View.VISIBLE, host.findViewById(R.id.transcribe_is_stop).getVisibility());
        assertEquals(GREY, pause.getCurrentTextColor());
        assertEquals(GREY, stop.getCurrentTextColor());

        // the centre shows the server's state again when pulled down
        pull(list);
        TestSupport.waitFor("the refreshed hosts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.texts(centre.findViewById(R.id.record_and_play_mainframe_list)).startsWith("下拉刷新\n一号录播主机\n停止\n");
            }
        });

        confirm(host, start, "录播中");
        assertEquals("录播中", status("192.168.1.101"));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.INVISIBLE, host.findViewById(R.id.transcribe_is_stop).getVisibility());
        assertEquals(GREY, start.getCurrentTextColor());

        // coming back to the centre relaunches it
        host.finish();
        controller.pause().stop().restart();
        assertTrue(centre.isFinishing());
        assertEquals(ActivityRecordAndPlayCenter.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hostStatesBlockTheirButtons() {
        ActivityRecordAndPlayCenter centre = centre().get();
        ListView list = loaded(centre);
        list.performItemClick(list.getChildAt(3), 3, 0);
        Transcribevideo broken = TestSupport.follow(centre, Transcribevideo.class);
        assertEquals("连接异常", text(broken, R.id.transcribe_condition));
        assertEquals(View.VISIBLE, broken.findViewById(R.id.connect_unusual).getVisibility());
        for (int id : new int[]{R.id.transcribe_pause, R.id.transcribe_stop, R.id.transcribe_start}) {
            broken.findViewById(id).performClick();
            assertNull(ShadowDialog.getLatestDialog());
        }

        list.performItemClick(list.getChildAt(2), 2, 0);
        Transcribevideo stopped = TestSupport.follow(centre, Transcribevideo.class);
        assertEquals("已停止|无|null", text(stopped, R.id.transcribe_condition) + "|" + text(stopped, R.id.transcribe_note)
                + "|" + text(stopped, R.id.transcribe_class));
        stopped.findViewById(R.id.transcribe_pause).performClick();
        stopped.findViewById(R.id.transcribe_stop).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        stopped.findViewById(R.id.transcribe_start).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fullScreenIsLandscapeWithoutTheTopBarAndBackReturnsToPortraitFirst() {
        ActivityRecordAndPlayCenter centre = centre().get();
        ListView list = loaded(centre);
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent intent = shadowOf(centre).getNextStartedActivity();
        ActivityController<Transcribevideo> controller = Robolectric.buildActivity(Transcribevideo.class, intent).setup();
        Transcribevideo host = controller.get();
        View top = host.findViewById(R.id.transcribe_top);

        host.findViewById(R.id.delete_transcribe_engine).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
        rotate(controller, Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(View.GONE, top.getVisibility());
        assertTrue(fullScreen(host));

        host.onBackPressed();
        assertFalse(host.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.getRequestedOrientation());
        rotate(controller, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertFalse(fullScreen(host));

        host.onBackPressed();
        assertTrue(host.isFinishing());
    }

    private static void rotate(ActivityController<?> controller, int orientation) {
        Configuration config = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        config.orientation = orientation;
        controller.configurationChange(config);
    }

    private static boolean fullScreen(Activity a) {
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** The centre as the 我 tab starts it, with the admin's login state. */
    private ActivityController<ActivityRecordAndPlayCenter> centre() {
        Const.setServerIp(RuntimeEnvironment.getApplication(), server.url());
        Const.setUseId(RuntimeEnvironment.getApplication(), "1");
        Const.setAdmin(RuntimeEnvironment.getApplication(), true);
        Firstpage.IMAGE_URL = server.url();
        return Robolectric.buildActivity(ActivityRecordAndPlayCenter.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityRecordAndPlayCenter.class)).setup();
    }

    /** Taps a command button, confirms, and waits for the status text the server's answer brings. */
    private static void confirm(final Activity host, Button button, final String status) {
        button.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        TestSupport.waitFor(status, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status.equals(text(host, R.id.transcribe_condition));
            }
        });
    }

    /** A finger pulling the list down from its top. */
    private static void pull(ListView list) {
        long t = android.os.SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 1000, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 1000, 0));
    }

    /** The status the server now gives the host at ip. */
    private String status(String ip) throws Exception {
        JSONArray rows = new JSONObject(post("get_recorder", "page=1&rows=100")).getJSONArray("rows");
        for (int i = 0; i < rows.length(); i++) {
            if (ip.equals(rows.getJSONObject(i).getString("IP"))) {
                return rows.getJSONObject(i).getString("_STATUS");
            }
        }
        return null;
    }

    private String post(String name, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/manage.php/rpc/" + name).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        in.close();
        return body.toString("UTF-8");
    }

    private static ListView loaded(Activity centre) {
        final ListView list = (ListView) centre.findViewById(R.id.record_and_play_mainframe_list);
        TestSupport.waitFor("the recorder hosts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == 5;
            }
        });
        return list;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
