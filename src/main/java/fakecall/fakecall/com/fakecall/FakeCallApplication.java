package fakecall.fakecall.com.fakecall;

import android.app.Application;

import com.orhanobut.hawk.Hawk;

/**
 * Initialises Hawk once for every screen, including IncomingCallActivity started by an alarm.
 */
public class FakeCallApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Hawk.init(this).build();
    }
}
