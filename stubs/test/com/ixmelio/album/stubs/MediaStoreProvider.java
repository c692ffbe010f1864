// Stands in for the device's media store (authority "media") under Robolectric.
package com.ixmelio.album.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Keeps the external volume's media rows in SQLite (table files, media_type 1 image, 3 video) and
 * answers what the app's ContentResolver sends: selections go into "WHERE (...)" as given, so
 * the "...) GROUP BY (bucket_id" trick works; a "limit" query parameter becomes the LIMIT.
 * Inserts fill the columns the store derives from the file.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final int FILES = 1;
    private static final int FILE_ID = 2;
    private static final int IMAGES = 3;
    private static final int IMAGE_ID = 4;
    private static final int VIDEO = 5;
    private static final int VIDEO_ID = 6;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only files, images and video paths of any volume match here; other media paths that the
        // real store serves, such as audio, throw IllegalArgumentException in matchOrThrow.
        MATCHER.addURI("media", "*/file", FILES);
        MATCHER.addURI("media", "*/file/#", FILE_ID);
        MATCHER.addURI("media", "*/images/media", IMAGES);
        MATCHER.addURI("media", "*/images/media/#", IMAGE_ID);
        MATCHER.addURI("media", "*/video/media", VIDEO);
        MATCHER.addURI("media", "*/video/media/#", VIDEO_ID);
    }

    private SQLiteOpenHelper mHelper;

    /** Registers the store for this test's ContentResolver. */
    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /**
     * Writes a width x height JPEG of one colour to <external storage>/dir/name and registers it,
     * taken at dateTaken (ms). Returns its content Uri.
     */
    public static Uri addImage(Context context, String dir, String name, long dateTaken,
            int width, int height, int rgb) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        File file = new File(folder, name);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        if (!ImageIO.write(image, "jpg", file)) throw new IOException("no jpeg writer");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);
    }

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "_data TEXT,_size INTEGER,date_added INTEGER,date_modified INTEGER,"
                        + "mime_type TEXT,title TEXT,description TEXT,_display_name TEXT,"
                        + "orientation INTEGER DEFAULT 0,latitude DOUBLE,longitude DOUBLE,"
                        + "datetaken INTEGER,bucket_id INTEGER,bucket_display_name TEXT,"
                        + "width INTEGER,height INTEGER,media_type INTEGER)");
                db.execSQL("CREATE VIEW images AS SELECT * FROM files WHERE media_type=1");
                db.execSQL("CREATE VIEW video AS SELECT * FROM files WHERE media_type=3");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static int matchOrThrow(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) throw new IllegalArgumentException("unknown uri " + uri);
        return match;
    }

    /** The media_type condition of the uri's table, or null for files. */
    private static String typeClause(int match) {
        return match >= VIDEO ? "media_type=3" : match >= IMAGES ? "media_type=1" : null;
    }

    private static Uri baseUri(int match) {
        return match >= VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : match >= IMAGES ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Files.getContentUri("external");
    }

    /** Item uris select their own row first: "_id=? AND (selection)". */
    private static String where(int match, Uri uri, String selection, ArrayList<String> args) {
        String where = selection;
        if (match % 2 == 0) {
            args.add(0, uri.getLastPathSegment());
            where = TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
        }
        return where;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = matchOrThrow(uri);
        ArrayList<String> args = new ArrayList<String>();
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        String where = where(match, uri, selection, args);
        String table = match >= VIDEO ? "video" : match >= IMAGES ? "images" : "files";
        StringBuilder sql = new StringBuilder("SELECT ")
                .append(projection == null ? "*" : TextUtils.join(",", projection))
                .append(" FROM ").append(table);
        if (!TextUtils.isEmpty(where)) sql.append(" WHERE (").append(where).append(")");
        if (!TextUtils.isEmpty(sortOrder)) sql.append(" ORDER BY ").append(sortOrder);
        String limit = uri.getQueryParameter("limit");
        if (limit != null) sql.append(" LIMIT ").append(limit);
        Cursor cursor = mHelper.getReadableDatabase().rawQuery(sql.toString(),
                args.toArray(new String[args.size()]));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        int match = matchOrThrow(uri);
        ContentValues values = new ContentValues(initial);
        // An insert through the files uri with no media_type becomes an image (1) here, whereas
        // the real store derives media_type from the file's MIME type.
        if (!values.containsKey("media_type")) values.put("media_type", match >= VIDEO ? 3 : 1);
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        if (path != null) fillFromFile(values, new File(path));
        long id = mHelper.getWritableDatabase().insert("files", null, values);
        if (id < 0) return null;
        notifyChange(match);
        return ContentUris.withAppendedId(baseUri(match), id);
    }

    private static void fillFromFile(ContentValues values, File file) {
        File dir = file.getParentFile();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        putIfAbsent(values, "bucket_id", dir.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        putIfAbsent(values, "bucket_display_name", dir.getName());
        putIfAbsent(values, "_display_name", name);
        putIfAbsent(values, "title", dot < 0 ? name : name.substring(0, dot));
        putIfAbsent(values, "_size", file.length());
        putIfAbsent(values, "date_modified", file.lastModified() / 1000);
        putIfAbsent(values, "date_added", System.currentTimeMillis() / 1000);
        putIfAbsent(values, "datetaken", file.lastModified());
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        // Every extension other than png and gif, even a video's, gets image/jpeg in this stub;
        // the real store looks up the type from the extension.
        putIfAbsent(values, "mime_type", ext.equals("png") ? "image/png"
                : ext.equals("gif") ? "image/gif" : "image/jpeg");
        if (!values.containsKey("width")) {
            try {
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                values.put("width", exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
                values.put("height", exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0));
            } catch (IOException e) {
                // unreadable file: size unknown (0x0)
            }
        }
    }

    private static void putIfAbsent(ContentValues values, String key, Object value) {
        if (values.containsKey(key)) return;
        if (value instanceof Integer) values.put(key, (Integer) value);
        else if (value instanceof Long) values.put(key, (Long) value);
        else values.put(key, (String) value);
    }

    /** Writes go to table files, restricted to the uri's media type. */
    private String writeWhere(int match, Uri uri, String selection, ArrayList<String> args) {
        String where = where(match, uri, selection, args);
        String type = typeClause(match);
        if (type == null) return where;
        return TextUtils.isEmpty(where) ? type : type + " AND (" + where + ")";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = matchOrThrow(uri);
        ArrayList<String> args = new ArrayList<String>();
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        int count = mHelper.getWritableDatabase().update("files", values,
                writeWhere(match, uri, selection, args), args.toArray(new String[args.size()]));
        if (count > 0) notifyChange(match);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = matchOrThrow(uri);
        ArrayList<String> args = new ArrayList<String>();
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        int count = mHelper.getWritableDatabase().delete("files",
                writeWhere(match, uri, selection, args), args.toArray(new String[args.size()]));
        if (count > 0) notifyChange(match);
        return count;
    }

    private void notifyChange(int match) {
        getContext().getContentResolver().notifyChange(baseUri(match), null);
    }

    @Override
    public String getType(Uri uri) {
        int match = matchOrThrow(uri);
        return match >= VIDEO ? "video/*" : match >= IMAGES ? "image/*" : null;
    }
}
