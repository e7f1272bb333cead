package fakecall.fakecall.com.fakecall.view.activity;

import android.app.ListActivity;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.orhanobut.hawk.Hawk;

import fakecall.fakecall.com.fakecall.R;

/**
 * Lists the phone's audio by title. The tapped item's content uri is stored with Hawk under
 * getKey(), and IncomingCallActivity rings with it.
 */
public class MediaLibraryActivity extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getTitleId());
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE};
        Cursor cursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Audio.Media.TITLE);
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                new String[]{MediaStore.Audio.Media.TITLE}, new int[]{android.R.id.text1}, 0));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Hawk.put(getKey(), ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id).toString());
        finish();
    }

    /**
     * FragmentFakeCall hands the title's string id in as the "ringtone" extra.
     */
    protected int getTitleId() {
        return getIntent().getIntExtra("ringtone", R.string.ringtone);
    }

    protected String getKey() {
        return "ringtone";
    }
}
