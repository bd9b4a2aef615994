/*
 * Drives ActivitySearch under Robolectric against a StubServer started for each test. Each search
 * types a keyword, clicks the go button and idles the main looper, and the test then checks the
 * result list, history tags, dialogs and toasts. PublicCourseTest's static helpers open the screen
 * and read its rows. TestSupport clears statics before each test and stops Volley after it, so
 * history and queues start empty every time. A kind picked in the filter popup stays in force for
 * later searches until another is picked.
 */
package com.galdazo.myapplication.Activity;

import static com.galdazo.myapplication.Activity.PublicCourseTest.expect;
import static com.galdazo.myapplication.Activity.PublicCourseTest.expectVideo;
import static com.galdazo.myapplication.Activity.PublicCourseTest.open;
import static com.galdazo.myapplication.Activity.PublicCourseTest.text;
import static com.galdazo.myapplication.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galdazo.myapplication.DB.ResultDB;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** ActivitySearch, started by its Intent, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * A new server is started for each test and stopped in tearDown, after Volley.
     */
    private StubServer server;
    private Activity search;
    private ListView results;

    @Before
    public void setUp() throws Exception {
        // Statics are cleared before the screen opens. The history test counts exactly two tags,
        // which only holds if nothing is carried over from an earlier test.
        TestSupport.resetStatics();
        server = StubServer.start(0);
        search = open(server, ActivitySearch.class);
        // This list view is looked up once and reused, because every search refills the same list.
        results = search.findViewById(R.id.list_search_result);
    }

    @After
    public void tearDown() {
        // Volley is stopped first and the server second.
        TestSupport.stopVolley();
        server.stop();
    }

    @Test
    public void keywordSearchWithEachFilterAndARowOpensTheVideo() {
        // With the default kind, the keyword gives two rows. The list shows and the history panel
        // hides, and the input field is emptied once the search runs.
        search("物理");
        expect(results, R.id.course_name, "声现象", "运动的描述");
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.ll_search_history).getVisibility());
        assertEquals("", text(search, R.id.et_search_content));
        // Row 1 of the popup narrows the same keyword to one course. Tapping row 0 then opens that
        // course's video.
        filter(1, "精品");
        search("物理");
        expect(results, R.id.course_name, "电场");
        tap(results, 0);
        expectVideo(search, server, "电场");
        filter(2, "微课");
        search("文言文");
        expect(results, R.id.course_name, "桃花源记");
        // Row 3 is the widest kind: the same keyword now returns the three courses seen under the
        // other kinds.
        filter(3, "全部");
        search("物理");
        expect(results, R.id.course_name, "声现象", "运动的描述", "电场");
        // The back button finishes the screen.
        search.findViewById(R.id.rl_btn_back_search).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void emptyKeywordIsRefusedAndNoMatchIsToldByItsDialog() {
        // An empty keyword and a blank one both give the same toast and add no tag, so the
        // empty-history background stays visible.
        search("");
        assertEquals("请输入搜索内容！", TestSupport.lastToast());
        search("   ");
        assertEquals("请输入搜索内容！", TestSupport.lastToast());
        assertEquals(0, ((ViewGroup) search.findViewById(R.id.flowlayout)).getChildCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_search_iv_bg).getVisibility());
        // A keyword that matches nothing is answered later by a dialog, so its message is polled
        // for instead of read at once.
        search("火星");
        TestSupport.waitFor("the no-match dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && "没有匹配数据！".equals(shadowOf(d).getMessage().toString());
            }
        });
        // After the no-match dialog, the history panel is shown again.
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search_history).getVisibility());
    }

    @Test
    public void historyTagsNewestFirstATapSearchesAgainAndDeleteAllAfterConfirming() {
        // Two searches leave two tags, newest first. Tapping the second tag runs that search again
        // and does not move the tag to the front, which agrees with ResultDBTest's duplicate rule.
        search("英语");
        expect(results, R.id.course_name, "Unit 1 My name's Gina", "Unit 3 I'm more outgoing", "Friendship", "Unit 2 Poems");
        search("物理");
        expect(results, R.id.course_name, "声现象", "运动的描述");
        ViewGroup tags = search.findViewById(R.id.flowlayout);
        assertEquals("物理\n英语\n", TestSupport.texts(tags));
        tags.getChildAt(1).performClick();
        expect(results, R.id.course_name, "Unit 1 My name's Gina", "Unit 3 I'm more outgoing", "Friendship", "Unit 2 Poems");
        assertEquals("物理\n英语\n", TestSupport.texts(tags));
        // delete all: 取消 keeps them, 确定 deletes them
        search.findViewById(R.id.ib_delet_history).performClick();
        // The confirm dialog's cancel button closes it and keeps both tags.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您确定要删除搜索历史吗？", ((android.widget.TextView) dialog.findViewById(R.id.custom_dialog_message)).getText().toString());
        dialog.findViewById(R.id.custom_dialog_negative).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, tags.getChildCount());
        search.findViewById(R.id.ib_delet_history).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        // After confirming, the looper is idled so that any posted work runs before the tags are
        // counted. The tags, the stored history and the background are then checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tags.getChildCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_search_iv_bg).getVisibility());
        assertEquals(0, ResultDB.getInstance(RuntimeEnvironment.getApplication()).getHistory().size());
    }

    @Test
    public void searchesAndTapsStartNoRequestQueueOfTheirOwn() {
        // The queue count is taken only after one search has finished. A second search and a row
        // tap must not raise it, so they go through a queue that already exists.
        search("物理");
        expect(results, R.id.course_name, "声现象", "运动的描述");
        int before = TestSupport.dispatchers();
        search("英语");
        expect(results, R.id.course_name, "Unit 1 My name's Gina", "Unit 3 I'm more outgoing", "Friendship", "Unit 2 Poems");
        tap(results, 0);
        expectVideo(search, server, "Unit 1 My name's Gina");
        assertTrue(TestSupport.dispatchers() <= before);
    }

    /**
     * The network answer can come after the idle, so callers check the rows through expect rather
     * than right away.
     */
    private void search(String keyword) {
        ((EditText) search.findViewById(R.id.et_search_content)).setText(keyword);
        search.findViewById(R.id.btn_go_seach).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the filter from the popup under the filter button. */
    private void filter(int row, String label) {
        // Opens the popup and checks its four kinds in fixed order; row is a 0-based index into
        // them. Tapping a row closes the popup and puts label on the filter button.
        search.findViewById(R.id.btn_search_all).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView kinds = popup.getContentView().findViewById(R.id.seaerchPopuWindowListView);
        assertEquals(java.util.Arrays.asList("公开", "精品", "微课", "全部"), PublicCourseTest.rows(kinds, R.id.textView));
        tap(kinds, row);
        assertFalse(popup.isShowing());
        assertEquals(label, text(search, R.id.btn_search_all));
    }
}
