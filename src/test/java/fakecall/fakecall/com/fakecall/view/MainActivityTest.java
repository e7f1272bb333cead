/*
 * Drives MainActivity through both pages with Robolectric: it types into the form, clicks, answers
 * pickers with results and chooses delays in the dialog. The click helper idles the main looper,
 * pick builds on click, and schedule checks the AlarmManager alarm, the finishing activity, the
 * FINISH_ACT broadcast and the IncomingCallActivity intent inside the alarm. StandInProvider,
 * registered under the contacts and media authorities, answers the contact and image lookups.
 */
package fakecall.fakecall.com.fakecall.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import fakecall.fakecall.com.fakecall.R;
import fakecall.fakecall.com.fakecall.StandInProvider;
import fakecall.fakecall.com.fakecall.model.Call;
import fakecall.fakecall.com.fakecall.view.activity.IncomingCallActivity;
import fakecall.fakecall.com.fakecall.view.activity.IncomingCallVoiceActivity;
import fakecall.fakecall.com.fakecall.view.activity.MainActivity;
import fakecall.fakecall.com.fakecall.view.activity.MediaLibraryActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, with FragmentFakeCall and FragmentCallLog. Running it launches the app here.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The field initialiser runs for each test, so every test starts with a freshly set up
     * MainActivity.
     */
    private MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    private void type(String name, String phone) {
        ((TextView) activity.findViewById(R.id.edt_name)).setText(name);
        ((TextView) activity.findViewById(R.id.edt_phone)).setText(phone);
    }

    /** ButterKnife takes one click a frame: idling the main looper lets the next one through. */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers the chooser that the click started with RESULT_OK and the given uri as data, the way
     * a contact or image picker would reply.
     */
    private void pick(int id, Uri uri) {
        click(id);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Chooses a delay in the open dialog and checks the alarm, the call, the activity and the broadcast. */
    private void schedule(int option, long seconds, String name, String phone, String uri) {
        // The delay is measured from a time taken before the click, so it must be at least the
        // chosen seconds, and at most that plus the time the click took. For example, with 600
        // seconds and 3 ms spent, the trigger must fall 600000 to 600003 ms after before.
        long before = System.currentTimeMillis();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        long delay = alarm.getTriggerAtMs() - before;
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(delay >= seconds * 1000 && delay <= System.currentTimeMillis() - before + seconds * 1000);
        assertTrue(activity.isFinishing());
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, so FINISH_ACT has to be the most recent one sent.
        assertEquals("FINISH_ACT", broadcasts.get(broadcasts.size() - 1).getAction());
        // The alarm's PendingIntent is unwrapped to its saved intent so that its target and caller
        // extras can be compared.
        Intent call = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(IncomingCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(name, call.getStringExtra("name"));
        assertEquals(phone, call.getStringExtra("phone"));
        assertEquals(uri, call.getStringExtra("uri"));
    }

    @Test
    public void startsWithTheFormAndAnEmptyCallLog() {
        // With the pager's default offscreen limit both pages are created at once, so both
        // fragments exist from the start.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        // No stored calls means the empty message shows and the list is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rcv_call_log).getVisibility());
    }

    @Test
    public void emptyFieldOrCancelSchedulesNothing() {
        // An empty name stops the call with the "empty" toast and opens no dialog. A filled form
        // then opens the dialog, and cancelling it closes the dialog without setting an alarm or
        // finishing.
        type("", "555 0101");
        click(R.id.tv_make_call);
        assertEquals(activity.getString(R.string.empty), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        type("Ann", "555 0101");
        click(R.id.tv_make_call);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void contactFillsNameMobileNumberAndPhoto() {
        StandInProvider contacts = Robolectric.setupContentProvider(StandInProvider.class, "com.android.contacts");
        Robolectric.setupContentProvider(StandInProvider.class, "media");
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        contacts.db.execSQL("INSERT INTO contacts VALUES (1, 'Ann', ?), (2, 'Bob', NULL)", new Object[]{photo.toByteArray()});
        // Columns are contact id, number and type. Contact 2 has type 1 "200" and type 2 "222",
        // and the test expects "222", the row with data2 equal to 2, which is the mobile type in
        // ContactsContract.
        contacts.db.execSQL("INSERT INTO phones VALUES (1, '111', 2), (2, '200', 1), (2, '222', 2)");
        View hint = activity.findViewById(R.id.tv_change_avatar);
        // Bob has no photo, so the change-avatar hint stays visible; picking Ann, who has one,
        // hides it.
        pick(R.id.img_contact, Uri.withAppendedPath(Contacts.CONTENT_URI, "2"));
        assertEquals("222", ((TextView) activity.findViewById(R.id.edt_phone)).getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
        pick(R.id.img_contact, Uri.withAppendedPath(Contacts.CONTENT_URI, "1"));
        assertEquals(View.GONE, hint.getVisibility());
        click(R.id.tv_make_call);
        // The "now" option is checked as a one-second delay.
        schedule(R.id.tv_now, 1, "Ann", "111", "content://media/external/images/media/1");
    }

    @Test
    public void formSchedulesTheCallWithThePickedAvatar() {
        // A picked image uri is passed through unchanged as the call's uri extra, and it hides the
        // change-avatar hint.
        pick(R.id.layout_change_avatar, Uri.parse("content://media/external/images/media/5"));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_change_avatar).getVisibility());
        type("Ann", "555 0101");
        click(R.id.tv_make_call);
        // The ten-minute option is checked as 600 seconds.
        schedule(R.id.tv_10mins, 600, "Ann", "555 0101", "content://media/external/images/media/5");
    }

    @Test
    public void rowsOpenTheirScreens() {
        // The repeat row only shows the update_function toast. The ringtone row opens
        // MediaLibraryActivity with the ringtone title id as its "ringtone" extra, and the
        // incoming-call row opens the voice picker.
        click(R.id.layout_repeat);
        assertEquals(activity.getString(R.string.update_function), ShadowToast.getTextOfLatestToast());
        click(R.id.layout_ringtone);
        Intent ringtone = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaLibraryActivity.class.getName(), ringtone.getComponent().getClassName());
        assertEquals(R.string.ringtone, ringtone.getIntExtra("ringtone", 0));
        click(R.id.layout_incoming_call);
        assertEquals(IncomingCallVoiceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callLogListsAndSchedulesTheTappedCall() {
        // The log is seeded before a second activity is set up, because the log page reads the
        // stored list when it is created.
        Hawk.put("callLogList", new ArrayList<>(Arrays.asList(new Call("Ann", "111", null),
                new Call("Bob", "222", "content://media/external/images/media/3"))));
        activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = activity.findViewById(R.id.rcv_call_log);
        // Both rows are laid out as children. Tapping the second row opens the delay dialog for
        // Bob, and the thirty option is checked as 30 seconds carrying his avatar uri.
        assertEquals(2, list.getChildCount());
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("222", ((TextView) list.getChildAt(1).findViewById(R.id.tv_phone)).getText().toString());
        list.getChildAt(1).performClick();
        schedule(R.id.tv_30, 30, "Bob", "222", "content://media/external/images/media/3");
    }
}
