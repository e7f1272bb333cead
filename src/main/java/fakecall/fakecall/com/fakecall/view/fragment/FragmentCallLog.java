/*
 * Shows the saved call log and lets the user schedule a fake incoming call from one of its
 * entries. onViewCreated reads the list stored under the Hawk key "callLogList" and fills the
 * RecyclerView, or shows the empty-state text when that key is absent. itemCallLogClick opens a
 * delay-picker dialog for one Call. Each delay option calls startAlarm, which sets a one-shot
 * alarm that later opens IncomingCallActivity with that call's name, number and avatar.
 */
package fakecall.fakecall.com.fakecall.view.fragment;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.orhanobut.hawk.Hawk;

import fakecall.fakecall.com.fakecall.CallLogAdapter;
import fakecall.fakecall.com.fakecall.R;
import fakecall.fakecall.com.fakecall.model.Call;
import fakecall.fakecall.com.fakecall.view.activity.IncomingCallActivity;

import java.util.ArrayList;

public class FragmentCallLog extends Fragment {

    /**
     * Bound by ButterKnife in onCreateView; both views are null again once onDestroyView unbinds
     * them.
     */
    @BindView(R.id.rcv_call_log)
    RecyclerView rcvCallLog;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    Unbinder unbinder;
    /**
     * Latest delay picker; replaced on each entry click and kept so onPause can dismiss it.
     */
    Dialog mDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_log, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Only the key's presence is checked, so a stored but empty list still shows the
        // RecyclerView with no rows and hides the empty text.
        if (Hawk.contains("callLogList")) {
            rcvCallLog.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            ArrayList<Call> calls = Hawk.get("callLogList");
            CallLogAdapter callLogAdapter = new CallLogAdapter(getActivity(), calls, this);
            rcvCallLog.setLayoutManager(new LinearLayoutManager(getActivity()));
            callLogAdapter.notifyDataSetChanged();
            rcvCallLog.setAdapter(callLogAdapter);

        } else {
            rcvCallLog.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Null until the first entry click; dismissing here keeps the dialog from staying attached
        // while the screen is paused.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Builds a fresh untitled, transparent dialog from dialog_time_befor_call and maps its options
     * to delays in seconds: 5, 10, 15, 30, 60, 300 for five minutes, 600 for ten minutes, and 1
     * for now. Each listener captures the given call, and cancel only dismisses.
     */
    public void itemCallLogClick(Call call) {
        mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_time_befor_call);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);

        TextView tv5 = mDialog.findViewById(R.id.tv_5);
        TextView tv10 = mDialog.findViewById(R.id.tv_10);
        TextView tv15 = mDialog.findViewById(R.id.tv_15);
        TextView tv30 = mDialog.findViewById(R.id.tv_30);
        TextView tv60 = mDialog.findViewById(R.id.tv_60);
        TextView tv5mins = mDialog.findViewById(R.id.tv_5mins);
        TextView tv10mins = mDialog.findViewById(R.id.tv_10mins);
        TextView tvNow = mDialog.findViewById(R.id.tv_now);
        TextView tvCancel = mDialog.findViewById(R.id.tv_cancel);

        tvCancel.setOnClickListener( v -> mDialog.dismiss());

        tv5.setOnClickListener(v -> {
            startAlarm(5,call);
            mDialog.show();
        });
        tv10.setOnClickListener(v -> {
            startAlarm(10,call);
            mDialog.show();
        });
        tv15.setOnClickListener(v -> {
            startAlarm(15,call);
            mDialog.show();
        });
        tv30.setOnClickListener(v -> {
            startAlarm(30,call);
            mDialog.show();
        });
        tv60.setOnClickListener(v -> {
            startAlarm(60,call);
            mDialog.show();
        });
        tv5mins.setOnClickListener(v -> {
            startAlarm(300,call);
            mDialog.show();
        });
        tv10mins.setOnClickListener(v -> {
            startAlarm(600,call);
            mDialog.show();
        });
        tvNow.setOnClickListener(v -> {
            startAlarm(1,call);
            mDialog.show();
        });
    }

    /**
     * The delay is in seconds and becomes milliseconds, so 300 gives System.currentTimeMillis() +
     * 300000, five minutes ahead.
     */
    public void startAlarm(long time, Call call) {
        String name = call.getName();
        String phone = call.getNumber();

        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intentCall = new Intent(getActivity(), IncomingCallActivity.class);
        intentCall.putExtra("name", name);

        intentCall.putExtra("phone", phone);
        intentCall.putExtra("uri", call.getUrlAvatar());

        // Request code 0 with FLAG_CANCEL_CURRENT cancels any pending intent for the same
        // activity, since extras are not part of that match, so only the latest chosen call stays
        // scheduled.
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intentCall, PendingIntent.FLAG_CANCEL_CURRENT);
        // RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (time * 1000), pendingIntent);
        // After scheduling, the host activity is closed and a FINISH_ACT broadcast goes out for
        // any receiver registered for that action.
        getActivity().finish();
        Intent i = new Intent("FINISH_ACT");
        getActivity().sendBroadcast(i);
    }
}
