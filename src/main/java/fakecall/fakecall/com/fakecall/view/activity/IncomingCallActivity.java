/*
 * Plays out the fake incoming call. It shows the caller from the intent extras, appends that
 * caller to the Hawk call log and loops a ringtone. Answering stops the ring and starts the stored
 * voice once, and ending finishes the screen. The two players are fields so the click handlers and
 * onDestroy share them, and onDestroy releases whichever ones were created.
 */
package fakecall.fakecall.com.fakecall.view.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.orhanobut.hawk.Hawk;

import de.hdodenhof.circleimageview.CircleImageView;

import fakecall.fakecall.com.fakecall.R;
import fakecall.fakecall.com.fakecall.model.Call;

import java.util.ArrayList;

/**
 * The fake incoming call started by the alarm with the extras "name", "phone" and "uri". The call
 * is added to the log, and the screen rings with the picked ringtone, or the phone's default,
 * until it is answered or ended.
 */
public class IncomingCallActivity extends Activity {
    @BindView(R.id.img_avatar)
    CircleImageView imgAvatar;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    MediaPlayer ringPlayer;
    MediaPlayer voicePlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_call);
        ButterKnife.bind(this);
        String name = getIntent().getStringExtra("name");
        String phone = getIntent().getStringExtra("phone");
        String uri = getIntent().getStringExtra("uri");
        tvName.setText(name);
        tvPhone.setText(phone);
        Glide.with(this).load(uri).placeholder(R.drawable.ic_default_avatar).into(imgAvatar);

        // Reads the stored log (an empty list on first run), appends this call and writes the
        // whole list back; the new call is only kept once the put runs.
        ArrayList<Call> calls = Hawk.get("callLogList", new ArrayList<>());
        calls.add(new Call(name, phone, uri));
        Hawk.put("callLogList", calls);

        // The value is a content uri string stored by MediaLibraryActivity; when nothing has been
        // picked, the phone's default ringtone is used.
        String ringtone = Hawk.get("ringtone");
        ringPlayer = MediaPlayer.create(this, ringtone != null ? Uri.parse(ringtone)
                : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        // MediaPlayer.create returns null when the source cannot be prepared, and then the screen
        // simply stays silent.
        if (ringPlayer != null) {
            ringPlayer.setLooping(true);
            ringPlayer.start();
        }
    }

    @OnClick(R.id.tv_answer)
    void answer() {
        if (ringPlayer != null) {
            ringPlayer.stop();
        }
        String voice = Hawk.get("voice");
        // The voicePlayer check means a second tap on answer neither creates nor starts another
        // player.
        if (voice != null && voicePlayer == null) {
            voicePlayer = MediaPlayer.create(this, Uri.parse(voice));
            if (voicePlayer != null) {
                voicePlayer.start();
            }
        }
    }

    @OnClick(R.id.tv_end)
    void end() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each player may still be null, because create failed or answer was never tapped, so each
        // is released only if it exists.
        if (ringPlayer != null) {
            ringPlayer.release();
        }
        if (voicePlayer != null) {
            voicePlayer.release();
        }
    }
}
