/*
 * Models one stored website login (label, login id, password, URL and notes) and moves it between
 * an encrypted database row, the list and detail screens, and CSV files. load reads a cursor row
 * by column name and decrypts the five text fields. insert and update encrypt the same five fields
 * with a new KeyEncryption, stamp modTime with the current time and pass the ciphertext to the
 * DbAdapter singleton. Between calls the object holds plain text, and only the database holds
 * ciphertext. The CSV index constants tie together the column order used by getCSVValues,
 * getCSVFields and importCSVFields.
 */
package com.obbemex.model;

import android.content.Context;
import android.database.Cursor;

import com.obbemex.database.DbAdapter;
import com.obbemex.encryption.KeyEncryption;
import com.obbemex.passwalletfree.R;

import java.util.ArrayList;

public class Website extends DBObject{

    public static final String	TABLE_NAME	= "website";
    public static final String	WEB_LABEL 	= "web_label";
    public static final String	WEB_USEID 	= "web_id";
    public static final String	WEB_PASS 	= "web_pass";
    public static final String	WEB_URL		= "web_url";
    public static final String	WEB_NOTES 	= "web_notes";
    public static final String	UUID 		= "uuid";
    public static final String	ID 			= "id";
    public static final String	UPDATE_TIME	= "update_time";
    public static final String	DELETED = "deleted";

    /**
     * load looks up every one of these columns by name, so a query whose cursor goes to load needs
     * each of them.
     */
    public static final String[] PROJECTION = new String[] {
            WEB_LABEL,
            WEB_USEID,
            WEB_PASS,
            WEB_URL,
            WEB_NOTES,
            UUID,
            ID,
            UPDATE_TIME,
            DELETED};
    /**
     * These hold plain-text values; the label and notes live in the inherited name and notes
     * fields.
     */
    private String loginId;
    private String pass;
    private String url;

    public String getLoginId() {
        return loginId;
    }
    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }
    public String getPass() {
        return pass;
    }
    public void setPass(String pass) {
        this.pass = pass;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public Website() {
        super();
    }
    /**
     * The arguments are reordered for the superclass, which takes uuid and id first; name becomes
     * the label that getLine1 returns.
     */
    public Website(String name, String webId, String webPass, String webUrl, String notes, String uuid, int id,
                    long modTime, int deleted) {
        super(uuid, id, name, notes, modTime, deleted);
        loginId = webId;
        pass = webPass;
        url = webUrl;
    }

    /**
     * Fills this object from the cursor's current row, so the cursor must already be positioned on
     * it. Any exception, whether from a missing column or from decryption, is caught and reported
     * as false, and fields assigned before the failure keep their new values.
     */
    @Override
    public boolean load(Cursor cursor) {
        try {
            this.id = cursor.getInt(cursor.getColumnIndex(ID));
            this.uuid = cursor.getString(cursor.getColumnIndex(UUID));
            this.name = cursor.getString(cursor.getColumnIndex(WEB_LABEL));
            this.loginId = cursor.getString(cursor.getColumnIndex(WEB_USEID));
            this.pass = cursor.getString(cursor.getColumnIndex(WEB_PASS));
            this.url = cursor.getString(cursor.getColumnIndex(WEB_URL));
            this.notes = cursor.getString(cursor.getColumnIndex(WEB_NOTES));
            this.modTime = cursor.getLong(cursor.getColumnIndex(UPDATE_TIME));
            this.deleted = cursor.getInt(cursor.getColumnIndex(DELETED));

            //Decrypt all the data.
            KeyEncryption enc = new KeyEncryption();
            // Only the five text columns are ciphertext; id, uuid, update time and the deleted
            // flag are used exactly as read.
            this.name = enc.decryptString(this.name);
            this.loginId = enc.decryptString(this.loginId);
            this.pass = enc.decryptString(this.pass);
            this.url = enc.decryptString(this.url);
            this.notes = enc.decryptString(this.notes);

            return true;
        } catch (Exception ex) {

        }

        return false;
    }

    @Override
    public String getLine1() {
        return name;
    }

    /**
     * For example, a header "Login ID" and loginId "bob" give "Login ID: bob".
     */
    @Override
    public String getLine2(Context context) {
        String _loginIdHeader = context.getString(R.string.web_login_id);
        return _loginIdHeader + ": " + loginId;
    }

    @Override
    public String getLine3(Context context) {
        String _passwordHeader = context.getString(R.string.login_pass);
        return  _passwordHeader + pass;
    }


    /**
     * Encrypts all five text fields before touching the database, so an encryption failure returns
     * false and writes nothing. The row is keyed by uuid, which the caller must set first. A
     * DbAdapter result of -1 or less counts as failure.
     */
    @Override
    public boolean insert() {

        String encName;
        String encLoginId;
        String encPass;
        String encUrl;
        String encNotes;

        try {
            //Encrypt all the data.
            KeyEncryption enc = new KeyEncryption();
            encName = enc.encryptString(this.name);
            encLoginId = enc.encryptString(this.loginId);
            encPass = enc.encryptString(this.pass);
            encUrl = enc.encryptString(this.url);
            encNotes = enc.encryptString(this.notes);
            // modTime is overwritten here even if the write that follows fails.
            modTime = System.currentTimeMillis();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return (DbAdapter.getSingleInstance().insertWebsite(uuid, encName, encLoginId, encPass, encUrl, encNotes, modTime) > -1);
    }

    /**
     * Uses the same encryption as insert, but the row is addressed by id and the deleted flag is
     * written too.
     */
    @Override
    public boolean update(){

        String encName;
        String encLoginId;
        String encPass;
        String encUrl;
        String encNotes;

        try {
            //Encrypt all the data.
            KeyEncryption enc = new KeyEncryption();
            encName = enc.encryptString(this.name);
            encLoginId = enc.encryptString(this.loginId);
            encPass = enc.encryptString(this.pass);
            encUrl = enc.encryptString(this.url);
            encNotes = enc.encryptString(this.notes);
            modTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return (DbAdapter.getSingleInstance().updateWebsite(id, encName, encLoginId, encPass, encUrl, encNotes, modTime, deleted) >-1);
    }

    /**
     * Only id is used, so an object with nothing but its id set is enough to delete the row.
     */
    @Override
    public boolean delete(){
        return (DbAdapter.getSingleInstance().deleteWebsite(id) > -1);
    }

    /**
     * Splits the lower-cased name and the notes on single spaces and checks whether any word
     * starts with the keyword. For example, name "My Bank Login" with notes null gives the words
     * my, bank and login, and keyword "ban" matches bank.
     */
    @Override
    public boolean isFound(String keyword) {

        boolean isFound = false;

        // Collect the lower-cased words of the name and notes, then match by prefix.
        String[] nameArray = name.toLowerCase().split(" ");
        String[] notesArray = null;
        if (notes != null) {
            notesArray = notes.toLowerCase().split(" ");
        }

        ArrayList<String> arrayList = new ArrayList<String>();
        for (String s : nameArray) {
            arrayList.add(s);
        }
        if (notesArray != null) {
            for (String s : notesArray) {
                arrayList.add(s);
            }
        }

        String[] finalArray = arrayList.toArray(new String[arrayList.size()]);
        for (String s : finalArray) {
            // The keyword is compared as given, so it must already be lower case to match. An
            // empty keyword matches any word, because every string starts with the empty string.
            if (s.startsWith(keyword)) {
                isFound = true;
                break;
            }
        }

        return isFound;
    }


    @Override
    public Model.TYPE getType() {
        return Model.TYPE.WEBSITE;
    }
    /**
     * Builds a new Website from the same field values, uuid and id included.
     */
    @Override
    public DBObject clone() {
        return new Website(this.name, this.loginId, this.pass, this.url, this.notes, this.uuid, this.id, this.modTime, this.deleted);
    }
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }


    /**
     * Pairs each label with the value at the same index for getFormatted. The label itself is not
     * in the body, so callers take the title from getName.
     */
    @Override
    public String getFormattedData(Context mCtx) {


        String[] lStr = new String[]{
                getRes(mCtx, R.string.web_login_id), getRes(mCtx, R.string.password),
                getRes(mCtx, R.string.tv_web_url), getRes(mCtx, R.string.notes)};


        String[] lStrValues = new String[]{
                loginId, pass, url, notes};

        return getFormatted(lStr, lStrValues);
    }


    /****************************************************************************
     * CSV: Export and Import
     ****************************************************************************/

    public static final int CSV_NAME_IND                  = 0;
    /**
     * These are positions in a CSV row. They must stay in step with the order of getCSVValues and
     * getCSVFields.
     */
    public static final int CSV_LOGIN_IND                 = 1;
    public static final int CSV_PASS_IND                  = 2;
    public static final int CSV_URL_IND                    = 3;
    public static final int CSV_NOTES_IND                 = 4;


    /**
     * Returns plain text in CSV index order, so index 2 is the password in clear.
     */
    @Override
    public String[] getCSVValues() {

        String[] values = {
                name,
                loginId,
                pass,
                url,
                notes

        };

        return values;
    }

    /**
     * Gives the header row in the same order. Its length, five, is also the minimum field count
     * that importCSVFields demands.
     */
    @Override
    public String[] getCSVFields(Context context){

        String _label = context.getString(R.string.csv_label);
        String _loginId = context.getString(R.string.web_login_id);
        String _password = context.getString(R.string.password);
        String _loginUrl = context.getString(R.string.tv_web_url);
        String _notes = context.getString(R.string.notes);
        String[] fields = {

                _label,
                _loginId,
                _password,
                _loginUrl,
                _notes
        };

        return fields;
    }

    /**
     * Null input returns false and changes nothing. A row shorter than the header throws before
     * any field is set, and extra trailing fields are ignored. Each validation error is rethrown
     * with a 1-based column prefix; for example, a bad URL at index 3 is reported through
     * getColumn(4). Fields validated before a failure stay assigned.
     */
    @Override
    public boolean importCSVFields(String[] fields, Model.ModelValidator modelValidator, Context context) throws Exception{

        boolean isSuccess = false;

        if (fields != null) {

            int fieldCount = getCSVFields(context).length;
            if (fields.length < fieldCount) {
                throw new Exception(modelValidator.getLengthError(fieldCount));
            }

            // Validate each fields from csv file
            try {
                this.name = modelValidator.validateStringWithException(fields[CSV_NAME_IND]);
            } catch (Exception ex) {
                throw new Exception(modelValidator.getColumn(CSV_NAME_IND + 1) + ":" + ex.getMessage());
            }

            try {
                this.loginId = modelValidator.validateStringWithException(fields[CSV_LOGIN_IND]);
            } catch (Exception ex) {
                throw new Exception(modelValidator.getColumn(CSV_LOGIN_IND + 1) + ":" + ex.getMessage());
            }

            try {
                this.pass = modelValidator.validateStringWithException(fields[CSV_PASS_IND]);
            } catch (Exception ex) {
                throw new Exception(modelValidator.getColumn(CSV_PASS_IND + 1) + ":" + ex.getMessage());
            }

            try {
                this.url = modelValidator.validateURL(fields[CSV_URL_IND]);
            } catch (Exception ex) {
                throw new Exception(modelValidator.getColumn(CSV_URL_IND + 1) + ":" + ex.getMessage());
            }

            // Notes are validated outside any try, so if validateString throws, the error reaches
            // the caller without a column prefix.
            this.notes = modelValidator.validateString(fields[CSV_NOTES_IND]);

            isSuccess = true;

        }

        return isSuccess;
    }
}
