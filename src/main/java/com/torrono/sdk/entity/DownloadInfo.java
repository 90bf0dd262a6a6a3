/*
 * Holds one download's state, shared by DownloadTask, its callbacks and the database row.
 */
package com.torrono.sdk.entity;

import java.io.Serializable;

/**
 * One download: where it comes from, where it goes, how far it got. Stored by DownloadDbHelper
 * under its tag.
 */
public class DownloadInfo implements Serializable {
    /**
     * Status codes kept in the status column; DownloadTask.start treats LOADING as already
     * running.
     */
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String filePath;
    public long totalSize;
    public long currentSize;
    public int status;
    /**
     * Has no database column, so a row read back has it null.
     */
    public Throwable exception;
    /** What the starter of the download keeps with it, such as the ad (a DownloadExtra). */
    public Serializable extra1;
}
