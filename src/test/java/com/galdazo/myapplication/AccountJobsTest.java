/*
 * Runs account flows from the app's launch screen against a StubServer started before each test:
 * logging in as student, teacher or admin, entering as tourist, the 我 tab's rows and the screens
 * they open, logging out through the confirm dialog, and leaving Firstpage with two back presses.
 * Statics are reset before each test, and Volley and the server are stopped after it, so no login
 * or queued request carries into the next test. Stored login state is read back through Const. The
 * helpers at the end wrap tab choice, logout, text reads and polling for text. Except logOut, they
 * are package-visible.
 */
package com.galdazo.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdazo.myapplication.Activity.ActivityMyData;
import com.galdazo.myapplication.Activity.Activityabout;
import com.galdazo.myapplication.Activity.Uploadvideo;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.DB.ResultDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Login, Firstpage's exit, the 我 tab and the screens it opens, log out: run from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
    /**
     * A new server is started for each test, so its data starts the same every time.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        // Port 0 lets the system pick a free port, and server.url() reports the one chosen.
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        // Volley is stopped together with the server so no request from this test is still in
        // flight when the next one starts.
        TestSupport.stopVolley();
        server.stop();
    }

    @Test
    public void logInKeepsTheServerAddressInItsHistory() {
        Activity first = AppStart.logIn(AppStart.launch(), server.url().substring("http://".length()), "student", "student123");
        // The student account maps to user id "3" on the server, which other tests also assume.
        assertEquals("3", Const.getUseId(first));
        assertFalse(Const.isTouristLogin(first));

        // A second launch of the login screen prefills the address, and its history has exactly
        // one entry.
        AutoCompleteTextView ip = (AutoCompleteTextView) AppStart.launch().findViewById(R.id.actv_login_ip);
        assertEquals(server.url(), ip.getText().toString());
        assertEquals(1, ip.getAdapter().getCount());
        assertEquals(server.url(), ip.getAdapter().getItem(0));
    }

    @Test
    public void loginRefusesAWrongPasswordAndAnEmptyField() {
        Activity login = AppStart.launch();
        // On failure logIn hands back the same login activity, so assertSame confirms no Firstpage
        // opened.
        assertSame(login, AppStart.logIn(login, server.url(), "student", "wrong"));
        assertEquals("账号或密码错误", TestSupport.lastToast());

        ((EditText) login.findViewById(R.id.et_login_password)).setText("");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("服务器地址、账号和密码不能为空", TestSupport.lastToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", Const.getUseId(login));
    }

    @Test
    public void touristEntersThenAnAccountItemLeadsToLoginAndAFreshFirstpage() {
        Activity login = AppStart.launch();
        ((EditText) login.findViewById(R.id.actv_login_ip)).setText(server.url());
        // Tourist entry needs only the server address; no account or password is typed.
        login.findViewById(R.id.btn_tourist_login).performClick();
        Firstpage first = TestSupport.follow(login, Firstpage.class);
        assertTrue(Const.isTouristLogin(first));
        meTab(first);
        // As tourist the name row shows its placeholder, the count is "0", and the logout row is
        // GONE.
        assertEquals("点击登录", text(first, R.id.tv_user_name_fragmentme));
        assertEquals("0", text(first, R.id.my_colect_amount));
        assertEquals(View.GONE, first.findViewById(R.id.rl_exit_out).getVisibility());

        first.findViewById(R.id.rl_wodeshoucang).performClick();
        // An account row tapped as tourist starts Login with isTouristBack set to true, and the
        // current Firstpage finishes.
        assertTrue(shadowOf(first).peekNextStartedActivity().getBooleanExtra("isTouristBack", false));
        Login again = TestSupport.follow(first, Login.class);
        assertTrue(first.isFinishing());
        Activity fresh = AppStart.logIn(again, server.url(), "student", "student123");
        // Logging in again opens a new Firstpage, not the finished one.
        assertNotSame(first, fresh);
        assertFalse(Const.isTouristLogin(fresh));
        meTab((Firstpage) fresh);
        // The count and the name arrive by network after the tab opens, so they are polled and not
        // read at once.
        waitForText(fresh.getWindow().getDecorView(), R.id.my_colect_amount, "3");
        waitForText(fresh.getWindow().getDecorView(), R.id.tv_user_name_fragmentme, "张小明");
    }

    @Test
    public void meTabShowsTheAccountAndOpensMyDataAndAbout() {
        final Firstpage first = logIn(server, "student", "student123");
        meTab(first);
        waitForText(first.getWindow().getDecorView(), R.id.tv_user_name_fragmentme, "张小明");
        waitForText(first.getWindow().getDecorView(), R.id.my_colect_amount, "3");
        assertEquals("学生", text(first, R.id.tv_user_jianjie));
        // The upload row and the recorder row are both hidden for the student role.
        assertEquals(View.GONE, first.findViewById(R.id.upload).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.rl_record_and_play).getVisibility());
        // the avatar: the server's picture, cut round (transparent corner) at 80x80
        TestSupport.waitFor("the round avatar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Picasso hands its results over in batches, 200 ms apart by the (paused) clock
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                Drawable d = ((ImageView) first.findViewById(R.id.iv_icon)).getDrawable();
                // Width 80 marks the cropped result, as opposed to a placeholder or the uncropped
                // server image.
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 80;
            }
        });
        Bitmap avatar = ((BitmapDrawable) ((ImageView) first.findViewById(R.id.iv_icon)).getDrawable()).getBitmap();
        // The alpha is the top byte of the pixel, taken with >>> 24: near the corner (1,1) it is
        // 0, fully transparent, and at the centre (40,40) it is 0xff, opaque. This proves the
        // round crop.
        assertEquals(0, avatar.getPixel(1, 1) >>> 24);
        assertEquals(0xff, avatar.getPixel(40, 40) >>> 24);
        // The loaded avatar is also kept in ResultDB.
        assertTrue(ResultDB.getInstance(first).getUserIcon() != null);

        first.findViewById(R.id.rl_gerenziliao).performClick();
        // My data is opened with an empty "Email" extra for this account.
        assertEquals("", shadowOf(first).peekNextStartedActivity().getStringExtra("Email"));
        ActivityMyData data = TestSupport.follow(first, ActivityMyData.class);
        String shown = TestSupport.texts(data.getWindow().getDecorView());
        // The shown text is the assertion's message, so a failure prints what the screen did
        // display.
        assertTrue(shown, shown.contains("姓名：张小明") && shown.contains("账号：student") && shown.contains("身份：学生"));
        data.findViewById(R.id.btn_back_my_data).performClick();
        assertTrue(data.isFinishing());

        first.findViewById(R.id.about).performClick();
        Activityabout about = TestSupport.follow(first, Activityabout.class);
        about.findViewById(R.id.btn_back_about).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void logOutAfterConfirmingThenEachRoleSeesItsRows() {
        Firstpage first = logIn(server, "student", "student123");
        meTab(first);
        first.findViewById(R.id.rl_exit_out).performClick();
        // The negative button keeps the session: the id stays "3" and no activity is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_negative).performClick();
        assertEquals("3", Const.getUseId(first));
        assertNull(shadowOf(first).getNextStartedActivity());

        Login login = logOut(first);
        assertEquals("", Const.getUseId(login));
        assertFalse(Const.isTouristLogin(login));
        // Logout clears the user id and the tourist flag but keeps the server address, which the
        // login field shows again.
        assertEquals(server.url(), Const.getServerIp(login));
        assertEquals(server.url(), ((EditText) login.findViewById(R.id.actv_login_ip)).getText().toString());

        // a teacher may upload (after a warning off Wi-Fi) but has no recorder centre
        Firstpage teacher = (Firstpage) AppStart.logIn(login, server.url(), "teacher", "teacher123");
        meTab(teacher);
        // A teacher sees the upload row but not the recorder row.
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.upload).getVisibility());
        assertEquals(View.GONE, teacher.findViewById(R.id.rl_record_and_play).getVisibility());
        teacher.findViewById(R.id.upload).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("您当前处在非WIFI状态下，确定要上传吗？", text(warning.findViewById(R.id.custom_dialog_message)));
        warning.findViewById(R.id.custom_dialog_positive).performClick();
        Intent upload = shadowOf(teacher).getNextStartedActivity();
        assertEquals(Uploadvideo.class.getName(), upload.getComponent().getClassName());
        // The upload screen is started with whichact "1".
        assertEquals("1", upload.getStringExtra("whichact"));

        // logOut returns the Login that opened, so the admin login goes straight on from the
        // teacher's logout.
        Firstpage admin = (Firstpage) AppStart.logIn(logOut(teacher), server.url(), "admin", "admin123");
        meTab(admin);
        assertEquals(View.VISIBLE, admin.findViewById(R.id.upload).getVisibility());
        assertEquals(View.VISIBLE, admin.findViewById(R.id.rl_record_and_play).getVisibility());
    }

    @Test
    public void secondBackWithinTwoSecondsLeavesAndRecreationKeepsTheLogin() throws InterruptedException {
        logIn(server, "student", "student123");
        // A second Firstpage is built and recreated after logging in, to show the stored login
        // survives activity recreation.
        ActivityController<Firstpage> controller = Robolectric.buildActivity(Firstpage.class).setup();
        controller.recreate();
        Firstpage first = controller.get();
        assertEquals("3", Const.getUseId(first));

        first.onBackPressed();
        assertEquals("再按一次退出教育云", TestSupport.lastToast());
        Thread.sleep(2100); // the screen reads the wall clock
        // More than two seconds after the first press, this press counts as a first one again, so
        // the screen stays open.
        first.onBackPressed();
        assertFalse(first.isFinishing());
        // This press comes within two seconds of the last, so it finishes the screen.
        first.onBackPressed();
        assertTrue(first.isFinishing());
        // Leaving this way clears the user id but keeps the server address.
        assertEquals("", Const.getUseId(first));
        assertEquals(server.url(), Const.getServerIp(first));
    }

    @Test
    public void meTabLeftBeforeTheLoginAnswerDoesNotCrash() throws Exception {
        Firstpage first = logIn(server, "student", "student123");
        ((FragmentTabHost) first.findViewById(android.R.id.tabhost)).setCurrentTabByTag("我");
        // Pending transactions are run so the 我 fragment exists before it is removed, before the
        // login answers have come back.
        android.support.v4.app.FragmentManager fm = first.getSupportFragmentManager();
        fm.executePendingTransactions();
        android.support.v4.app.Fragment me = fm.findFragmentByTag("我");
        fm.beginTransaction().remove(me).commitNow();
        // as in a process that has loaded no image yet (Picasso.with only reads the context then)
        java.lang.reflect.Field picasso = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        // With the singleton cleared, the next Picasso.with call builds a new instance from
        // whatever context it is given.
        picasso.setAccessible(true);
        picasso.set(null, null);
        // Waiting for Volley to go idle makes every pending answer reach the removed fragment. The
        // test passes if none of them throws.
        TestSupport.waitFor("the answers", TestSupport::volleyIdle);
        // A null activity confirms the fragment was detached when those answers arrived.
        assertNull(me.getActivity());
    }

    // helpers

    static Firstpage logIn(StubServer server, String account, String password) {
        // The cast assumes login succeeds; a rejected login returns the Login activity and fails
        // here with a ClassCastException.
        return (Firstpage) AppStart.logIn(AppStart.launch(), server.url(), account, password);
    }

    /** Taps the 我 tab (Robolectric's TabHost keeps tabs as specs, not as views to tap). */
    static void meTab(Firstpage first) {
        ((FragmentTabHost) first.findViewById(android.R.id.tabhost)).setCurrentTabByTag("我");
        // Idling the main looper runs the fragment transaction that the tab switch queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps 退出登录 and confirms; returns the Login that opens. */
    private static Login logOut(Firstpage first) {
        first.findViewById(R.id.rl_exit_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        // Confirming finishes Firstpage before Login is followed.
        assertTrue(first.isFinishing());
        return TestSupport.follow(first, Login.class);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    static void waitForText(final View root, final int id, final String expected) {
        TestSupport.waitFor("\"" + expected + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view is looked up again on each poll, so one that was replaced while loading
                // is still found.
                return expected.equals(text(root.findViewById(id)));
            }
        });
    }

    /** Posts a form to the stand-in server; returns its answer. */
    static String rpc(StubServer server, String name, String form) {
        try {
            // The request goes to /manage.php/rpc/ followed by the given name; the form is a
            // URL-encoded body.
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/manage.php/rpc/" + name).openConnection();
            // With output enabled, HttpURLConnection sends the body as a POST.
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
            // The \A delimiter makes the whole body one token; an empty body makes next() throw,
            // which becomes an AssertionError below.
            return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            // Any network or parsing failure fails the calling test rather than being returned as
            // text.
            throw new AssertionError(e);
        }
    }
}
