/*
 * Launches the manifest's launcher activity through AppStart, checks that it is Login, then logs
 * in with a seeded account against a StubServer. It asserts that Firstpage opens on its study tab,
 * has its four tabs and shows a course from the study list.
 */
package com.galdazo.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The start: the launcher is Login; this machine's server address and a seeded account open Firstpage with its tabs and the study list. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Started per test and stopped in tearDown, after Volley.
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
    public void launcherShowsLoginAndAnAccountOpensFirstpageWithItsTabsAndStudyList() {
        Activity login = AppStart.launch();
        assertEquals(Login.class, login.getClass());

        // Login's address field takes host and port without a scheme, as AppStart's run line
        // shows, so the scheme is cut from the server's URL.
        Activity first = AppStart.logIn(login, server.url().replace("http://", ""), "teacher", "teacher123");
        assertEquals(Firstpage.class, first.getClass());
        FragmentTabHost host = (FragmentTabHost) first.findViewById(android.R.id.tabhost);
        // Each tab tag must be registered on the host; the tag goes into the message so a failure
        // names the missing tab.
        for (String tab : new String[]{"学习", "直播", "新闻", "我"}) {
            assertTrue(tab, shadowOf(host).getSpecByTag(tab) != null);
        }
        assertEquals("学习", host.getCurrentTabTag());
        assertTrue(TestSupport.texts(first.getWindow().getDecorView()).contains("长方形和正方形的面积"));
    }
}
