/*
 * Calls ResultDB directly, the way the search, favourites and account screens do, and checks its
 * search-history, saved-user and server-address rules. Statics are cleared before each test, so
 * the database singleton starts empty.
 */
package com.galdazo.myapplication.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galdazo.myapplication.Bean.Users;
import com.galdazo.myapplication.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The rules of ResultDB that the search, favourites and account screens rest on, called as those screens call them. */
@RunWith(RobolectricTestRunner.class)
public class ResultDBTest {
    private ResultDB db;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        db = ResultDB.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Saving 数学, 语文, 数学 gives [语文, 数学]. The list is newest first, and a repeated word keeps its
     * old place instead of moving to the front. Deleting by word removes one entry; deleting with
     * no argument removes them all.
     */
    @Test
    public void searchHistoryKeepsEachWordOnceAndDeletes() {
        db.saveRecore("数学");
        db.saveRecore("语文");
        db.saveRecore("数学");
        assertEquals(Arrays.asList("语文", "数学"), db.getHistory());
        db.deleteHistory("语文");
        assertEquals(Arrays.asList("数学"), db.getHistory());
        db.deleteHistory();
        assertEquals(0, db.getHistory().size());
    }

    /**
     * Saving again under the same id replaces the stored user, so the later name is read back and
     * the other fields stay the same.
     */
    @Test
    public void savedUserIsReadBackAndReplacedOnTheNextLogin() {
        Users users = new Users();
        users.setId("7");
        users.setUsername("张老师");
        users.setUsernumber("t1");
        users.setPassword("p");
        users.setIdentity("教师");
        users.setAvatar_path("/img/a.png");
        db.saveUsers(users, "7");
        users.setUsername("张三");
        db.saveUsers(users, "7");
        assertEquals("7", db.getUserId());
        assertEquals("张三", db.getUser().getUsername());
        assertEquals("教师", db.getUser().getIdentity());
    }

    /**
     * With no avatar set, getAvatar_path reads back as null, while the name and id still come
     * back.
     */
    @Test
    public void savedUserWithoutAnAvatarIsReadBack() {
        Users users = new Users();
        users.setId("7");
        users.setUsername("张老师");
        db.saveUsers(users, "7");
        assertEquals("张老师", db.getUser().getUsername());
        assertNull(db.getUser().getAvatar_path());
        assertEquals("7", db.getUserId());
    }

    @Test
    public void serverAddressHistoryKeepsTheLastThree() {
        for (String ip : new String[]{"10.0.0.1", "10.0.0.2", "10.0.0.3", "10.0.0.4", "10.0.0.5"}) {
            db.saveIP(ip);
        }
        assertEquals(Arrays.asList("10.0.0.3", "10.0.0.4", "10.0.0.5"), db.getIp());
    }
}
