/*
 * Carries a sync failure category, and getMessage maps each category to a fixed English text
 * instead of returning any stored message.
 */
package com.obbemex.cloud;

public class SyncException extends Exception {

	public enum ERROR_TYPE { 
		UNKNOWN_ERROR,
		DATABASE_MISSING_ERROR,		
		AUTHENTICATION_ERROR,
		PASSWORD_MISMATCH_ERROR};
		
	private ERROR_TYPE ERROR = ERROR_TYPE.UNKNOWN_ERROR;
	
	private static final long serialVersionUID = 1L;

	public SyncException(ERROR_TYPE error){
		ERROR = error;
	}
	
	public ERROR_TYPE getError(){
		return ERROR;
	}
	
	
	@Override
	public String getMessage() {
		// The superclass message is read and discarded; it is null here anyway, since no
		// constructor passes a message to super.
		super.getMessage();
		
		String message = "";

		switch (ERROR) {
		case UNKNOWN_ERROR:
			message = "error: unknown";
			break;

		case DATABASE_MISSING_ERROR:
			message = "error: database not found";
			break;

		case AUTHENTICATION_ERROR:
			message = "error: authentication error";
			break;
		case PASSWORD_MISMATCH_ERROR:
			message = "error: password mismatch";
			break;

		default:
			message = "error: unknown";
			break;
		}

		return message;
	}

}
