/*
 * Defines the record-type enumeration with matching integer codes, maps each type to a localized
 * display name, and supplies ModelValidator, which checks and normalizes raw text values during
 * CSV import. The validator reads its localized error messages and card-type names from a Context
 * at construction and keeps that Context in a static field used by every later getString call.
 * Most checks turn blank or null input into an empty string and throw an Exception with a
 * localized message when a non-blank value is invalid; Membership's import puts the column label
 * in front of that message.
 */
package com.obbemex.model;

import android.content.Context;

import com.obbemex.passwalletfree.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.validator.GenericValidator;
import org.apache.commons.validator.routines.DoubleValidator;
import org.apache.commons.validator.routines.UrlValidator;

public class Model {
	
	public enum TYPE
	{
		CREDIT_CARD,WEBSITE,EMAIL,MEMBERSHIP,ID_DOCUMENT,BANK_ACCOUNT,PASSPORT,OTHERS,GIFT_CARD
	}
	
	/**
	 * The codes follow the enum order, each equal to ordinal() plus one; for example, MEMBERSHIP
	 * has ordinal 3 and code 4.
	 */
	public static final int CREDIT_CARD			= 	1;
	public static final int WEBSITE 			=	2;
	public static final int EMAIL				=	3;
	public static final int MEMBERSHIP			=	4;
	public static final int ID_DOCUMENT			=	5;
	public static final int BANK_ACCOUNT		=	6;
	public static final int PASSPORT			=	7;
	public static final int OTHERS				=	8;
	public static final int GIFT_CARD			=	9;
	
	/**
	 * All nine constants have their own case, so default is reached only for a constant added
	 * later without one.
	 */
	public static String getTypeName(TYPE type, Context pContext){
		switch (type) {
		
			case BANK_ACCOUNT:
				return pContext.getResources().getString(R.string.file_type_name_bank_acc);
						
			case CREDIT_CARD:
				return pContext.getResources().getString(R.string.file_type_name_credit);
			
			case EMAIL:
				return pContext.getResources().getString(R.string.file_type_name_email_acc);
				
			case GIFT_CARD:
				return pContext.getResources().getString(R.string.file_type_name_gift_card);
			
			case ID_DOCUMENT:
				return pContext.getResources().getString(R.string.file_type_name_id_doc);
			
			case MEMBERSHIP:
				return pContext.getResources().getString(R.string.file_type_name_membership);
			
			case OTHERS:
				return pContext.getResources().getString(R.string.file_type_name_others);
			
			case PASSPORT:
				return pContext.getResources().getString(R.string.file_type_name_passport);
			
			case WEBSITE:
				return pContext.getResources().getString(R.string.file_type_name_website);
			
			default:
				return pContext.getResources().getString(R.string.file_type_name_unknown);

		}
		
		
		
	}
	
	/**
	 * Validates imported values; getSingleInstance returns a shared instance.
	 */
	public static class ModelValidator {
			
			/**
			 * Instance cached by getSingleInstance and created with the first Context passed in.
			 */
			public static ModelValidator model;
			/**
			 * Static, so constructing any ModelValidator replaces the Context that every instance
			 * uses for messages.
			 */
			private static Context mContext;
			
			/**
			 * Pattern for an eight-digit year, month and day string whose year starts with 19 or
			 * 20; used when the format is DATE_FORMAT.
			 */
			public static String regexYYYYMMDD = "^((((19|20)(([02468][048])|([13579][26]))0229))|((20[0-9][0-9])|(19[0-9][0-9]))((((0[1-9])|(1[0-2]))((0[1-9])|(1[[0-9]])|(2[0-8])))|((((0[13578])|(1[02]))31)|(((0[1,3-9])|(1[0-2]))(29|30)))))$";
			/**
			 * Pattern for a month followed by a year; used for every format other than
			 * DATE_FORMAT, after any CC_DATE_FORMAT zero padding.
			 */
			public static String regexYYYYMM = "^(1[0-2]|0[1-9]|\\d)(20\\d{2}|19\\d{2}|0(?!0)\\d|[1-9]\\d)$";
			
			/**
			 * Localized messages, assigned in the constructor and carried by the exceptions the
			 * validators throw.
			 */
			public String ERR_CREDITCARD = "";
			public String ERR_AMOUNT = "";
			public String ERR_URL = "";
			public String ERR_GENDER_EMPTY = "";
			public String ERR_GENDER = "";
			public String ERR_NUMBER = "";
			public String ERR_LABEL = "";
			public String ERR_PHONE = "";
			public String ERR_EMPTY = "";
			public String MALE_CHAR = "";
			public String FEMALE_CHAR = "";
			public String COLUMN = "";
			
			
			/**
			 * Single-letter codes accepted as they are by validateCreditCardType, which also turns
			 * each localized card name into one of these codes.
			 */
			public String[] CREDIT_CARD_TYPE = {"V","M","A","D","J","O","N"};
			/**
			 * validateDateFormat compares the format argument with these strings: DATE_FORMAT
			 * selects the day pattern, and CC_DATE_FORMAT turns on zero padding.
			 */
			public static final String DATE_FORMAT = "yyyyMMdd";
			public static final String CC_DATE_FORMAT = "MMyyyy";
			public static final String EMPTY_STRING = "";
			
			public String getString(int id){
				return mContext.getString(id);
			}
			public String getString(int id,Object... args){
				return mContext.getString(id,args);
			}
			/**
			 * Fills the localized template with the required column count, which is nine for
			 * memberships.
			 */
			public String getLengthError(int fieldLength ){
				return getString(R.string.import_length_error,fieldLength);
			}
			
			/**
			 * Callers pass 1-based column numbers, which appear in the message as given.
			 */
			public String getColumn(int id){
				return  getString(R.string.import_column,id);
			}
			
			
			/**
			 * Localized card-type names, compared exactly and with case against multi-character
			 * input in validateCreditCardType.
			 */
			private String visa;
			private String master;
			private String amex;
			private String discover;
			private String jcb;
			private String other;
			private String dinners;

		    public ModelValidator(Context context) {
		    	
		    	
		     mContext = context;
		    	
		      ERR_CREDITCARD = getString(R.string.import_creditcard_error);
		      ERR_AMOUNT = getString(R.string.import_amount_error);
		      ERR_URL = getString(R.string.import_url_error);
	          ERR_GENDER_EMPTY = getString(R.string.import_gender_empty);
	          ERR_GENDER = getString(R.string.import_gender_invalid_error);
	          ERR_NUMBER = getString(R.string.import_number_error);
	          ERR_PHONE = getString(R.string.import_phone_error);
	          ERR_EMPTY = getString(R.string.import_value_error);
	          
	          visa = getString(R.string.card_type_1);
	  		 master = getString(R.string.card_type_2);
	  		 amex = getString(R.string.card_type_3);
	  		 discover = getString(R.string.card_type_4);
	  		 jcb = getString(R.string.card_type_5);
	  		 other = getString(R.string.card_type_6);
	  		 dinners = getString(R.string.card_type_7);
		    	
		    	MALE_CHAR = "M";
		    	FEMALE_CHAR = "F";
		      
		    }

		    /**
		     * Creates the instance lazily on the first call; later calls ignore their context
		     * argument and return that first instance.
		     */
		    public static ModelValidator getSingleInstance(Context context) {
		      if (model == null) {
		    	  
		    	  model = new ModelValidator(context);
		      }
		      return model;
		    }
		    
		    /**
		     * Never throws. Null or whitespace-only input becomes an empty string; any other value
		     * is returned unchanged and untrimmed.
		     */
		    public String validateString(String value){
				if(GenericValidator.isBlankOrNull(value))
    				value = EMPTY_STRING;
				return value;
			}
		    
		    public String validateStringWithException(String value)throws Exception{
				if(GenericValidator.isBlankOrNull(value))
    				throw new Exception(ERR_EMPTY);
				return value;
			}

		    /**
		     * Blank input is allowed; otherwise CreditCard.checkCreditValid must not return X.
		     */
		    public String validateCreditCard(String value) throws Exception{
		    	if(GenericValidator.isBlankOrNull(value))
		    		value = EMPTY_STRING;
		    	else{
		    		String result = CreditCard.checkCreditValid(value);
		        	if(result.equals("X"))
		        		throw new Exception(ERR_CREDITCARD);
		    	}
		    	
		    	return value;
		    }
		    
		    public String validateDouble(String value) throws Exception{
		    	if(GenericValidator.isBlankOrNull(value))
		    		value = EMPTY_STRING;
		    	else{
		    		 // The parsed Double serves only as a check; the original text is returned.
		    		 DoubleValidator validator = DoubleValidator.getInstance();
		    		 Double val = validator.validate(value);
		    		 if(val == null)
		    			 throw new Exception(ERR_AMOUNT);
		    	}
		    	return value;
		    }
		    
		    public String validateURL(String value) throws Exception{
		    	if(GenericValidator.isBlankOrNull(value))
		    		value = EMPTY_STRING;
		    	else{
		    		 
		    		 UrlValidator validator = new UrlValidator();
		    		 String testValue = value;
		    		 if(!value.startsWith("https") && !value.startsWith("http") && !value.startsWith("ftp"))
		    			 testValue = "http://"+value;
		    		
		    		 boolean isValid = validator.isValid(testValue);
		    		 if(!isValid)
		    			 throw new Exception(ERR_URL);
		    	  
		    	}
		    	return value;
		    }
		    
		    public String validateGender(String value) throws Exception{
		    	String gender = null;
		    	if(GenericValidator.isBlankOrNull(value))
		    		gender = EMPTY_STRING;
		    	else{
		    		 // Uppercasing makes lowercase input valid; for example, m is returned as M.
		    		 gender = value.toUpperCase();
		    		 if(!gender.equals(MALE_CHAR) && !gender.equals(FEMALE_CHAR))
		    			 throw new Exception(ERR_GENDER);
		    	}
		    	return gender;
		    }
		    
		    public String validateCreditCardType(String value) throws Exception{
		    	
		    	if(GenericValidator.isBlankOrNull(value))
		    		throw new Exception(ERR_EMPTY);
		    	else{
		    		
		    		// allows to use database single code or "Visa | MasterCard " translated 
		    		// string representation
		    		
		    		if(value.length()!=1){
		    			
		    			if(value.equals(visa))
		    				value = "V";
		    			else if(value.equals(amex))
		    				value = "A";
		    			else if(value.equals(master))
		    				value = "M";
		    			else if(value.equals(jcb))
		    				value = "J";
		    			else if(value.equals(discover))
		    				value = "D";
		    			else if(value.equals(other))
		    				value = "O";
		    			else if(value.equals(dinners))
		    				value = "N";
		    			else
		    				throw new Exception(getString(R.string.import_type_error,Arrays.toString(new String[]{visa,amex,master,jcb,discover,other})+","+Arrays.toString(CREDIT_CARD_TYPE)));
		    		    			
		    			return value;
		    		}
		    		
		    		
		    		for(String cardType : CREDIT_CARD_TYPE){
		    			if(value.equals(cardType))
		    				{return value;}
		    		}
		    	}
		    	throw new Exception(getString(R.string.import_type_error, Arrays.toString(new String[]{visa,amex,master,jcb,discover,other})+","+Arrays.toString(CREDIT_CARD_TYPE)));
		    }
		    
		    /**
		     * For CC_DATE_FORMAT, a value shorter than six characters gets one leading zero, so
		     * 52025 becomes 052025. That padded value is matched and returned.
		     */
		    public String validateDateFormat(String value,String dateFormat) throws Exception{
		    	
		    	String tempValue = null;
		    	if(GenericValidator.isBlankOrNull(value))
		    		tempValue = EMPTY_STRING;
		    	else{
		    		tempValue = value;
		    		if(dateFormat.equals(CC_DATE_FORMAT)){
			    			if(value.length() < CC_DATE_FORMAT.length())
			    				tempValue = "0"+value;
		    		}
		    			
		    		if(dateFormat.equals(DATE_FORMAT))
		    		{
		    			 if(!isAValidYYYYMMDD(tempValue))
		    				throw new Exception(getString(R.string.import_date_error, dateFormat));
		    		}
		    		else{
		    			if(!isAValidYYYYMM(tempValue))
		    				throw new Exception(getString(R.string.import_date_error, dateFormat));
		    		}
		    			
		    	}
		    	return tempValue;
		    }
		    
		    public static boolean isAValidYYYYMMDD(String date) {
		        // The pattern is compiled again on every call.
		        Matcher matcher = Pattern.compile(regexYYYYMMDD).matcher(date);
		        return matcher.matches();
		}
		    public static boolean isAValidYYYYMM(String date) {
		        Matcher matcher = Pattern.compile(regexYYYYMM).matcher(date);
		        return matcher.matches();
		    }
		    
		 /**
		  * A strict parse is followed by a round-trip format comparison. With a pattern of
		  * MM/dd/yyyy, an input of 1/5/2003 parses but formats back as 01/05/2003, so it is
		  * rejected; an invalid pattern string also yields false.
		  */
		 public static boolean isValidDate(String val,String date_format) {

		     boolean valid = false;

		     SimpleDateFormat formatter = new SimpleDateFormat(date_format,Locale.US);
		     formatter.setLenient(false);

		     try {
		            Date myDate = formatter.parse(val);
		            if (val.equals(formatter.format(myDate))) //don't accept dates like 12/5/1003
		                  valid = true;
		       } catch (ParseException e) {
		    	   valid = false;
		       }catch (IllegalArgumentException e) {
		    	   valid = false;
		       }
		     
		     return valid;
		    }
		    
		    public String validateNumber(String value,boolean isPhoneSymbolCheck) throws Exception{
		    	if(GenericValidator.isBlankOrNull(value))
		    		value = EMPTY_STRING;
		    	else{
		    			String val = value;
		    			// Hyphens and parentheses are removed only for the numeric test. For
		    			// example, (12)34-56 is checked as 123456 but returned unchanged.
		    			if(isPhoneSymbolCheck)
		    				try{
		    					val = val.replace("-", EMPTY_STRING);
		    					val = val.replace("(", EMPTY_STRING);
		    					val = val.replace(")", EMPTY_STRING);
		    				}catch(Exception e){
		    					e.printStackTrace();
		    				}
		    			boolean isNumber = isNumeric(val);
		    			if(!isNumber)
		    				throw new Exception(ERR_NUMBER);
		    	}
		    	return value;
		    }
		    
		    public String validateStringLength(String value,int minLength,int maxLength) throws Exception{
		    	
		    	if(GenericValidator.isBlankOrNull(value))
		    		value = EMPTY_STRING;
		    	else{
		    			// Only non-blank values are measured; a blank value passes as an empty
		    			// string whatever the minimum.
		    			if(value.length() < minLength || value.length() > maxLength){
		    				throw new Exception(getString(R.string.import_length_error, minLength,maxLength));
		    			}
		    			
		    		}
		    	return value;
		    }
		    
		    private boolean isNumeric(String str)
		    {
		        // Parses with the default-locale NumberFormat from position 0 and succeeds only if
		        // the parse consumed the whole string; 12a stops at index 2 and fails.
		        NumberFormat formatter = NumberFormat.getInstance();
		        ParsePosition pos = new ParsePosition(0);
		        formatter.parse(str, pos);
		        if (str.length() == pos.getIndex())
		        {
		            return true;
		        }
		        return false;
		    }
		 
	}
	
}
