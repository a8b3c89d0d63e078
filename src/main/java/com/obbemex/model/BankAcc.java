/*
 * Models one bank account entry (label, number, holder name, PINs, type, phone details, bank,
 * hotline) on top of the shared id, uuid, notes, time and deleted state in DBObject. Each text
 * field is encrypted separately with a new KeyEncryption before insert or update through the
 * DbAdapter singleton. load reads the raw columns from a Cursor and then decrypts them. The same
 * fields feed the list display lines, keyword search, a labeled text dump, and CSV export and
 * import, where the CSV_ constants fix the column order shared by getCSVValues, getCSVFields and
 * importCSVFields.
 */
package com.obbemex.model;

import android.content.Context;
import android.database.Cursor;

import com.obbemex.database.DbAdapter;
import com.obbemex.encryption.KeyEncryption;
import com.obbemex.passwalletfree.R;

import java.util.ArrayList;

public class BankAcc extends DBObject {

    /**
     * Column positions in a CSV row. They match the order of getCSVValues and getCSVFields, with
     * the label (stored as name) first.
     */
    public static final int CSV_LABEL = 0;
    public static final int CSV_ACC_NO = 1;
    public static final int CSV_ACC_NAME = 2;
    public static final int CSV_ATM_PIN = 3;
    public static final int CSV_ACC_TYPE = 4;
    public static final int CSV_PHONE_PIN = 5;
    public static final int CSV_PHONE_NO = 6;
    public static final int CSV_BANK = 7;
    public static final int CSV_HOTLINE = 8;
    public static final int CSV_NOTES = 9;

    /**
     * Table and column names; load looks these up by name in the Cursor.
     */
    public static final String TABLE_NAME = "bank";
    public static final String ID = "id";
    public static final String UUID = "uuid";
    public static final String BANK_LABEL = "bank_label";
    public static final String ACC_NO = "acc_no";
    public static final String ACC_NAME = "acc_name";
    public static final String ACC_ATM_PIN = "acc_atm_pin";
    public static final String ACC_TYPE = "acc_type";
    public static final String ACC_PHONE_PIN = "acc_phone_pin";
    public static final String ACC_PHONE_NO = "acc_phone_no";
    public static final String ACC_BANK_NAME = "acc_bank_name";
    public static final String ACC_HOTLINE = "acc_hotline";
    public static final String ACC_NOTES = "acc_notes";
    public static final String UPDATE_TIME = "update_time";
    public static final String DELETED = "deleted";

    /**
     * Column list for queries whose rows load reads; it includes every column load accesses.
     */
    public static String[] PROJECTION = new String[] {ID, UUID, BANK_LABEL,
        ACC_NO, ACC_NAME, ACC_ATM_PIN, ACC_TYPE, ACC_PHONE_PIN,
        ACC_PHONE_NO, ACC_BANK_NAME, ACC_HOTLINE, ACC_NOTES, UPDATE_TIME, DELETED};

    /**
     * Plaintext values held in memory; only the copies passed to the database are encrypted.
     */
    private String accNumber;
    private String accName;
    private String atmPin;
    private String accType;
    private String phonePin;
    private String phoneNo;
    private String bank;
    private String hotline;


    public BankAcc() {
        super();
    }

    /**
     * The label is passed to DBObject as name, along with uuid, id, notes, modTime and deleted.
     */
    public BankAcc(String name, String accNumber, String accName,
            String atmPin, String accType, String phonePin, String phoneNo, String bank,
            String hotline, String uuid, int id, String notes, long modTime, int deleted) {
        super(uuid, id, name, notes, modTime, deleted);

        this.accNumber = accNumber;
        this.accName = accName;

        this.atmPin = atmPin;
        this.accType = accType;

        this.phonePin = phonePin;
        this.phoneNo = phoneNo;

        this.bank = bank;
        this.hotline = hotline;

    }

    /**
     * The first display line is just the label.
     */
    @Override
    public String getLine1() {
        return name;
    }

    @Override
    public String getLine2(Context context) {

        // The header is joined directly to the number; no separator is added here.
        final String _accNoHeader = context.getString(R.string.acc_no_hearder);

        return _accNoHeader + accNumber;
    }

    @Override
    public String getLine3(Context context) {
        final String _atmPinHeader = context.getString(R.string.atm_pin_hearder);
        final String _phonePinHeader = context.getString(R.string.phone_pin_hearder);

        // The ATM and phone PINs share one line, separated by two tab characters.
        return _atmPinHeader + atmPin + "\t\t" + _phonePinHeader + phonePin;
    }

    /**
     * Encrypts all ten text fields before touching the database, so a failure in any of them
     * returns false with nothing written and modTime unchanged. Success means insertBankAccount
     * returned something other than -1; the returned value is not stored in id.
     */
    @Override
    public boolean insert() {
        String encName;
        String encAccNumber;
        String encAccName;
        String encAtmPin;
        String encAccType;
        String encPhonePin;
        String encPhoneNo;
        String encBank;
        String encHotline;
        String encNotes;
        try {
            final KeyEncryption enc = new KeyEncryption();

            encName = enc.encryptString(name);
            encAccNumber = enc.encryptString(accNumber);
            encAccName = enc.encryptString(accName);
            encAtmPin = enc.encryptString(atmPin);
            encAccType = enc.encryptString(accType);
            encPhonePin = enc.encryptString(phonePin);
            encPhoneNo = enc.encryptString(phoneNo);
            encBank = enc.encryptString(bank);
            encHotline = enc.encryptString(hotline);
            encNotes = enc.encryptString(notes);
            modTime = System.currentTimeMillis();
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        return (DbAdapter.getSingleInstance()
                       .insertBankAccount(uuid, encName,
                               encAccNumber, encAccName, encAtmPin, encAccType, encPhonePin,
                               encPhoneNo, encBank, encHotline, encNotes, modTime) != -1);
    }

    @Override
    public boolean load(Cursor cursor) {
        boolean loaded = false;
        try {
            id = cursor.getInt(cursor.getColumnIndex(ID));
            uuid = cursor.getString(cursor.getColumnIndex(UUID));
            name = cursor.getString(cursor.getColumnIndex(BANK_LABEL));
            accNumber = cursor.getString(cursor.getColumnIndex(ACC_NO));
            accName = cursor.getString(cursor.getColumnIndex(ACC_NAME));
            atmPin = cursor.getString(cursor.getColumnIndex(ACC_ATM_PIN));
            accType = cursor.getString(cursor.getColumnIndex(ACC_TYPE));
            phonePin = cursor.getString(cursor.getColumnIndex(ACC_PHONE_PIN));
            phoneNo =  cursor.getString(cursor.getColumnIndex(ACC_PHONE_NO));
            bank = cursor.getString(cursor.getColumnIndex(ACC_BANK_NAME));
            hotline = cursor.getString(cursor.getColumnIndex(ACC_HOTLINE));
            notes = cursor.getString(cursor.getColumnIndex(ACC_NOTES));
            modTime = cursor.getLong(cursor.getColumnIndex(UPDATE_TIME));
            deleted = cursor.getInt(cursor.getColumnIndex(DELETED));

            // Decryption starts only after all columns are read, so the fields briefly hold
            // ciphertext.
            final KeyEncryption enc = new KeyEncryption();

            name = enc.decryptString(name);
            accNumber = enc.decryptString(accNumber);
            accName = enc.decryptString(accName);
            atmPin = enc.decryptString(atmPin);
            accType = enc.decryptString(accType);
            phonePin = enc.decryptString(phonePin);
            phoneNo = enc.decryptString(phoneNo);
            bank = enc.decryptString(bank);
            hotline = enc.decryptString(hotline);
            notes = enc.decryptString(notes);

            loaded = true;
        } catch (Exception e) {

        }
        return loaded;
    }

    @Override
    public boolean update() {
        String encName;
        String encAccNumber;
        String encAccName;
        String encAtmPin;
        String encAccType;
        String encPhonePin;
        String encPhoneNo;
        String encBank;
        String encHotline;
        String encNotes;
        try {
            final KeyEncryption enc = new KeyEncryption();

            encName = enc.encryptString(name);
            encAccNumber = enc.encryptString(accNumber);
            encAccName = enc.encryptString(accName);
            encAtmPin = enc.encryptString(atmPin);
            encAccType = enc.encryptString(accType);
            encPhonePin = enc.encryptString(phonePin);
            encPhoneNo = enc.encryptString(phoneNo);
            encBank = enc.encryptString(bank);
            encHotline = enc.encryptString(hotline);
            encNotes = enc.encryptString(notes);

            modTime = System.currentTimeMillis();
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        return (DbAdapter.getSingleInstance()
                       .updateBankAccount(id, encName,
                    encAccNumber, encAccName, encAtmPin, encAccType, encPhonePin,
                    encPhoneNo, encBank, encHotline, encNotes, modTime, deleted) > -1);
    }

    @Override
    public boolean delete()
    {
        // Removes the row by id; a result of 0 or more counts as success.
        return DbAdapter.getSingleInstance().deleteBankAccount(id) > -1;
    }


    /**
     * Prefix search over the words of the label, account number, account name, type and notes,
     * each lowercased and split on single spaces. The keyword is compared as given, so it must
     * already be lowercase to match. Example: label "My Savings" yields "my" and "savings";
     * keyword "sav" matches, "Sav" does not. PINs, phone number, bank and hotline are not
     * searched.
     */
    @Override
    public boolean isFound(String keyword) {
        boolean found = false;
        String []accTypeWords = null;
        String[] notesWords = null;
        ArrayList<String> searchList = new ArrayList<String>();

        final String []nameWords = name.toLowerCase().split(" ");
        final String []accNumberWords = accNumber.toLowerCase().split(" ");
        final String []accNameWords = accName.toLowerCase().split(" ");

        // Notes and type may be null and then add no words.
        if(notes != null)
            notesWords = notes.toLowerCase().split(" ");
        if(accType != null)
            accTypeWords = accType.toLowerCase().split(" ");

        for(String s : nameWords) {
            searchList.add(s);
        }

        for(String s: accNumberWords) {
            searchList.add(s);
        }

        for(String s: accNameWords)
            searchList.add(s);

        if(accTypeWords != null) {
            for(String s: accTypeWords)
                searchList.add(s);
        }

        if(notesWords != null) {
            for(String s: notesWords) {
                searchList.add(s);
            }
        }

        String[] allSearchableWords = searchList.toArray(new String[searchList.size()]);

        for(String singleWord: allSearchableWords) {
            if(singleWord.startsWith(keyword))
            {
                found = true;
                break;
            }
        }
        return found;
    }

    public String getAccNumber() {
        return accNumber;
    }

    public void setAccNumber(String accNumber) {
        this.accNumber = accNumber;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getAtmPin() {
        return atmPin;
    }

    public void setAtmPin(String atmPin) {
        this.atmPin = atmPin;
    }

    public String getAccType() {
        return accType;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public String getPhonePin() {
        return phonePin;
    }

    public void setPhonePin(String phonePin) {
        this.phonePin = phonePin;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getHotline() {
        return hotline;
    }

    public void setHotline(String hotline) {
        this.hotline = hotline;
    }

    @Override
    public Model.TYPE getType() {
        return Model.TYPE.BANK_ACCOUNT;
    }

    /**
     * Copies every field into a new object, including id and uuid, so the copy refers to the same
     * database row.
     */
    @Override
    public BankAcc clone() {
        return new BankAcc(name, accNumber, accName,
                atmPin, accType, phonePin, phoneNo, bank, hotline,
                uuid, id, notes, modTime, deleted);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getFormattedData(Context mCtx) {
        // Labels and values pair up by position; the label (name) is left out of this text.
        String[] lStr = { getRes(mCtx, R.string.account_number),
                getRes(mCtx, R.string.account_name),
                getRes(mCtx, R.string.atm_pin),
                getRes(mCtx, R.string.txt_account_type),
                getRes(mCtx, R.string.phone_banking_pin),
                getRes(mCtx, R.string.phone_banking_number),
                getRes(mCtx, R.string.bank),
                getRes(mCtx, R.string.customer_hotline),
                getRes(mCtx, R.string.notes) };

        String[] lStrValues = { accNumber, accName, atmPin,
                accType, phonePin, phoneNo,
                bank, hotline, notes };

        return getFormatted(lStr, lStrValues);
    }

    @Override
    public String[] getCSVValues() {
        // The order must stay aligned with the CSV_ indexes, since importCSVFields reads values
        // back by those positions.
        return new String[]{name,
            accNumber,
            accName,
            atmPin,
            accType,
            phonePin,
            phoneNo,
            bank,
            hotline,
            notes};
    }

    @Override
    public String[] getCSVFields(Context context) {
        // Localized headers in CSV column order; importCSVFields uses the length of this array
        // (ten) as the minimum row length.
        String _label = context.getString(R.string.csv_label);
        String _accNumber = context.getString(R.string.account_number);
        String _accName = context.getString(R.string.account_name);

        String _atmPin = context.getString(R.string.atm_pin);
        String _accType = context.getString(R.string.txt_account_type);

        String _bankingPin = context.getString(R.string.phone_banking_pin);
        String _bankingNum = context.getString(R.string.phone_banking_number);


        String _bank = context.getString(R.string.bank);
        String _hotline = context.getString(R.string.customer_hotline);

        String _notes = context.getString(R.string.notes);

        return new String[] {_label,
                _accNumber,
                _accName,
                _atmPin,
                _accType,
                _bankingPin,
                _bankingNum,
                _bank,
                _hotline,
                _notes};
    }

    @Override
    public boolean importCSVFields(String[] fields, Model.ModelValidator modelValidator, Context context) throws Exception {
        boolean imported = false;
        if(fields != null)
        {
            // Derived from the header array, so the required length follows any change to
            // getCSVFields.
            final int _size = getCSVFields(context).length;

            if(fields.length < _size)
            {
                throw new Exception(modelValidator.getLengthError(_size));
            }
            else {

                try {
                    name = modelValidator.validateStringWithException(fields[CSV_LABEL]);
                }
                catch(Exception e)
                {
                    // The column number passed to getColumn is the CSV index plus one; for
                    // example, the account number at index 1 is reported as column 2.
                    throw new Exception(modelValidator.getColumn(1) + ":" + e.getMessage());
                }

                try {
                    accNumber = modelValidator.validateStringWithException(fields[CSV_ACC_NO]);
                }
                catch(Exception e)
                {
                    throw new Exception(modelValidator.getColumn(2) + ":" + e.getMessage());
                }

                try {
                    accName = modelValidator.validateStringWithException(fields[CSV_ACC_NAME]);
                }
                catch(Exception e)
                {
                    throw new Exception(modelValidator.getColumn(3) + ":" + e.getMessage());
                }

                try {
                    // Both PINs go through the number validator rather than the string one.
                    atmPin = modelValidator.validateNumber(fields[CSV_ATM_PIN],false);
                }
                catch(Exception e)
                {
                    throw new Exception(modelValidator.getColumn(4) + ":" + e.getMessage());
                }


                // Type, bank and notes are validated outside any try, so an exception from them
                // reaches the caller without a column prefix.
                accType = modelValidator.validateString(fields[CSV_ACC_TYPE]);

                try {
                    phonePin = modelValidator.validateNumber(fields[CSV_PHONE_PIN],false);
                }
                catch(Exception e)
                {
                    throw new Exception(modelValidator.getColumn(6) + ":" + e.getMessage());
                }

                try {
                    phoneNo = modelValidator.validateString(fields[CSV_PHONE_NO]);
                }
                catch(Exception e)
                {
                    throw new Exception(modelValidator.getColumn(7) + ":" + e.getMessage());
                }

                bank = modelValidator.validateString(fields[CSV_BANK]);

                try {
                    hotline = modelValidator.validateString(fields[CSV_HOTLINE]);
                }
                catch(Exception e)
                {
                    throw new Exception(modelValidator.getColumn(9) + ":" + e.getMessage());
                }


                notes = modelValidator.validateString(fields[CSV_NOTES]);
                // Reached only when every column has passed validation.
                imported = true;
            }

        }
        return imported;
    }

}
