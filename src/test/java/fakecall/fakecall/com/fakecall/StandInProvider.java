package fakecall.fakecall.com.fakecall;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Stands in for a phone's contacts and media providers, holding the tests' own rows in db:
 * contacts/ID and contacts/ID/photo read "contacts" (data15 is the photo), data/phones reads
 * "phones", and media queries read "audio". An inserted image is kept as a file in the cache folder.
 */
public class StandInProvider extends ContentProvider {
    public final SQLiteDatabase db = SQLiteDatabase.create(null);
    private int images;

    @Override
    public boolean onCreate() {
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, data15 BLOB)");
        db.execSQL("CREATE TABLE phones (contact_id INTEGER, data1 TEXT, data2 INTEGER)");
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("contacts")) {
            return db.query("contacts", projection, "_id = ?", new String[]{path.get(1)}, null, null, null);
        }
        String table = path.get(0).equals("data") ? "phones" : "audio";
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, ++images);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 1;
    }
}
