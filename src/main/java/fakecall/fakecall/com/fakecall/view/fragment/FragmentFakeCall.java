/*
 * Collects a caller name, phone number and optional avatar, then schedules IncomingCallActivity to
 * open after a chosen delay. Taps are routed through onClick: picking a contact fills the name,
 * mobile number and photo from the contacts provider, and picking an image stores its URI in
 * uriImage. Tapping make-call opens a dialog of delays, and each delay option calls startAlarm
 * with a number of seconds. startAlarm packs the current name, phone and uriImage into a
 * PendingIntent, sets a wake-up alarm, finishes the host activity and broadcasts "FINISH_ACT".
 * contactID and uriImage are shared state filled by the result handlers and read later.
 */
package fakecall.fakecall.com.fakecall.view.fragment;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import fakecall.fakecall.com.fakecall.R;
import fakecall.fakecall.com.fakecall.view.activity.IncomingCallActivity;
import fakecall.fakecall.com.fakecall.view.activity.IncomingCallVoiceActivity;
import fakecall.fakecall.com.fakecall.view.activity.MediaLibraryActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class FragmentFakeCall extends Fragment implements View.OnClickListener {
    @BindView(R.id.tv_make_call)
    TextView tvMakeCall;
    @BindView(R.id.img_avatar)
    CircleImageView imgAvatar;
    @BindView(R.id.edt_name)
    EditText edtName;
    @BindView(R.id.img_phone)
    ImageView imgPhone;
    @BindView(R.id.edt_phone)
    EditText edtPhone;
    @BindView(R.id.img_contact)
    ImageView imgContact;
    @BindView(R.id.tv_change_avatar)
    TextView tvChangeAvatar;

    /**
     * Holds the picked contact's _ID as a string; it is set by retrieveContactNumber and read by
     * retrieveContactPhoto, and stays null until a contact has been picked.
     */
    private String contactID;
    Unbinder unbinder;
    /**
     * Kept as a field so that onPause can dismiss the delay dialog; it is created only when
     * make-call passes the empty-field check.
     */
    Dialog mDialog;
    /**
     * String form of the avatar URI, taken from a gallery pick or from the MediaStore copy of a
     * contact photo; it is sent as the "uri" extra and is null if no avatar was set.
     */
    private String uriImage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fake_call, container, false);

        // Binds the annotated fields and the @OnClick handler to the inflated view; the returned
        // Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view references so the fragment does not hold views after its view is
        // destroyed.
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    @OnClick({R.id.img_contact, R.id.layout_ringtone, R.id.layout_repeat, R.id.layout_change_avatar, R.id.layout_incoming_call, R.id.tv_make_call})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_contact:
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Request code 2 selects the contact branch in onActivityResult.
                startActivityForResult(intent, 2);
                break;
            case R.id.layout_repeat:
                Toast.makeText(getActivity(), R.string.update_function, Toast.LENGTH_SHORT).show();
                break;
            case R.id.layout_ringtone:
                Intent ringToneIntent = new Intent(getActivity(), MediaLibraryActivity.class);
                // The extra carries the int resource id, not the resolved string text.
                ringToneIntent.putExtra("ringtone", R.string.ringtone);
                startActivity(ringToneIntent);
                break;
            case R.id.layout_incoming_call:
                startActivity(new Intent(getActivity(), IncomingCallVoiceActivity.class));
                break;
            case R.id.layout_change_avatar:
                Intent avatarIntent = new Intent();
                avatarIntent.setType("image/*");
                avatarIntent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 selects the avatar branch in onActivityResult.
                startActivityForResult(Intent.createChooser(avatarIntent, "Select Picture"), 1);
                break;
            case R.id.tv_make_call:
                // TextUtils.equals compares the text content with "", so only a completely empty
                // field is rejected; a name of a single space passes.
                if (TextUtils.equals(edtPhone.getText(), "") || TextUtils.equals(edtName.getText(), "")) {
                    Toast.makeText(getActivity(), R.string.empty, Toast.LENGTH_SHORT).show();
                } else {
                    makeCallAction();
                }
                break;
            default:
                break;
        }
    }

    private void makeCallAction() {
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

        // Cancel only closes the dialog; no alarm is set.
        tvCancel.setOnClickListener( v -> mDialog.dismiss());

        tv5.setOnClickListener(v -> {
            // The argument is in seconds; startAlarm multiplies it by 1000, so 5 becomes 5000 ms
            // from now.
            startAlarm(5);
            mDialog.show();
        });
        tv10.setOnClickListener(v -> {
            startAlarm(10);
            mDialog.show();
        });
        tv15.setOnClickListener(v -> {
            startAlarm(15);
            mDialog.show();
        });
        tv30.setOnClickListener(v -> {
            startAlarm(30);
            mDialog.show();
        });
        tv60.setOnClickListener(v -> {
            startAlarm(60);
            mDialog.show();
        });
        tv5mins.setOnClickListener(v -> {
            startAlarm(300); // 5*60s
            mDialog.show();
        });
        tv10mins.setOnClickListener(v -> {
            startAlarm(600); // 10*60s
            mDialog.show();
        });
        tvNow.setOnClickListener(v -> {
            // "Now" still goes through AlarmManager, with a delay of 1 second (1000 ms).
            startAlarm(1);
            mDialog.show();
        });
    }

    /**
     * Reads the name and phone fields at the moment an option is tapped, so edits made after the
     * dialog opened are included. The host activity must still be attached, because getActivity()
     * is dereferenced several times.
     */
    public void startAlarm(long time) {
        String name = edtName.getText().toString();
        String phone = edtPhone.getText().toString();

        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intentCall = new Intent(getActivity(), IncomingCallActivity.class);
        intentCall.putExtra("name", name);

        intentCall.putExtra("phone", phone);
        intentCall.putExtra("uri", uriImage);

        // Request code 0 combined with FLAG_CANCEL_CURRENT cancels any earlier matching
        // PendingIntent, so scheduling again replaces the previously pending call instead of
        // adding a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intentCall, PendingIntent.FLAG_CANCEL_CURRENT);
        // RTC_WAKEUP uses wall-clock time and wakes the device; for example, 300 seconds gives now
        // + 300000 ms, which is five minutes.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (time * 1000), pendingIntent);
        getActivity().finish();

        // Other components listening for the "FINISH_ACT" action get the signal after the host
        // activity has been asked to finish.
        Intent i = new Intent("FINISH_ACT");
        getActivity().sendBroadcast(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the picker is cancelled; resultCode itself is not checked.
        if (data != null) {
            if (data.getData() != null) {
                final Uri uri = data.getData();
                if (requestCode == 1) {

                    uriImage = uri.toString();
                    Glide.with(getActivity()).load(uri).into(imgAvatar);
                    tvChangeAvatar.setVisibility(View.GONE);

                } else if (requestCode == 2) {
                    // The order matters: retrieveContactNumber stores contactID, and
                    // retrieveContactPhoto needs that value to build the contact URI.
                    retrieveContactName(uri);
                    retrieveContactNumber(uri);
                    retrieveContactPhoto();

                }


            }
        }
    }

    private void retrieveContactPhoto() {
        try {
            // If contactID is still null, Long.parseLong throws NumberFormatException. The catch below
            // then leaves the avatar unchanged.
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(getActivity()
                    .getContentResolver(), ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactID)));

            // A null stream means the contact has no photo, and the else branch restores the
            // default avatar.
            if (inputStream != null) {
                Bitmap photo = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                // The decoded bitmap is copied into MediaStore so that a URI string, not the
                // bitmap itself, can travel as the "uri" extra to the call screen.
                uriImage = getImageUri(getActivity(), photo).toString();
                imgAvatar.setImageBitmap(photo);
                tvChangeAvatar.setVisibility(View.GONE);
            } else {
                Glide.with(getActivity()).load(R.drawable.ic_default_avatar).into(imgAvatar);
                // Shows the change-avatar prompt again because the default image is being
                // displayed.
                tvChangeAvatar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the bitmap into the shared MediaStore images collection under the title "Title" and
     * parses the returned content URI string.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    private void retrieveContactNumber(Uri uriContact) {
        String contactNumber = null;

        // getting contacts ID
        Cursor cursorID = getActivity().getContentResolver().query(uriContact,
                new String[]{ContactsContract.Contacts._ID}, null, null, null);

        // Only the first row is read; if there are no rows, contactID keeps its previous value.
        if (cursorID.moveToFirst()) {
            contactID = cursorID.getString(cursorID.getColumnIndex(ContactsContract.Contacts._ID));
        }

        cursorID.close();

        // The selection matches the contact's rows whose phone type is mobile, with contactID
        // bound to the "?" placeholder; numbers of other types are ignored.
        Cursor cursorPhone = getActivity().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract
                        .CommonDataKinds.Phone.CONTACT_ID +
                        " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = " + ContactsContract
                        .CommonDataKinds.Phone.TYPE_MOBILE, new String[]{contactID}, null);

        // When the contact has several mobile numbers, the first row returned is used; when there
        // are none, contactNumber stays null and the phone field is cleared.
        if (cursorPhone.moveToFirst()) {
            contactNumber = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.
                    CommonDataKinds.Phone.NUMBER));
        }

        cursorPhone.close();
        // setting the fetched contact number in the phone EditText
        edtPhone.setText(contactNumber);
    }

    private void retrieveContactName(Uri contactUri) {
        String contactName = null;

        // The null projection returns every column, so the DISPLAY_NAME column is present for
        // getColumnIndex.
        Cursor cursor = getActivity().getContentResolver().query(contactUri, null, null, null, null);

        // Takes the display name from the first row; with no rows, the name field is set to null
        // and shows empty.
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        }

        cursor.close();
        // setting the fetched contact name in the EditText editText
        edtName.setText(contactName);
    }

}
