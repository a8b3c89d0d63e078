package com.obbemex.encryption;

/**
 * Checks a code typed in stealth mode (calculator display) against the stored master PIN, which
 * SystemObject already holds decrypted.
 */
public class DecodePass {

	public DecodePass() {
	}

	/**
	 * True when both are non-null and equal; a null on either side never matches.
	 */
	public boolean isMatchEx(String typed, String storedPlain) {
		if (typed == null || storedPlain == null) {
			return false;
		}
		return storedPlain.equals(typed);
	}
}
