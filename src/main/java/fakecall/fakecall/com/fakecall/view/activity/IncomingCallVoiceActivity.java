package fakecall.fakecall.com.fakecall.view.activity;

import fakecall.fakecall.com.fakecall.R;

/**
 * Picks the voice that IncomingCallActivity plays once the call is answered.
 */
public class IncomingCallVoiceActivity extends MediaLibraryActivity {
    @Override
    protected int getTitleId() {
        return R.string.voice;
    }

    @Override
    protected String getKey() {
        return "voice";
    }
}
