/*
 * Keeps int values in SharedPreferences as Base64 strings, each holding a random IV followed by
 * AES-CBC ciphertext, and reverses that on read. The constructor derives the key once from the
 * secret. putInt encrypts, putString-s and commits; getInt reads the string, decrypts it and
 * parses it back. Any GeneralSecurityException is rethrown as IllegalStateException, so callers
 * never see a checked exception.
 */
package com.midavel.allstar.android;

import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's preferences with every stored value encrypted (AES, a fresh IV per value) and
 * decrypted on read. Keys stay plain.
 */
public class EncryptedSharedPreferences {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	/**
	 * Sixteen bytes is one AES block, the IV size CBC needs; decrypt reads exactly this many
	 * leading bytes back as the IV.
	 */
	private static final int IV_LENGTH = 16;
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final SharedPreferences mPreferences;
	private final SecretKeySpec mKey;

	/**
	 * The AES key is the first 16 bytes of the SHA-256 of the given secret.
	 */
	public EncryptedSharedPreferences(SharedPreferences preferences, String secret) {
		mPreferences = preferences;
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(UTF_8));
			// Keeping 16 of the 32 hash bytes gives a 128-bit AES key.
			mKey = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getInt(String key, int defValue) {
		String stored = mPreferences.getString(key, null);
		// A missing key returns defValue; a present one must have been written by putInt under the
		// same key, or decrypt or parseInt can throw.
		return stored == null ? defValue : Integer.parseInt(decrypt(stored));
	}

	public void putInt(String key, int value) {
		mPreferences.edit().putString(key, encrypt(String.valueOf(value))).commit();
	}

	private String encrypt(String plain) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A fresh random IV per write means storing the same number twice gives different
			// strings.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plain.getBytes(UTF_8));
			// out is the IV followed by the ciphertext; for value 7, "7" is 1 byte, padded to one
			// 16-byte block, so out is 32 bytes and the Base64 text 44 characters.
			byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private String decrypt(String stored) {
		try {
			byte[] in = Base64.decode(stored, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(in, 0, IV_LENGTH));
			// The ciphertext is everything after the first IV_LENGTH bytes.
			return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
