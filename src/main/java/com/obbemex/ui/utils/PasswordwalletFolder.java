/*
 * Builds the app's folder tree on external storage when it is mounted: a PasswordWallet root with
 * favicons, backup, imports and exports subfolders, plus an empty .nomedia file in favicons. The
 * folders are created in turn, the root before its children, because mkdir creates only the last
 * path element. When storage is not mounted nothing happens, and mkdir results are not passed back
 * to the caller.
 */
package com.obbemex.ui.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class PasswordwalletFolder {

    public static void createFolder() {

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // creat passwordwallet folder

            final File PasswordWallet_folder = new File(
                    Environment.getExternalStorageDirectory() + "/PasswordWallet");
            // If a regular file already occupies this path, exists() is true and isDirectory()
            // false, so the second check tries mkdirs; its return value is ignored.
            if (!PasswordWallet_folder.exists()) {
                PasswordWallet_folder.mkdir();
            }

            if (!PasswordWallet_folder.isDirectory()) {
                PasswordWallet_folder.mkdirs();
            }

            final File faviconsFolder = new File(
                    Environment.getExternalStorageDirectory()
                            + "/PasswordWallet/favicons");

            if (!faviconsFolder.exists()) {
                faviconsFolder.mkdir();
            }

            if (!faviconsFolder.isDirectory()) {
                faviconsFolder.mkdir();
            }

            // Like the other subfolders, this relies on the root having been created above, since
            // mkdir does not create parents.
            final File backupFolder = new File(
                    Environment.getExternalStorageDirectory()
                            + "/PasswordWallet/backup");
            if (!backupFolder.exists()) {
                backupFolder.mkdir();
            }

            if (!backupFolder.isDirectory()) {
                backupFolder.mkdir();
            }

            //create a file .nomedia in favicons
            final File noMediaFile = new File(
                    Environment.getExternalStorageDirectory()
                            + "/PasswordWallet/favicons/.nomedia"
            );

            // The .nomedia marker tells Android's media scanner to skip the favicon images. An
            // IOException is only printed.
            if (!noMediaFile.isFile()) {
                try {
                    noMediaFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // create sd "PasswordWallet/imports" folder
            final File mImportFile = new File(
                    Environment.getExternalStorageDirectory()
                            + "/PasswordWallet/imports");
            if (!mImportFile.exists()) {
                mImportFile.mkdir();
            }
            if (!mImportFile.isDirectory()) {
                mImportFile.mkdir();
            }

            // create "PasswordWallet/exports" folder
            final File mExportFile = new File(
                    Environment.getExternalStorageDirectory()
                            + "/PasswordWallet/exports");
            if (!mExportFile.exists()) {
                mExportFile.mkdir();
            }
            if (!mExportFile.isDirectory()) {
                mExportFile.mkdir();
            }

        }
    }

}
