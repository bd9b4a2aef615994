/*
 * Drives the video upload screens end to end under Robolectric against a local StubServer started
 * fresh for each test, with Wi-Fi reported as disconnected. A test reaches its screen either by
 * walking from the logged-in first page or by building Uploaddata or Setsort directly from the
 * preferences that loggedIn writes. It then pumps the main looper through TestSupport.waitFor
 * while server answers arrive on Volley's threads. Category choices made on the wheel dialog or in
 * Setsort are checked on the form and in the category and attribute extras handed on at upload.
 * The full upload is checked against the server's own video list and stored file.
 */
package com.galdazo.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.*;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.widget.*;

import com.galdazo.myapplication.Activity.*;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.View.WheelView;
import com.galdazo.myapplication.service.UploadVedioService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Uploading a video from the 我 tab: pick, preview, describe, categorise, send (upload_video). */
@RunWith(RobolectricTestRunner.class)
public class UploadFlowTest {
    /**
     * Replaced in aLevelWithoutGradesIsUploadedAsTheLevelAlone by a server with a changed seed, so
     * tearDown stops whichever server is current.
     */
    private StubServer server;
    /**
     * A temporary copy of the lesson video, so a test can delete it to make an upload fail without
     * touching the stub files.
     */
    private File video;

    @Before
    public void setUp() throws Exception {
        // Clears the previous test's queue, database handle, activities and news lists before
        // anything here starts a screen.
        TestSupport.resetStatics();
        // Port 0 lets the system choose a free port; server.url() carries the port actually bound.
        server = StubServer.start(0);
        video = File.createTempFile("lesson", ".mp4");
        Files.copy(new File("stubs/server/files/media/lesson1.mp4").toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Wi-Fi is off
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Volley is stopped before the server, so no dispatcher thread is still waiting on a server
     * that is gone.
     */
    @After
    public void tearDown() {
        TestSupport.stopVolley();
        server.stop();
        video.delete();
    }

    @Test
    public void teacherUploadsAVideoFromTheMeTabAndTheServerListsIt() throws Exception {
        Activity first = AppStart.logIn(AppStart.launch(), server.url().replace("http://", ""), "teacher", "teacher123");
        ((FragmentTabHost) first.findViewById(android.R.id.tabhost)).setCurrentTabByTag("我");
        shadowOf(Looper.getMainLooper()).idle();
        first.findViewById(R.id.upload).performClick();
        // Because setUp marked Wi-Fi as disconnected, tapping upload first asks for confirmation
        // instead of opening the upload screen.
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您当前处在非WIFI状态下，确定要上传吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_negative).performClick();
        // Declining the dialog must start nothing; the second tap below accepts it.
        assertNull(shadowOf(first).getNextStartedActivity());
        first.findViewById(R.id.upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();

        // the gallery hands back the chosen video
        Uploadvideo hub = TestSupport.follow(first, Uploadvideo.class);
        // The hub asks the gallery with ACTION_PICK; receiveResult plays the gallery's part by
        // handing back a file Uri for the temporary video.
        ShadowActivity.IntentForResult pick = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(hub).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Uploadplay preview = TestSupport.follow(hub, Uploadplay.class);
        // The preview must play the very file that was picked, compared by path.
        assertEquals(video.getPath(), shadowOf((VideoView) preview.findViewById(R.id.upload_video)).getVideoPath());
        preview.findViewById(R.id.next_btn).performClick();

        // The form can only be filled once its default category and first answers are in, since
        // the wheels are built from them.
        Uploaddata form = loaded(TestSupport.follow(preview, Uploaddata.class));
        ((EditText) form.findViewById(R.id.upload_name)).setText("浮力实验");
        ((EditText) form.findViewById(R.id.upload_key)).setText("浮力,实验");
        ((EditText) form.findViewById(R.id.upload_describe)).setText("用弹簧测力计测量浮力。");
        // The counter shows the description's length: the eleven characters set above give "11".
        assertEquals("11", text(form, R.id.describe_text));
        // Choosing private and then public checks that a later choice replaces the earlier one on
        // the form.
        pick(form, R.id.privacy, Setprivacy.class, R.id.btn_private);
        assertEquals("私有", text(form, R.id.privacy_set));
        pick(form, R.id.privacy, Setprivacy.class, R.id.btn_public);
        assertEquals("公开", text(form, R.id.privacy_set));
        pick(form, R.id.information, Setinformation.class, R.id.btn_weike);
        assertEquals("微课", text(form, R.id.information_set));

        // the wheels: stage 初中 (its first grade 初一 follows), subject 数学
        form.findViewById(R.id.sort).performClick();
        // Held final so the wait below can read the dialog's wheels.
        final Dialog wheels = ShadowDialog.getLatestDialog();
        // One row down the stage wheel selects the second stage, 初中; the grade and subject wheels
        // then reload from the server.
        turn((WheelView) wheels.findViewById(R.id.wheel_view_wv), 1);
        TestSupport.waitFor("the subjects of 初一", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.texts(wheels.findViewById(R.id.wheel_view_wv3)).equals("语文\n数学\n英语\n")
                        && TestSupport.texts(wheels.findViewById(R.id.wheel_view_wv2)).equals("初一\n初二\n");
            }
        });
        // Without this pause the second subjects answer could arrive after the subject wheel is
        // turned and reset it.
        settle(); // the stage change asks for the subjects twice (initgrad and its listener)
        // One row down the subject wheel moves from 语文 to 数学.
        turn((WheelView) wheels.findViewById(R.id.wheel_view_wv3), 1);
        // Closing the dialog writes stage, grade and subject to the form, separated by slashes.
        wheels.findViewById(R.id.delete_button).performClick();
        assertFalse(wheels.isShowing());
        assertEquals("初中/初一/数学", text(form, R.id.sort_set));

        form.findViewById(R.id.upload_start).performClick();
        // Starting the upload finishes the form and opens Uploadvideo as a progress screen that
        // starts at 0%.
        assertTrue(form.isFinishing());
        final Uploadvideo progress = TestSupport.follow(form, Uploadvideo.class);
        assertEquals("正在上传 0%", text(progress, R.id.uploadvideo_text));
        // The progress screen hands the work to UploadVedioService; Robolectric does not run
        // started services, so the test builds it and calls startCommand itself.
        Intent send = shadowOf(progress).getNextStartedService();
        assertEquals(UploadVedioService.START_UPLOAD, send.getAction());
        Robolectric.buildService(UploadVedioService.class, send).create().startCommand(0, 1);
        TestSupport.waitFor("the upload to end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "上传完成".equals(text(progress, R.id.uploadvideo_text));
            }
        });
        // Completion leaves the bar at 100 with no toast shown.
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.uploadvideo_progress)).getProgress());
        assertNull(TestSupport.lastToast());

        // the server lists it (public, 微课, 初一 数学, by 李老师) with the file sent
        JSONArray found = new JSONArray(RecorderCentreTest.post(server, "videolist", "isnice=2&categoryid=21.2&keywork=%E6%B5%AE%E5%8A%9B"));
        assertEquals(1, found.length());
        JSONObject v = found.getJSONObject(0);
        // NAME holds the subject; username is the teacher the stub seed names for user 2.
        assertEquals("浮力实验|数学|李老师", v.getString("videoname") + "|" + v.getString("NAME") + "|" + v.getString("username"));
        // Fetches the stored file's URL by the listed id and compares its bytes with the file that
        // was sent.
        String path = new JSONArray(RecorderCentreTest.post(server, "get_video_path", "ID=" + v.getString("id"))).getJSONObject(0).getString("Videopath");
        assertTrue(Arrays.equals(Files.readAllBytes(video.toPath()), RecorderCentreTest.read(new URL(path).openStream())));

        // the same upload once the file is gone fails with a toast
        video.delete();
        // The same start intent is replayed with start id 2 after the file is deleted, so the
        // service must report failure with a toast.
        Robolectric.buildService(UploadVedioService.class, send).create().startCommand(0, 2);
        TestSupport.waitFor("the failure", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "上传失败".equals(TestSupport.lastToast());
            }
        });
    }

    @Test
    public void anIncompleteFormIsRefusedAndTheDescriptionStopsAt70() {
        // An empty form is refused first; then a form with name and key but no description is
        // refused again.
        Uploaddata form = form();
        form.findViewById(R.id.upload_start).performClick();
        assertEquals("请把内容填写完整", TestSupport.lastToast());
        ((EditText) form.findViewById(R.id.upload_name)).setText("浮力实验");
        ((EditText) form.findViewById(R.id.upload_key)).setText("浮力");
        // Resetting the toast record makes the next assertion see a new toast and not the one left
        // from the first tap.
        ShadowToast.reset();
        form.findViewById(R.id.upload_start).performClick();
        assertEquals("请把内容填写完整", TestSupport.lastToast());
        assertFalse(form.isFinishing());
        // A refused form neither finishes nor starts the progress screen.
        assertNull(shadowOf(form).getNextStartedActivity());

        EditText describe = (EditText) form.findViewById(R.id.upload_describe);
        // Seventy '\0' characters replaced by 字 give a description exactly at the limit.
        describe.setText(new String(new char[70]).replace('\0', '字'));
        assertEquals("70", text(form, R.id.describe_text));
        describe.setSelection(70);
        describe.append("多");
        // A 71st character is refused with a toast, and the text and the counter both stay at 70.
        assertEquals("字数不能超过70", TestSupport.lastToast());
        assertEquals(70, describe.length());
        assertEquals("70", text(form, R.id.describe_text));
    }

    @Test
    public void setsortReturnsStageGradeAndSubjectToTheForm() {
        Uploaddata form = form();
        // Counted before Setsort runs so the check at the end shows its requests left no extra
        // dispatcher threads running.
        int before = TestSupport.dispatchers();
        // Request code 6 is also what Setsort returns as its result code, as the assertion below
        // expects.
        form.startActivityForResult(new Intent(form, Setsort.class), 6);
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        Setsort sort = Robolectric.buildActivity(Setsort.class, asked.intent).setup().get();
        sort.findViewById(R.id.sure).performClick();
        // Confirming with nothing chosen, or opening grade before stage, or subject before grade,
        // each gives its own toast.
        assertEquals("请选择一个分类", TestSupport.lastToast());
        sort.findViewById(R.id.grade).performClick();
        assertEquals("请先选择学段分类", TestSupport.lastToast());
        choose(sort, R.id.xueduan, "小学\n初中\n高中\n", 1);
        sort.findViewById(R.id.subject).performClick();
        assertEquals("请先选择年级分类", TestSupport.lastToast());
        choose(sort, R.id.grade, "初一\n初二\n", 1);
        choose(sort, R.id.subject, "语文\n数学\n英语\n物理\n", 3);
        sort.findViewById(R.id.sure).performClick();
        assertTrue(sort.isFinishing());
        assertEquals(6, shadowOf(sort).getResultCode());
        Intent result = shadowOf(sort).getResultIntent();
        // The test expects second stage with second grade to give category "22", and the fourth
        // subject row (index 3) to give attribute "4".
        assertEquals("22|4", result.getStringExtra("category") + "|" + result.getStringExtra("attribute"));
        shadowOf(form).receiveResult(asked.intent, 6, result);
        // Setsort's result is shown with arrows, while the wheel dialog writes slashes.
        assertEquals("初中→初二→物理", text(form, R.id.sort_set));
        assertTrue(TestSupport.dispatchers() <= before);

        // SetLiveCover opened with no extras must stay open and not finish itself.
        assertFalse(Robolectric.buildActivity(SetLiveCover.class).setup().get().isFinishing());
    }

    @Test
    public void gradeAndSubjectWheelsTurnedAloneAreWhatIsUploaded() {
        final Uploaddata form = form();
        int before = TestSupport.dispatchers();
        form.findViewById(R.id.sort).performClick();
        Dialog wheels = ShadowDialog.getLatestDialog();
        // Only the grade wheel is turned; the stage stays at 小学, and the subject falls back to the
        // first subject of the new grade.
        turn((WheelView) wheels.findViewById(R.id.wheel_view_wv2), 1);
        TestSupport.waitFor("the subjects of 三年级", () -> "小学/三年级/语文".equals(text(form, R.id.sort_set)));
        turn((WheelView) wheels.findViewById(R.id.wheel_view_wv3), 1);
        wheels.findViewById(R.id.delete_button).performClick();
        assertEquals("小学/三年级/数学", text(form, R.id.sort_set));
        // The extras sent with the upload must match the wheels: third grade of stage 1 gives
        // "12", and 数学 gives "2".
        assertEquals("12|2", sent(form));
        assertTrue(TestSupport.dispatchers() <= before);
    }

    @Test
    public void aLevelWithoutGradesIsUploadedAsTheLevelAlone() throws Exception {
        // the seed with a stage 职高 that has no grades
        server.stop();
        // A seed that adds stage 4, 职高, with no grade rows under it; the replace depends on the
        // exact spacing of the 高中 row, and a different seed layout would leave the text unchanged.
        File dir = Files.createTempDirectory("seed").toFile();
        File seed = new File(dir, "seed.txt");
        String rows = new String(Files.readAllBytes(new File("stubs/server/seed.txt").toPath()), StandardCharsets.UTF_8);
        Files.write(seed.toPath(), rows.replace("3  | 0      | 高中   |", "3  | 0      | 高中   |\n4  | 0      | 职高   |").getBytes(StandardCharsets.UTF_8));
        // The property points the restarted StubServer at the temporary seed and is cleared in
        // finally, so later tests get the default seed.
        System.setProperty("stubserver.dir", dir.getPath());
        try {
            server = StubServer.start(0);
        } finally {
            System.clearProperty("stubserver.dir");
            seed.delete();
            dir.delete();
        }
        final Uploaddata form = form();
        form.findViewById(R.id.sort).performClick();
        final Dialog wheels = ShadowDialog.getLatestDialog();
        // Three rows down the stage wheel reaches the fourth stage, 职高, whose grade wheel then
        // comes back empty.
        turn((WheelView) wheels.findViewById(R.id.wheel_view_wv), 3);
        TestSupport.waitFor("no grades", () -> TestSupport.texts(wheels.findViewById(R.id.wheel_view_wv2)).isEmpty());
        wheels.findViewById(R.id.delete_button).performClick();
        assertEquals("职高", text(form, R.id.sort_set));
        // A stage without grades is sent as its own id with attribute "0".
        assertEquals("4|0", sent(form));
    }

    @Test
    public void setsortLeftBeforeItsStagesArriveShowsNoPopup() throws Exception {
        ActivityController<Setsort> controller = Robolectric.buildActivity(Setsort.class, loggedIn(Setsort.class)).setup();
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The stage tap, the back tap and the teardown all run while this thread holds the backend
        // object's monitor, so the stages answer arrives only after the screen is destroyed.
        synchronized (RecorderCentreTest.backend(server)) {
            controller.get().findViewById(R.id.xueduan).performClick();
            controller.get().findViewById(R.id.settype_back).performClick();
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the answer reaches the main thread after the screen is gone
        long end = System.currentTimeMillis() + 10000;
        // Sleeps until the late answer has posted work to the main looper, up to 10 s, and then
        // runs it.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Running the late answer must open no popup on the destroyed screen.
        assertSame(before, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    /** Completes the form and sends it: the category and attribute handed to the upload. */
    private static String sent(Uploaddata form) {
        ((EditText) form.findViewById(R.id.upload_name)).setText("浮力实验");
        ((EditText) form.findViewById(R.id.upload_key)).setText("浮力");
        ((EditText) form.findViewById(R.id.upload_describe)).setText("实验");
        // Sending must pass validation here; a null next activity would fail the helper with a
        // NullPointerException.
        form.findViewById(R.id.upload_start).performClick();
        Intent sent = shadowOf(form).getNextStartedActivity();
        return sent.getStringExtra("category") + "|" + sent.getStringExtra("attribute");
    }

    /** The state Login leaves for the teacher, and an Intent for screen. */
    private Intent loggedIn(Class<? extends Activity> screen) {
        // Writes the same preferences a teacher login leaves (server address, user id "2", teacher
        // flag) and points image URLs at the server.
        Context app = RuntimeEnvironment.getApplication();
        Const.setServerIp(app, server.url());
        Const.setUseId(app, "2");
        Const.setTeccher(app, true);
        Firstpage.IMAGE_URL = server.url();
        return new Intent(app, screen);
    }

    /** Uploaddata as Uploadplay starts it, with its default category loaded. */
    private Uploaddata form() {
        // Passes the video path as the "url" extra, the same way Uploadplay starts the form.
        return loaded(Robolectric.buildActivity(Uploaddata.class, loggedIn(Uploaddata.class).putExtra("url", video.getPath())).setup().get());
    }

    /** Waits for the default category and for every first answer, which the wheels are built from. */
    private static Uploaddata loaded(final Uploaddata form) {
        TestSupport.waitFor("the default category and the first answers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Volley must also be idle, since the default text can appear before every first
                // answer has been delivered.
                return "小学/一年级/语文".equals(text(form, R.id.sort_set)) && TestSupport.volleyIdle();
            }
        });
        return form;
    }

    /** Taps a Setsort row, waits for its popup list and taps the item at position. */
    private static void choose(Activity sort, int row, final String items, int position) {
        // The previous popup is kept so the wait only accepts a newly shown popup whose rows are
        // exactly the expected items.
        final PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sort.findViewById(row).performClick();
        TestSupport.waitFor(items, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return p != before && TestSupport.texts(p.getContentView()).equals(items);
            }
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.upload_select_mylist);
        // Tapping an item must also close the popup.
        TestSupport.tap(list, position);
        assertFalse(popup.isShowing());
    }

    /** Opens a picker row of the form, taps an option there and hands its result back to the form. */
    private static void pick(Activity form, int row, Class<? extends Activity> picker, int option) {
        form.findViewById(row).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        Activity p = Robolectric.buildActivity(picker, asked.intent).setup().get();
        p.findViewById(option).performClick();
        assertTrue(p.isFinishing());
        // The picker's own result code and intent go back to the form, as the system would deliver
        // them.
        shadowOf(form).receiveResult(asked.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    /** A finger turns the wheel by rows and lets go; the wheel settles and reports the row. */
    private static void turn(WheelView wheel, int rows) {
        // Lets the wheel's pending posts and layout run so its height is known before the scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The wheel is taken to show three rows: a 300-pixel wheel gives 100-pixel rows, and a
        // turn of 3 scrolls 300 pixels.
        int rowHeight = wheel.getHeight() / 3;
        wheel.scrollTo(0, rows * rowHeight);
        long t = android.os.SystemClock.uptimeMillis();
        // Releasing the finger makes the wheel settle on the nearest row; the 200 ms idle lets it
        // report that row.
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Lets answers still on their way arrive. */
    private static void settle() {
        // The condition depends only on time, so this pumps the main looper for 2 s, well within
        // waitFor's 10 s limit.
        final long end = System.currentTimeMillis() + 2000;
        TestSupport.waitFor("answers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /**
     * Reads a view's text the same way RecorderCentreTest does.
     */
    private static String text(Activity a, int id) {
        return RecorderCentreTest.text(a, id);
    }
}
