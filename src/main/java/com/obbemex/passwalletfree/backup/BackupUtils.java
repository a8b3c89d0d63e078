/*
 * Saves the whole database as JSON text into timestamped files on external storage, deletes old
 * ones, and restores a saved file over the local records. backup and backupTo take a snapshot from
 * getBackupData and pass it to writeToPath, while restore reads a file back into a DataObject
 * through readDatabaseFile. runRestore then takes that object: it flags every local row deleted,
 * stamps every restored item one millisecond later, and hands the object to DataObjectManager
 * inside one transaction. purgeData depends on backup's naming rule, reading each file's age from
 * its name rather than from the file system.
 */
package com.obbemex.passwalletfree.backup;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.DBObject;
import com.obbemex.model.DataObject;
import com.obbemex.model.DataObjectManager;
import com.obbemex.model.Model;
import com.obbemex.model.SystemObject;
import com.obbemex.passwalletfree.MyApplicationMain;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BackupUtils {

    public static final String DB_EXTENSION = ".db";

    /**
     * Folder for both timestamped backups and the trial backup; getBackupFiles and purgeData look
     * only here.
     */
    public static final String DB_PATH = Environment.getExternalStorageDirectory() + "/PasswordWallet/backup";
    public static final String DB_TRIAL_NAME = "trial_backup.db";
    public static final String DB_TRIAL_RENAME = "trial_backup_done.db";
    public static final String DB_TRIAL_PATH = DB_PATH + "/" + DB_TRIAL_NAME;
    public static final String DB_TRIAL_DONE_PATH = DB_PATH + "/" + DB_TRIAL_RENAME;

    /**
     * Names the file after the current time in milliseconds, e.g. 1500000000000.db, which
     * purgeData later parses back into a time; returns false when getBackupData gives null or the
     * write fails.
     */
    public static boolean backup() {
        String filename = DB_PATH + "/" + System.currentTimeMillis() + DB_EXTENSION;
        String data = getBackupData();
        return null == data ? false : writeToPath(data, filename);
    }

    public static boolean isTrialBackupExist() {
        File file = new File(DB_TRIAL_PATH);
        return file.exists();
    }
    /**
     * Same snapshot as backup, but written to a caller-chosen path, so purgeData never sees it
     * unless the path follows the millisecond naming in DB_PATH.
     */
    public static boolean backupTo(String path) {
        String data = getBackupData();
        return null == data ? false : writeToPath(data, path);
    }

    /**
     * The order matters: local rows are flagged deleted first, then the restored items get a later
     * mod time, so updateServerToLocal sees them as newer than every flagged row.
     */
    public static void runRestore(DataObject dto) {
        // One transaction: a restore that fails part way leaves the local records as they were.
        SQLiteDatabase db = MyApplicationMain.getWritableDatabase();
        db.beginTransaction();
        try {
            markLocalDBAsDeleted();
            markDataObjectToTheLatest(dto);
            DataObjectManager.updateServerToLocal(dto, 0);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes backups whose name-time is older than now minus days, e.g. days = 30 removes every
     * file named before the moment 30 days ago; days = 0 makes the cutoff now. Returns 0 for a
     * null array, and counts each file that existed when delete was called.
     */
    public static int purgeData(File[] allBackupFiles, int days) {
        int dbRemoved = 0;
        Calendar oldCal = Calendar.getInstance();
        oldCal.add(Calendar.DATE, days * -1);

        if (allBackupFiles != null) {

            // backup file names are their creation time in milliseconds
            HashMap<Long, File> backupMaps = new HashMap<Long, File>();
            for (File file : allBackupFiles) {
                String filename = file.getName();
                if (filename.endsWith(DB_EXTENSION)) {
                    // Strips the last ".db", e.g. "1500000000000.db" becomes "1500000000000"; a
                    // name that is not a number is skipped after its stack trace is printed.
                    String time = filename.substring(0, filename.lastIndexOf(DB_EXTENSION));
                    try {
                        long longtime = Long.valueOf(time);
                        // Two names that parse to the same number, such as "0123.db" and "123.db",
                        // share one key, so only the later one is kept and can be deleted.
                        backupMaps.put(longtime, file);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            long minAge = oldCal.getTimeInMillis();

            for (Long time : backupMaps.keySet()) {
                if (time < minAge) {
                    File file = backupMaps.get(time);
                    if (file != null && file.exists()) {
                        file.delete();
                        dbRemoved++;
                    }
                }
            }

        }

        return dbRemoved;

    }

    /**
     * Returns null when the file cannot be read or its text does not parse as a DataObject, so
     * callers must check before passing the result to runRestore.
     */
    public static DataObject restore(File file) {

        String json = readDatabaseFile(file);
        if (json != null) {
            try {
                return DataObject.fromJson(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Marks all restored data as newer than the local DB data.
     *
     * @param dto
     */
    private static void markDataObjectToTheLatest(DataObject dto) {

        // One past now: markLocalDBAsDeleted has just stamped the local rows with the current
        // time, and a restored item replaces a local row only when it is strictly later.
        long currTime = System.currentTimeMillis() + 1;

        setToLatest(dto.getBankAccountList(), currTime);
        setToLatest(dto.getCreditCardList(), currTime);
        setToLatest(dto.getEmailList(), currTime);
        setToLatest(dto.getGiftCardsList(), currTime);
        setToLatest(dto.getIdDocumentList(), currTime);
        setToLatest(dto.getMemberList(), currTime);
        setToLatest(dto.getOthersList(), currTime);
        setToLatest(dto.getPassportList(), currTime);
        setToLatest(dto.getWebsiteList(), currTime);

        // The system object gets the same stamp as the item lists, so the whole restored set
        // counts as newer than the local data.
        SystemObject sysObj = dto.getSystem();
        sysObj.setModTime(currTime);
    }

    /**
     * Each element is cast to DBObject, so a list holding any other type fails with
     * ClassCastException part way through.
     */
    private static <T> void setToLatest(List<T> list, long currTime) {
        for (T obj : list) {
            DBObject dbo = (DBObject) obj;
            dbo.setModTime(currTime);
        }
    }

    /**
     * Covers every Model.TYPE and passes no filter to fetchGroupList, then saves each row one by
     * one with the deleted flag set.
     */
    private static void markLocalDBAsDeleted() {
        DbAdapter dba = DbAdapter.getSingleInstance();
        for (Model.TYPE type : Model.TYPE.values()) {
            List<DBObject> dbList = dba.fetchGroupList(type, null);
            for (DBObject dbo : dbList) {
                dbo.setDeleted(DBObject.DELETED);
                dbo.update();
            }
        }
    }

    /**
     * Lines are joined with no separator between them, so the result is the file's text without
     * line breaks; returns null if the file is missing or a read fails.
     */
    public static String readDatabaseFile(File file) {

        FileReader fr;
        try {
            fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);

            StringBuffer sb = new StringBuffer();
            String line;
            try {
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } finally {
                fr.close();
            }

            return sb.toString();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Matches any name containing ".db", so "x.db.old" is listed too, unlike purgeData, which
     * keeps only names ending in ".db". listFiles gives null when the folder does not exist.
     */
    public static File[] getBackupFiles() {

        File parent = new File(DB_PATH);
        return parent.listFiles(new FilenameFilter() {

            public boolean accept(File dir, String filename) {
                if (filename.contains(DB_EXTENSION)) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Creates the file if absent, then overwrites any existing contents; returns true only after
     * both write and close succeed. If the parent folder is missing, createNewFile throws and
     * false is returned.
     */
    public static boolean writeToPath(String data, String filename) {
        boolean value = false;
        File file = new File(filename);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return value;
            }
        }

        FileWriter writer;
        try {
            writer = new FileWriter(file);
            try {
                writer.write(data);
            } finally {
                writer.close();
            }
            value = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Loads the full data set into a fresh DataObject and serialises it, so each call is a
     * complete snapshot rather than a change set.
     */
    public static String getBackupData() {
        DataObject dto = new DataObject();
        dto.load();
        return DataObject.toJson(dto);
    }


}
