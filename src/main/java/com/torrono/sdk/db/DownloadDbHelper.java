/*
 * Stores each DownloadInfo as one row of the download table, keyed by tag, through the single
 * instance and its Dao. DownloadTask.save writes through Dao.replace, and getProgress reads one
 * row back by tag. extra1 goes in and out as Java-serialized bytes, while the exception field has
 * no column and comes back null from every query.
 */
package com.torrono.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torrono.sdk.download.call.DownloadCallFactory;
import com.torrono.sdk.entity.DownloadInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The download database, one row a DownloadInfo. It opens with the context that FlatAdSDK hands to
 * DownloadCallFactory at start.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {
    /**
     * The context is read once, when this class is first loaded, so
     * DownloadCallFactory.instance.context must be set before any use of this class.
     */
    public static final DownloadDbHelper instance = new DownloadDbHelper();
    public final Dao dao = new Dao();

    private DownloadDbHelper() {
        super(DownloadCallFactory.instance.getContext(), "flat_download.db", null, 1);
    }

    public static DownloadDbHelper getInstance() {
        return instance;
    }

    /**
     * Returns the row stored under tag, or null when there is none; at most one matches.
     */
    public DownloadInfo getProgress(String tag) {
        List<DownloadInfo> list = dao.query("tag=?", new String[]{tag});
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tag is the primary key, which lets Dao.replace overwrite an existing download instead of
        // adding a second row.
        db.execSQL("CREATE TABLE download (tag TEXT PRIMARY KEY, url TEXT, filePath TEXT, totalSize INTEGER,"
                + " currentSize INTEGER, status INTEGER, extra1 BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public class Dao {
        /**
         * Inserts the row, or replaces the whole row already stored under the same tag; a null
         * extra1, or one that fails to serialize, is stored as NULL.
         */
        public void replace(DownloadInfo info) {
            ContentValues values = new ContentValues();
            values.put("tag", info.tag);
            values.put("url", info.url);
            values.put("filePath", info.filePath);
            values.put("totalSize", info.totalSize);
            values.put("currentSize", info.currentSize);
            values.put("status", info.status);
            values.put("extra1", toBytes(info.extra1));
            getWritableDatabase().replace("download", null, values);
        }

        public int delete(String where, String[] args) {
            return getWritableDatabase().delete("download", where, args);
        }

        public List<DownloadInfo> queryAll() {
            return query(null, null);
        }

        /**
         * where and args go straight to SQLite, so a null where returns every row; each row
         * becomes a fresh DownloadInfo, and a missing column throws from getColumnIndexOrThrow.
         */
        List<DownloadInfo> query(String where, String[] args) {
            List<DownloadInfo> list = new ArrayList<>();
            try (Cursor c = getReadableDatabase().query("download", null, where, args, null, null, null)) {
                while (c.moveToNext()) {
                    DownloadInfo info = new DownloadInfo();
                    info.tag = c.getString(c.getColumnIndexOrThrow("tag"));
                    info.url = c.getString(c.getColumnIndexOrThrow("url"));
                    info.filePath = c.getString(c.getColumnIndexOrThrow("filePath"));
                    info.totalSize = c.getLong(c.getColumnIndexOrThrow("totalSize"));
                    info.currentSize = c.getLong(c.getColumnIndexOrThrow("currentSize"));
                    info.status = c.getInt(c.getColumnIndexOrThrow("status"));
                    // A NULL blob, or bytes that no longer deserialize, give a null extra1 instead
                    // of failing the whole query.
                    info.extra1 = fromBytes(c.getBlob(c.getColumnIndexOrThrow("extra1")));
                    list.add(info);
                }
            }
            return list;
        }
    }

    /**
     * Any serialization failure, such as a value holding a non-serializable field, yields null
     * rather than an exception.
     */
    private static byte[] toBytes(Serializable value) {
        if (value == null) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (Exception e) {
            return null;
        }
        return bytes.toByteArray();
    }

    private static Serializable fromBytes(byte[] value) {
        if (value == null) return null;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(value))) {
            return (Serializable) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
