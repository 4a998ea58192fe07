/*
 * Stand-in for the device's media provider (MediaStore, authority "media"), the gallery that
 * ZALLERIX_FileManager.saveFileToDCIMCamera writes into; Robolectric has none. insert adds a row
 * under the table's URI (content://media/external/video/media/<id> ...) and keeps its values;
 * ContentResolver.openOutputStream on the row's URI then writes the row's file in a folder of its
 * own, which a test reads back (through Robolectric's ContentResolver, as Robolectric's
 * ParcelFileDescriptor needs module access the test run does not open). Other provider calls are
 * not part of it. Install with GalleryStandIn.install().
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GalleryStandIn extends ContentProvider {

    /** A row of the gallery: the table it went into, its values and its file. */
    public static final class Item {
        public final Uri table;
        public final Uri uri;
        public final ContentValues values;
        public final File file;

        Item(Uri table, Uri uri, ContentValues values, File file) {
            this.table = table;
            this.uri = uri;
            this.values = values;
            this.file = file;
        }

        public String name() {
            return values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        }

        public byte[] bytes() throws IOException {
            return Files.readAllBytes(file.toPath());
        }
    }

    public final List<Item> items = new CopyOnWriteArrayList<>();
    private File dir;

    public static GalleryStandIn install() {
        return Robolectric.buildContentProvider(GalleryStandIn.class).create(MediaStore.AUTHORITY).get();
    }

    @Override
    public boolean onCreate() {
        try {
            dir = Files.createTempDirectory("gallery").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    @Override
    public Uri insert(Uri table, ContentValues values) {
        Uri uri = ContentUris.withAppendedId(table, items.size() + 1);
        Item item = new Item(table, uri, new ContentValues(values), new File(dir, (items.size() + 1) + "-"
                + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
        items.add(item);
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
            try {
                return new FileOutputStream(item.file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("query is not part of the gallery stand-in");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete is not part of the gallery stand-in");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not part of the gallery stand-in");
    }
}
