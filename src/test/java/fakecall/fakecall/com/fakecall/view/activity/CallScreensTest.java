/*
 * Tests the two audio pickers and IncomingCallActivity with Robolectric. picksTheSecondSound runs
 * either picker against a StandInProvider with two audio rows, then checks the title, the sort
 * order and the uri stored under the picker's key. The incoming call test seeds Hawk with a log, a
 * ringtone and a voice registered as playable, then checks the display, the log, ringing,
 * answering and ending.
 */
package fakecall.fakecall.com.fakecall.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import fakecall.fakecall.com.fakecall.R;
import fakecall.fakecall.com.fakecall.StandInProvider;
import fakecall.fakecall.com.fakecall.model.Call;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The ringtone and voice pickers, and the incoming call screen that the alarm starts.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {
    /**
     * The rows go in out of title order so the sort shows: Bells (id 7) comes first and Chimes (id
     * 9) second, so clicking position 1 must store the uri ending in 9.
     */
    private void picksTheSecondSound(Class<? extends MediaLibraryActivity> screen, String title, String key) {
        Robolectric.setupContentProvider(StandInProvider.class, "media").db
                .execSQL("INSERT INTO audio VALUES (9, 'Chimes'), (7, 'Bells')");
        // Both pickers get the ringtone title id; the voice picker still has to show "Voice",
        // which proves its getTitleId override wins over the extra.
        Intent intent = new Intent().putExtra("ringtone", R.string.ringtone);
        MediaLibraryActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertEquals(title, activity.getTitle().toString());
        ListView list = activity.getListView();
        assertEquals("Bells", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Chimes", ((TextView) list.getChildAt(1)).getText().toString());
        shadowOf(list).performItemClick(1);
        assertEquals("content://media/external/audio/media/9", Hawk.get(key));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ringtoneScreenStoresTheRingtone() {
        picksTheSecondSound(MediaLibraryActivity.class, "Ringtone", "ringtone");
    }

    @Test
    public void voiceScreenStoresTheVoice() {
        picksTheSecondSound(IncomingCallVoiceActivity.class, "Voice", "voice");
    }

    /**
     * Registers media info for the uri so the shadow MediaPlayer can prepare it, and returns the
     * uri so it can be stored in Hawk in the same step.
     */
    private String playable(String uri) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo());
        return uri;
    }

    /**
     * Idles the main looper after each click so that ButterKnife lets the following click through,
     * which answer and then end both need.
     */
    private void click(IncomingCallActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void incomingCallShowsLogsRingsAnswersAndEnds() {
        Hawk.put("callLogList", new ArrayList<>(Arrays.asList(new Call("Ann", "111", null))));
        Hawk.put("ringtone", playable("content://media/external/audio/media/7"));
        Hawk.put("voice", playable("content://media/external/audio/media/9"));
        // No "uri" extra is given, so the logged call has a null avatar.
        Intent alarm = new Intent().putExtra("name", "Bob").putExtra("phone", "222");
        IncomingCallActivity activity = Robolectric.buildActivity(IncomingCallActivity.class, alarm).setup().get();

        assertEquals("Bob", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("222", ((TextView) activity.findViewById(R.id.tv_phone)).getText().toString());
        // The caller is appended after the seeded entry: index 0 stays Ann and index 1 holds the
        // new number 222.
        List<Call> calls = Hawk.get("callLogList");
        assertEquals("Ann", calls.get(0).getName());
        assertEquals("222", calls.get(1).getNumber());
        // The ring player must use the stored ringtone rather than the default one, and must be
        // playing and looping.
        assertEquals(DataSource.toDataSource(Hawk.<String>get("ringtone")), shadowOf(activity.ringPlayer).getDataSource());
        assertTrue(activity.ringPlayer.isPlaying() && activity.ringPlayer.isLooping());
        click(activity, R.id.tv_answer);
        // Answering must stop the ring and start the voice, and ending must finish the screen.
        assertFalse(activity.ringPlayer.isPlaying());
        assertTrue(activity.voicePlayer.isPlaying());
        click(activity, R.id.tv_end);
        assertTrue(activity.isFinishing());
    }
}
