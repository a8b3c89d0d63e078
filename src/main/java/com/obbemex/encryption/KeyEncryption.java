package com.obbemex.encryption;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the text fields of stored records, the settings row and the backup and cloud files.
 * AES/CBC with a key that is the same in every install and edition (it is not the master PIN,
 * which is itself stored with it). Each value gets a fresh random IV, written in front of the
 * cipher text; the result is Base64 on one line. null stays null.
 */
public class KeyEncryption {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private static final SecretKeySpec KEY = new SecretKeySpec(appKey(), "AES");
	private static final SecureRandom RANDOM = new SecureRandom();

	private final Cipher cipher;

	/**
	 * Throws when the platform has no AES/CBC cipher.
	 */
	public KeyEncryption() throws GeneralSecurityException {
		cipher = Cipher.getInstance(TRANSFORMATION);
	}

	public String encryptString(String plain) {
		if (plain == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
			byte[] enc = cipher.doFinal(plain.getBytes(UTF8));
			byte[] out = new byte[IV_LENGTH + enc.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(enc, 0, out, IV_LENGTH, enc.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("encryption failed", e);
		}
	}

	/**
	 * Throws IllegalArgumentException for text that is not a value made by encryptString.
	 */
	public String decryptString(String encrypted) {
		if (encrypted == null) {
			return null;
		}
		byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
		if (in.length < 2 * IV_LENGTH || in.length % IV_LENGTH != 0) {
			throw new IllegalArgumentException("not an encrypted value");
		}
		try {
			cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(in, 0, IV_LENGTH));
			byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
			return new String(plain, UTF8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("not an encrypted value", e);
		}
	}

	private static byte[] appKey() {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] digest = md.digest("com.obbemex.passwalletfree/record-key/v1".getBytes(UTF8));
			byte[] key = new byte[16];
			System.arraycopy(digest, 0, key, 0, key.length);
			return key;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
