/*
 * Checked exception the CSV export throws when there are no records to write.
 */
package com.obbemex.passwalletfree.backup;

public class NoDataException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoDataException() {
		super();
	}
}
