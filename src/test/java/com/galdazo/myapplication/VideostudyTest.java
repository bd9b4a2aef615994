/*
 * Robolectric tests that drive the Videostudy activity and the videoexcerpt clip player against a
 * local StubServer, covering text, voice and praise comments, clip playback, lifecycle cleanup and
 * the requests' timing. setUp resets statics, starts the server, points Const's server address and
 * Firstpage.IMAGE_URL at it, sets user 3, and opens video 1; tearDown stops Volley before the
 * server. Answers arrive asynchronously, so the tests poll with waitFor through helpers such as
 * rows() and clips(), which wait on list counts and, for comments, on Volley being idle. Some
 * tests point Firstpage.IMAGE_URL at a plain HttpServer to control the answer or capture the
 * request body.
 */
package com.galdazo.myapplication;

import static com.galdazo.myapplication.StudyTabTest.post;
import static com.galdazo.myapplication.StudyTabTest.row;
import static com.galdazo.myapplication.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdazo.myapplication.Adapter.VoicePlayClickListener;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.Utils.MyAudioManager;
import com.galdazo.myapplication.View.AudioRecordButton;
import com.galdazo.vedio.Fragmentcomment;
import com.galdazo.vedio.Fragmentdetail;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.video.venvy.param.JjVideoView;
import stubserver.StubServer;

/** Videostudy's tabs (details are checked where the study list opens it) and the clip player. */
@RunWith(RobolectricTestRunner.class)
public class VideostudyTest {
    private StubServer server;
    private ActivityController<Videostudy> controller;
    private Videostudy video;
    /**
     * The comment list is looked up once in setUp and read by rows(), item(), count() and
     * praiseIcon().
     */
    private ListView comments;

    @Before
    public void setUp() throws Exception {
        // Runs before any static below is set, so the settings made in this method come after the
        // reset.
        TestSupport.resetStatics();
        server = StubServer.start(0);
        Context ctx = RuntimeEnvironment.getApplication();
        Const.setServerIp(ctx, server.url());
        // open() builds its intent at call time, so tests that change IMAGE_URL before calling
        // open() get an activity that loads from the new address.
        Firstpage.IMAGE_URL = server.url();
        Const.setUseId(ctx, "3");
        // isPlaying is static, so playback left on by an earlier test would otherwise change the
        // voice test's first tap.
        VoicePlayClickListener.isPlaying = false;
        // Every source the shadow media player is given reports a 3000 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
        // setup() takes the activity through create, start and resume, so the tabs exist when the
        // tests begin.
        controller = open();
        video = controller.get();
        comments = (ListView) video.findViewById(R.id.list_comment);
    }

    @After
    public void tearDown() {
        TestSupport.stopVolley();
        server.stop();
    }

    @Test
    public void textCommentIsSentAnEmptyOneRefusedAndTheBroadcastReloads() throws Exception {
        // Opens the comment tab; the stub answers with three comments.
        video.findViewById(R.id.tv_videostudy_comment).performClick();
        rows(3);
        assertTrue(row(comments, 1).contains("这节课的板书很工整。"));
        assertEquals(View.INVISIBLE, video.findViewById(R.id.rl_no_comment).getVisibility());
        View send = video.findViewById(R.id.btn_send_comment_go);
        // With an empty box the send tap only shows a toast; rows(4) below shows that exactly one
        // comment came from the second tap.
        send.performClick();
        assertEquals("请输入评论内容！", TestSupport.lastToast());
        EditText box = (EditText) video.findViewById(R.id.et_comment_go);
        box.setText("讲得真好");
        send.performClick();
        rows(4);
        // The new comment is on top, under the name the stub gives user 3, and the box is cleared
        // after sending.
        assertTrue(row(comments, 0), row(comments, 0).contains("张小明\n") && row(comments, 0).contains("讲得真好"));
        assertEquals("", box.getText().toString());
        assertTrue(post(server, "videocomments", "ID", "1", "userid", "3").contains("讲得真好"));

        // Posts as user 1 straight to the server, as another person would, without going through
        // the activity.
        assertEquals("1", post(server, "comments", "videoid", "1", "userid", "1", "content", "我也来说一句"));
        // The static call makes the open comment view reload, so the count going from 4 to 5 with
        // user 1's name on top shows a fresh fetch.
        Videostudy.RefreshCoomment(video);
        rows(5);
        assertTrue(row(comments, 0).contains("王校长\n"));
    }

    @Test
    public void heldRecordButtonUploadsAVoiceCommentThatPlaysAndStops() throws Exception {
        video.findViewById(R.id.tv_videostudy_comment).performClick();
        rows(3);
        // Switches the input from the text box to the hold-to-talk button.
        video.findViewById(R.id.ib_voice_text_change).performClick();
        final AudioRecordButton record = (AudioRecordButton) video.findViewById(R.id.btn_Record);
        assertEquals(View.VISIBLE, record.getVisibility());
        touch(record, MotionEvent.ACTION_DOWN);
        // One second of looper time after the press lets the recording dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        final Field time = AudioRecordButton.class.getDeclaredField("mTime");
        time.setAccessible(true);
        // mTime is the button's private elapsed-recording counter, read by reflection and polled
        // until it passes 0.7 s.
        waitFor("0.7 s of recording", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return time.getFloat(record) > 0.7f;
            }
        });
        // the shadowed MediaRecorder writes nothing: the file is made as the recorder would
        Field f = AudioRecordButton.class.getDeclaredField("audioManager");
        f.setAccessible(true);
        String path = ((MyAudioManager) f.get(record)).getCurrentPath();
        assertTrue(path, new File(path).getName().startsWith("1_3_"));
        FileOutputStream out = new FileOutputStream(path);
        // Writes the AMR file header plus three bytes so a non-empty file exists at the path the
        // upload reads.
        out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        out.close();
        touch(record, MotionEvent.ACTION_UP);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        rows(4);
        // The server's list for user 3 holds a type "2" comment whose path lies under
        // /upload/voice/.
        assertTrue(post(server, "videocomments", "ID", "1", "userid", "3").matches(".*\"type\":\"2\".*/upload/voice/.*"));

        View voiceRow = item(0);
        // A voice row shows its voice layout and hides the text view.
        assertEquals(View.VISIBLE, voiceRow.findViewById(R.id.layout_voice).getVisibility());
        assertEquals(View.INVISIBLE, voiceRow.findViewById(R.id.text_comment).getVisibility());
        voiceRow.findViewById(R.id.layout_voice).performClick();
        // The first tap stores the full voice URL as playMsgId, sets the static playing flag and
        // starts the row's animation.
        assertTrue(video.playMsgId, video.playMsgId.startsWith(server.url() + "/upload/voice/"));
        assertTrue(VoicePlayClickListener.isPlaying);
        ImageView icon = (ImageView) voiceRow.findViewById(R.id.voiceAnim);
        assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
        // A second tap on the same row stops playback, clears playMsgId and swaps the animation
        // for a still image.
        voiceRow.findViewById(R.id.layout_voice).performClick();
        assertFalse(VoicePlayClickListener.isPlaying);
        assertNull(video.playMsgId);
        assertFalse(icon.getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void praiseAndUnpraiseChangeTheIconAndTheCount() throws Exception {
        video.findViewById(R.id.tv_videostudy_comment).performClick();
        rows(3);
        // praiseIcon reads which resource the button's background was built from; row 2 starts
        // unpraised with a count of 2.
        assertEquals(R.mipmap.play_but_like_up_praise, praiseIcon(2));
        assertEquals("2", count(2));
        item(2).findViewById(R.id.ib_praise).performClick();
        waitFor("the praise counted", new Callable<Boolean>() {
            public Boolean call() {
                return "3".equals(count(2));
            }
        });
        assertEquals(R.mipmap.play_but_like_down_praise, praiseIcon(2));
        // The regex's [^}]* keeps is_par "1" inside the same JSON object as Commentid "1".
        assertTrue(post(server, "videocomments", "ID", "1", "userid", "3").matches(".*\"Commentid\":\"1\"[^}]*\"is_par\":\"1\".*"));
        // Tapping again takes the praise back: 3 goes to 2 and the icon returns to the up image.
        item(2).findViewById(R.id.ib_praise).performClick();
        waitFor("the praise taken back", new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(count(2));
            }
        });
        assertEquals(R.mipmap.play_but_like_up_praise, praiseIcon(2));
    }

    @Test
    public void clipsTabPlaysTheFullVideoAndEachClipAtTheServerAddress() throws Exception {
        video.findViewById(R.id.tv_videostudy_excerpt).performClick();
        final ListView clips = (ListView) video.findViewById(R.id.list_excerpt);
        final TextView full = (TextView) video.findViewById(R.id.all_text);
        // The clips tab is ready once the list holds three clips and the full-video label reads
        // the lesson name.
        waitFor("the clips", new Callable<Boolean>() {
            public Boolean call() {
                return clips.getCount() == 3 && "识字一".equals(full.getText().toString());
            }
        });
        assertEquals("课堂导入\n", row(clips, 0));
        final JjVideoView view = (JjVideoView) video.findViewById(R.id.video);
        final ShadowVideoView player = shadowOf(view);

        // Item 1 is a virtual clip: the lesson file itself is played and seeked to 120 s, which is
        // 120000 ms.
        clips.performItemClick(null, 1, 1);
        waitFor("the virtual clip", new Callable<Boolean>() {
            public Boolean call() {
                return view.getCurrentPosition() == 120000;
            }
        });
        assertEquals(server.url() + "/media/lesson1.mp4", player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // The selected clip's label turns to the highlight colour.
        assertEquals(Color.parseColor("#05ABBF"), ((TextView) TestSupport.row(clips, 1)
                .findViewById(R.id.text_excerpt)).getCurrentTextColor());
        view.seekTo(480000);
        // Seeking to 480 s and advancing the looper 1.1 s gives the activity's timed end check a
        // chance to see the clip's end and pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("paused at the clip's end", ShadowVideoView.PAUSE, player.getCurrentVideoState());

        // Item 2 has its own file, so the path changes instead of a seek within the lesson.
        clips.performItemClick(null, 2, 2);
        waitFor("the clip file", new Callable<Boolean>() {
            public Boolean call() {
                return player.getVideoPath().endsWith("/media/clip1.mp4");
            }
        });
        // Two more seconds without a pause show that the virtual clip's end time no longer applies
        // to this file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("no earlier clip's end applies", ShadowVideoView.START, player.getCurrentVideoState());

        // Tapping the full-video label goes back to the whole lesson, starts it and highlights
        // that label.
        full.performClick();
        assertEquals(server.url() + "/media/lesson1.mp4", player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(Color.parseColor("#05ABBF"), full.getCurrentTextColor());
    }

    @Test
    public void clipPlayerPlaysOneVirtualClipFullScreenAndClosesAtTheEnd() {
        // clipIntent's START_TIME 120 and END_TIME 480 are seconds; the player starts at 120000 ms
        // and pauses once seeked to 480000 ms.
        videoexcerpt clip = Robolectric.buildActivity(videoexcerpt.class, clipIntent()).setup().get();
        assertEquals("生字讲解", ((TextView) clip.findViewById(R.id.video_excerpt_name)).getText().toString());
        JjVideoView view = (JjVideoView) clip.findViewById(R.id.video_excerpt);
        ShadowVideoView player = shadowOf(view);
        assertEquals(server.url() + "/media/lesson1.mp4", player.getVideoPath());
        assertEquals(120000, view.getCurrentPosition());
        view.seekTo(480000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        // Completion is fired through the shadow's listener; the player activity finishes itself
        // when the clip ends.
        player.getOnCompletionListener().onCompletion(null);
        assertTrue(clip.isFinishing());
    }

    @Test
    public void leavingAClipBeforeItsEndStopsTheEndTimePollers() {
        // Both a clip activity and a virtual clip in Videostudy are started, so both end-time
        // checks are running.
        ActivityController<videoexcerpt> clip = Robolectric.buildActivity(videoexcerpt.class, clipIntent()).setup();
        final JjVideoView view = (JjVideoView) video.findViewById(R.id.video);
        clips().performItemClick(null, 1, 1);
        waitFor("the virtual clip", new Callable<Boolean>() {
            public Boolean call() {
                return view.getCurrentPosition() == 120000;
            }
        });
        clip.pause().stop().destroy();
        controller.pause().stop().destroy();
        // The checks log under the tag "tag"; the count must stay the same for 3 s after both
        // activities are destroyed.
        int polls = ShadowLog.getLogsForTag("tag").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(polls, ShadowLog.getLogsForTag("tag").size());
    }

    @Test
    public void commentReloadsAndClipTapsStartNoNewRequestQueue() {
        ListView clips = clips();
        // Two rounds of comment reloads and clip taps must not leave more dispatchers than were
        // counted here.
        int before = TestSupport.dispatchers();
        for (int i = 0; i < 2; i++) {
            Videostudy.RefreshCoomment(video);
            clips.performItemClick(null, 2, 2);
            waitFor("the answers", idle());
        }
        assertTrue(TestSupport.dispatchers() <= before);
    }

    @Test
    public void answersThatArriveAfterTheVideoIsLeftAreDropped() {
        ListView clips = clips();
        // A detail fragment, a clip tap and a full-video tap put several requests in flight before
        // the activity is destroyed.
        video.getSupportFragmentManager().beginTransaction().add(Fragmentdetail.newInstance("1"), "detail").commitNow();
        clips.performItemClick(null, 1, 1);
        video.findViewById(R.id.all_text).performClick();
        controller.pause().stop().destroy();
        // The test passes if those answers are all handled after destroy without an exception.
        waitFor("the answers", idle());
    }

    @Test
    public void aCommentViewMadeAgainKeepsOneReceiver() {
        FragmentManager fm = video.getSupportFragmentManager();
        Fragment comment = null;
        for (Fragment f : fm.getFragments()) {
            // Keeps the last Fragmentcomment found among the manager's fragments.
            comment = f instanceof Fragmentcomment ? f : comment;
        }
        // Detaching and attaching again tears down and rebuilds the fragment's view, and the
        // receiver registration with it.
        fm.beginTransaction().detach(comment).commitNow();
        fm.beginTransaction().attach(comment).commitNow();
        // Only one receiver may remain for the reload broadcast's action after the view is
        // rebuilt.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("com.itc.test.SENDBROADCAST")).size());
    }

    @Test
    public void aCommentRowMissingAFieldStillShowsTheRowsBeforeIt() throws Exception {
        // The second row has only Commentid; the first, complete row must still be shown.
        HttpServer http = TestSupport.answering("[{\"Commentid\":\"1\",\"Content\":\"好\",\"date\":\"2024-03-01 09:00\","
                + "\"Praise\":\"0\",\"username\":\"王校长\",\"type\":\"1\",\"is_par\":\"0\",\"avatar_path\":\"\","
                + "\"sound_path\":\"\"},{\"Commentid\":\"2\"}]");
        // The new activity's comment list is loaded from this server, not the stub.
        Firstpage.IMAGE_URL = "http://127.0.0.1:" + http.getAddress().getPort();
        final ListView list = (ListView) open().get().findViewById(R.id.list_comment);
        waitFor("the whole row", new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 1 && row(list, 0).contains("王校长");
            }
        });
        // Stop delay 0 closes the server at once.
        http.stop(0);
    }

    @Test
    public void anAfternoonCommentIsSentWithItsAfternoonHour() throws Exception {
        // The handler thread adds bodies while the test thread reads them, so a copy-on-write list
        // is used.
        final List<String> bodies = new CopyOnWriteArrayList<String>();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // The \A delimiter makes the whole body one token; an empty body is recorded as
                // "".
                Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
                bodies.add(in.hasNext() ? in.next() : "");
                // Declares a one-byte body and sends "1" as the success answer.
                ex.sendResponseHeaders(200, 1);
                ex.getResponseBody().write('1');
                ex.close();
            }
        });
        http.start();
        Firstpage.IMAGE_URL = "http://127.0.0.1:" + http.getAddress().getPort();
        Videostudy other = open().get();
        // a time zone in which it is now 15 o'clock
        TimeZone zone = TimeZone.getDefault();
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // For example, at 07 UTC the offset is (15 - 7 + 24) % 24 = 8, so GMT+8 shows 15 o'clock;
        // at 20 UTC it is 19, GMT+19.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (15 - utc + 24) % 24));
        try {
            ((EditText) other.findViewById(R.id.et_comment_go)).setText("下午好");
            other.findViewById(R.id.btn_send_comment_go).performClick();
            waitFor("the comment sent", new Callable<Boolean>() {
                public Boolean call() {
                    return bodies.toString().contains("content=");
                }
            });
        } finally {
            // Restored in finally so a failed wait doesn't leave the shifted zone for later tests.
            TimeZone.setDefault(zone);
        }
        // The form-encoded date must carry hour 15 or 16 (if the hour rolled over meanwhile), with
        // the space sent as + and the colon as %3A.
        assertTrue(bodies.toString(), bodies.toString().matches("(?s).*date=[-0-9]+\\+1[56]%3A.*"));
        http.stop(0);
    }

    /** Opens video 1 as the study list does after get_video_path, at Firstpage.IMAGE_URL. */
    private ActivityController<Videostudy> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Videostudy.class);
        // Video id "1" and the lesson file on the stub server, as the study list passes them.
        intent.putExtra(Const.VIDEOID, "1");
        intent.putExtra("path", server.url() + "/media/lesson1.mp4");
        return Robolectric.buildActivity(Videostudy.class, intent).setup();
    }

    /**
     * Extras for a virtual clip that plays 120 s to 480 s of lesson1.mp4.
     */
    private Intent clipIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), videoexcerpt.class);
        intent.putExtra("CUT_PATH", server.url() + "/media/lesson1.mp4");
        intent.putExtra("CUT_NAME", "生字讲解");
        intent.putExtra("IS_VIRTUAL", "1");
        intent.putExtra("START_TIME", "120");
        intent.putExtra("END_TIME", "480");
        return intent;
    }

    /** The clips tab once its list has come. */
    private ListView clips() {
        video.findViewById(R.id.tv_videostudy_excerpt).performClick();
        final ListView clips = (ListView) video.findViewById(R.id.list_excerpt);
        waitFor("the clips", new Callable<Boolean>() {
            public Boolean call() {
                return clips.getCount() == 3;
            }
        });
        return clips;
    }

    /**
     * Wait condition shared by tests that only need every outstanding Volley request answered.
     */
    private static Callable<Boolean> idle() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return TestSupport.volleyIdle();
            }
        };
    }

    /** Waits for n comments with no answer still on its way (the comment view loads its list twice as it opens). */
    private void rows(final int n) {
        waitFor(n + " comments", new Callable<Boolean>() {
            public Boolean call() {
                // The count alone could match between the two loads, so Volley must also be idle
                // before the list is read.
                return comments.getCount() == n && TestSupport.volleyIdle();
            }
        });
    }

    /** Comment row i as the list binds it. */
    private View item(int i) {
        // Unlike StudyTabTest.row, which gives the row's text, this gives the bound row view.
        return TestSupport.row(comments, i);
    }

    private String count(int i) {
        // The like_people text is the praise count shown on the row.
        return ((TextView) item(i).findViewById(R.id.like_people)).getText().toString();
    }

    private int praiseIcon(int i) {
        return shadowOf(item(i).findViewById(R.id.ib_praise).getBackground()).getCreatedFromResId();
    }

    private static void touch(View v, int action) {
        // Down time and event time are equal, at a point (5, 5) inside the view, with no meta
        // keys.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }
}
