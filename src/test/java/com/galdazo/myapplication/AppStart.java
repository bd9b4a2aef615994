package com.galdazo.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/**
 * The app's start, the way its host does here: Robolectric launches the manifest's launcher activity and
 * prints what the screen shows. Given -Dserver, -Daccount and -Dpassword it types them into Login, taps
 * 登录 and prints the screen that opens.
 * Run: mvn -q test -Dtest=AppStart -Dserver=127.0.0.1:8080 -Daccount=... -Dpassword=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() {
        Activity login = launch();
        print(login);
        String server = System.getProperty("server");
        if (server != null) {
            print(logIn(login, server, System.getProperty("account", ""), System.getProperty("password", "")));
        }
    }

    /** Starts the activity that the manifest names as the launcher. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try {
            Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(launcher, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Types the server address and the account into Login and taps 登录; returns the screen that opens (Login itself when it refuses). */
    public static Activity logIn(final Activity login, String server, String account, String password) {
        ((EditText) login.findViewById(R.id.actv_login_ip)).setText(server);
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        final String toastBefore = TestSupport.lastToast();
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor("the answer to the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null || TestSupport.lastToast() != toastBefore;
            }
        });
        if (shadowOf(login).peekNextStartedActivity() == null) {
            return login;
        }
        final Firstpage first = TestSupport.follow(login, Firstpage.class);
        TestSupport.waitFor("the study list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((android.widget.ListView) first.findViewById(R.id.class_list)).getCount() > 2 && TestSupport.volleyIdle();
            }
        });
        return first;
    }

    static void print(Activity activity) {
        String name = activity.getClass().getSimpleName();
        System.out.println("=== " + name + " === (screenshot: target/" + name + ".png)");
        android.view.View root = activity.getWindow().getDecorView();
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shot));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/" + name + ".png")) {
            shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        System.out.print(TestSupport.texts(activity.getWindow().getDecorView()));
        String toast = TestSupport.lastToast();
        if (toast != null) {
            System.out.println("(toast) " + toast);
        }
    }
}
