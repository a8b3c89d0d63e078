/*
 * Writes each record type to its own quoted UTF-8 CSV file and reads CSV files back into new
 * records. exportAll loops over every Model.TYPE through export, which skips deleted rows and
 * names each file after the type and the current time. On import, getImportFiles lists the .csv
 * files in the imports folder, and importData parses a whole file through getList before it
 * inserts any row. checkDirectory creates the import and export folders that the other methods
 * read from and write to.
 */
package com.obbemex.passwalletfree.backup;

import android.content.Context;
import android.os.Environment;

import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.DBObject;
import com.obbemex.model.Model;
import com.obbemex.passwalletfree.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class CSVImportExportUtil {

	public static final String CSV_EXTENSION = ".csv";
	/**
	 * getImportFiles reads from this folder; export writes wherever its caller says, so DB_EXPORTS
	 * is only the usual target.
	 */
	public static final String DB_IMPORTS = Environment.getExternalStorageDirectory() + "/PasswordWallet/imports";
	public static final String DB_EXPORTS = Environment.getExternalStorageDirectory() + "/PasswordWallet/exports";

	/**
	 * Returns false if any type failed to write, and throws NoDataException only when every type
	 * had no undeleted records. A type counts as having data even if its write failed.
	 */
	public static boolean exportAll(String path, boolean isHeader, Context _context) throws NoDataException {

        boolean isSuccess = true;
        boolean hasData = false;
        for (Model.TYPE type : Model.TYPE.values()) {
            try {
                if (!CSVImportExportUtil.export(type, path, isHeader, _context)) {
                    isSuccess = false;
                }
                hasData = true;
            } catch (NoDataException e) {
                // A type with no records is skipped; the other types are still exported.
            }
        }
        if (!hasData) {
            throw new NoDataException();
        }

		return isSuccess;
	}

	/**
	 * A path that exists but is not a folder also takes the mkdirs branch; the mkdirs result is
	 * not checked.
	 */
	public static void checkDirectory() {
		File importPath = new File(DB_IMPORTS);
		File exportPath = new File(DB_EXPORTS);
		if (!importPath.exists() || !importPath.isDirectory()) {
			// Create directory
			importPath.mkdirs();
		}
		if (!exportPath.exists() || !exportPath.isDirectory()) {
			// Create directory
			exportPath.mkdirs();
		}
	}

	/**
	 * Throws NoDataException before any file is created when the type has no undeleted rows. The
	 * header row comes from the first record's getCSVFields, so every record of a type is assumed
	 * to share that field list.
	 */
	public static boolean export(Model.TYPE type, String folderPath, boolean isHeader, Context _context)
			throws NoDataException {
		DbAdapter dba = DbAdapter.getSingleInstance();

		List<DBObject> groupList = dba.fetchGroupList(type, "deleted!=" + DBObject.DELETED);

		if (groupList.size() == 0) {
			throw new NoDataException();
		}

		String filePath = getFileNameAndPath(folderPath, type, _context);

		File file = new File(filePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		Charset cs = Charset.forName("UTF-8");
		CsvWriter csv = new CsvWriter(file.getPath(), ',', cs);
		// Every field is wrapped in quotes and inner quotes are doubled, e.g. a"b is written as
		// "a""b", which matches the ESCAPE_MODE_DOUBLED reader in importData.
		csv.setForceQualifier(true);
		csv.setEscapeMode(CsvWriter.ESCAPE_MODE_DOUBLED);

		try {

            if (isHeader) {
                csv.writeRecord(groupList.get(0).getCSVFields(_context), true);
            }

            for (DBObject dbo : groupList) {
                csv.writeRecord(dbo.getCSVValues(), true);
            }

			csv.close();
			return true;

		} catch (IOException e) {
			e.printStackTrace();
			csv.close();
		}

		return false;

	}

	/**
	 * Keeps only names ending in ".csv" and returns an empty list when the folder is missing or
	 * cannot be listed.
	 */
	public static List<File> getImportFiles() {

		List<File> fileList = new ArrayList<File>();

		File file = new File(DB_IMPORTS);

		if (file.exists()) {
			File[] csvImportFiles = file.listFiles(new FilenameFilter() {

				public boolean accept(File dir, String filename) {
					boolean flag = false;
					try {
						if (filename.endsWith(CSV_EXTENSION)) {
							flag = true;
						}
					} catch (NullPointerException ex) {
					} catch (Exception ex) {
					}
					return flag;
				}
			});

            if (csvImportFiles != null) {
                for (File ifile : csvImportFiles) {
                    fileList.add(ifile);
                }
            }

		}

		return fileList;
	}

	/**
	 * Parsing finishes before any insert, so a bad row throws before the first insert and nothing
	 * from that file is added. Returns false only when the file is not found; otherwise it returns
	 * true or throws.
	 */
	public static boolean importData(Context _context, Model.TYPE type, File file, boolean isHeader) throws Exception {
		boolean success = true;
		CsvReader csv = null;
		try {
			csv = new CsvReader(new FileReader(file), ',');
			csv.setEscapeMode(CsvReader.ESCAPE_MODE_DOUBLED);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		ArrayList<DBObject> dboList = getList(_context, type, csv, isHeader);

		for (DBObject dbo : dboList) {
			dbo.insert();
		}

		return success;
	}

	/**
	 * line starts at 1 and rises only after a record parses, so it holds the number of the record
	 * that failed, e.g. a failure on the third data record reports 3. The header row, when
	 * present, is not counted. The reader is closed in every case.
	 */
	private static ArrayList<DBObject> getList(Context _context, Model.TYPE type, CsvReader csvReader, boolean isHeader)
			throws Exception {
		DbAdapter dba = DbAdapter.getSingleInstance();
		ArrayList<DBObject> dboList = new ArrayList<DBObject>();

		String[] fields;
		DBObject dbo;

		Model.ModelValidator modelValidator = Model.ModelValidator.getSingleInstance(_context);

		int line = 1;

		try {

            if (isHeader) {
                csvReader.readHeaders();
            }

			while (csvReader.readRecord()) {
				fields = csvReader.getValues();
				dbo = dba.getDBObject(type);
				dbo.importCSVFields(fields, modelValidator, _context);
				dboList.add(dbo);
				line++;
			}

		} catch (IOException e1) {

			throw new Exception(_context.getString(R.string.import_line_error, line) + "," + e1.getMessage());

		} catch (Exception e) {
			throw new Exception(_context.getString(R.string.import_line_error, line) + ", " + e.getMessage());
		} finally {
			csvReader.close();
		}

		return dboList;
	}

	/**
	 * For folder "/f" and type name T this gives "/f/T_1500000000000.csv"; two exports of one type
	 * in the same millisecond would share a name.
	 */
	private static String getFileNameAndPath(String folderPath, Model.TYPE type, Context _context) {
		String typeName = Model.getTypeName(type, _context);

		return folderPath + "/" + typeName + "_" + System.currentTimeMillis() + CSV_EXTENSION;
	}

}
