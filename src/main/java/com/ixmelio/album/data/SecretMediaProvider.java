/*
 * Stores secret houses and the photos moved into them. A database with a house table and an images
 * table sits behind the inherited query, insert, update and delete calls. Each photo's bytes live
 * in an encrypted file named by its row id under mStorePath. importImage and exportImage move a
 * photo into and out of a house, and deleteImage drops both row and file. Image changes are pushed
 * to observers added with registerContentObserver. The house record is a single row with _id 1
 * holding the JSON text.
 */
package com.ixmelio.album.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixmelio.album.GalleryApp;
import com.ixmelio.album.cache.SecretFileManager;
import com.ixmelio.album.cache.SecretInputStream;
import com.ixmelio.album.util.IOUtil;
import com.ixmelio.album.util.MediaSetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Secret houses (a JSON list) and their photos: rows in table images with house_id, files stored
 * encrypted with the house key under <sd>/ixmelio/2/<row id>.
 */
public class SecretMediaProvider extends MediaProvider {
    private static final int URI_HOUSE = 3;

    private final GalleryApp mApplication;
    /**
     * The observer lists have no locking, and notifyChange calls each observer directly on the
     * caller's thread.
     */
    private final ArrayList<ContentObserver> mImageObservers = new ArrayList<ContentObserver>();
    private final ArrayList<ContentObserver> mVideoObservers = new ArrayList<ContentObserver>();
    private final String mStorePath;

    public SecretMediaProvider(GalleryApp app) {
        mApplication = app;
        mDBHelper = new DBHelper(app.getAndroidContext());
        // Each encrypted file is this path plus a separator plus the row id, as built by
        // getSecretFilePath.
        mStorePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixmelio/2";
    }

    /** Null when no house was ever written. */
    public String readHouse() {
        // Only the first row is read. The finally closes the cursor and also calls close() here,
        // even when the query returned null.
        Cursor cursor = query(URI_HOUSE, new String[] {"data"}, null, null, null);
        try {
            return cursor != null && cursor.moveToNext() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) cursor.close();
            close();
        }
    }

    public void writeHouse(String json) {
        ContentValues values = new ContentValues();
        values.put("data", json);
        // Update-then-insert keeps one house row. The first write finds no row with _id 1, so
        // update returns 0 and a row is inserted with _id 1; later writes replace its data in
        // place.
        if (update(URI_HOUSE, values, "_id=1", null) <= 0) {
            values.put("_id", 1);
            insert(URI_HOUSE, values);
        }
    }

    /**
     * Moves a public photo into bucketId of house houseId: row, encrypted copy, then the
     * original file, its MediaStore row and its like/team row go.
     */
    public void importImage(int houseId, Path filePath, int bucketId) {
        // filePath must resolve to a Photo and houseId to an existing house; otherwise the cast or
        // house.getSecurity() fails before anything is written.
        Photo photo = (Photo) mApplication.getDataManager().getMediaObject(filePath);
        SecretHouse house = mApplication.getSecretHouseSet().getSecretHouse(houseId);
        ContentValues values = new ContentValues();
        // Columns are filled by position in Photo.PROJECTION, and index 10 takes the target
        // bucketId instead of the photo's own. No _id is put, so the table's AUTOINCREMENT assigns
        // it.
        values.put(Photo.PROJECTION[1], photo.caption);
        values.put(Photo.PROJECTION[2], photo.mimeType);
        values.put(Photo.PROJECTION[3], photo.latitude);
        values.put(Photo.PROJECTION[4], photo.longitude);
        values.put(Photo.PROJECTION[5], photo.dateTakenInMs);
        values.put(Photo.PROJECTION[6], photo.dateAddedInSec);
        values.put(Photo.PROJECTION[7], photo.dateModifiedInSec);
        values.put(Photo.PROJECTION[8], photo.filePath);
        values.put(Photo.PROJECTION[9], photo.rotation);
        values.put(Photo.PROJECTION[10], bucketId);
        values.put(Photo.PROJECTION[11], photo.fileSize);
        values.put(Photo.PROJECTION[12], photo.width);
        values.put(Photo.PROJECTION[13], photo.height);
        values.put(Photo.PROJECTION[14], photo.description);
        // The display name is looked up from the photo's original bucket, not from bucketId.
        values.put("bucket_display_name", LocalAlbumSet.getBucketName(
                mApplication.getContentResolver(), photo.bucketId));
        values.put("house_id", houseId);
        // The new row id names the encrypted copy, so the insert has to come before copyFile.
        long id = insert(URI_IMAGE, values);
        SecretFileManager.getInstance().copyFile(new File(photo.filePath), mStorePath,
                Long.toString(id), true, house.getSecurity());
        // The plain file, its MediaStore row and the local provider's row are removed only after
        // copyFile returns.
        IOUtil.deleteFile(photo.filePath);
        mApplication.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "_id=?", new String[] {String.valueOf(photo.id)});
        mApplication.getLocalMediaProvider().deleteMediaItem(photo.id, photo.getTeamId());
        // Observers run after the row exists, so a reload they trigger sees the new photo.
        notifyChange(URI_IMAGE);
    }

    /** Decrypts the photo back to where it came from, registers it again and drops it here. */
    public void exportImage(Path filePath) {
        // mHouseId comes from the second path segment, parsed by SecretPhoto's constructor, and
        // selects the key used to decrypt.
        SecretPhoto photo = (SecretPhoto) mApplication.getDataManager().getMediaObject(filePath);
        SecretHouse house = mApplication.getSecretHouseSet().getSecretHouse(photo.mHouseId);
        // The original location kept in filePath is recreated, parent directories included. Any
        // existing file there is overwritten.
        File target = new File(photo.filePath);
        target.getParentFile().mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new SecretInputStream(new File(getSecretFilePath(filePath.getSuffix())), true,
                    house.getSecurity());
            out = new FileOutputStream(target);
            // 64 << 10 gives a 65536-byte copy buffer.
            byte[] buffer = new byte[64 << 10];
            int size;
            while ((size = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, size);
            }
        } catch (Exception e) {
            // Any copy failure becomes an unchecked RuntimeException, so the re-registration and
            // deleteImage below never run and the encrypted copy stays.
            throw new RuntimeException("exportImage error: " + e);
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
        // Only after a full copy is the file registered again locally and the secret row and file
        // removed.
        MediaSetUtils.updateLocalMediaHouse(mApplication.getAndroidContext(), photo.filePath,
                mApplication.getDataManager(), photo.dateTakenInMs);
        deleteImage(filePath);
    }

    /**
     * The suffix of an item path is the row id, e.g. "7" for "/secret/3/image/item/7". It names
     * both the row and the encrypted file.
     */
    public void deleteImage(Path filePath) {
        String sufId = filePath.getSuffix();
        delete(URI_IMAGE, "_id=?", new String[] {sufId});
        IOUtil.deleteFile(getSecretFilePath(sufId));
        notifyChange(URI_IMAGE);
    }

    public String getSecretFilePath(String sufId) {
        return mStorePath + File.separator + sufId;
    }

    private void notifyChange(int type) {
        // Any type other than URI_IMAGE selects the video list; each observer gets
        // onChange(false).
        for (ContentObserver o : type == URI_IMAGE ? mImageObservers : mVideoObservers) {
            o.onChange(false);
        }
    }

    public void registerContentObserver(int type, ContentObserver observer) {
        (type == URI_IMAGE ? mImageObservers : mVideoObservers).add(observer);
    }

    @Override
    protected String getTableNameByUri(int type) {
        // Only images and house map to tables; any other type returns null.
        if (type == URI_IMAGE) return DBHelper.TABLE_IMAGES;
        if (type == URI_HOUSE) return DBHelper.TABLE_HOUSE;
        return null;
    }

    private class DBHelper extends MediaProvider.DatabaseHelper {
        static final int DATABASE_VERSION = 1;
        static final String DATABASE_NAME = "4";
        static final String TABLE_IMAGES = "images";
        static final String TABLE_HOUSE = "house";

        public DBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // house_id ties each image row to its house. bucket_display_name is stored in each
            // row.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT,_data TEXT,"
                    + "_size INTEGER,date_added INTEGER,date_modified INTEGER,mime_type TEXT,"
                    + "title TEXT,description TEXT,_display_name TEXT,orientation INTEGER,"
                    + "latitude DOUBLE,longitude DOUBLE,datetaken INTEGER,bucket_id INTEGER,"
                    + "bucket_display_name TEXT,width INTEGER,height INTEGER,house_id INTEGER);");
            db.execSQL("CREATE TABLE house (_id INTEGER PRIMARY KEY,data TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS images");
            db.execSQL("DROP TABLE IF EXISTS house");
            onCreate(db);
        }
    }
}
