/*
 * Builds an opaque token by prefixing a person id with 32 random alphanumeric characters and a "|"
 * separator. The result is encrypted with AES in CBC mode with PKCS5 padding, Base64-encoded
 * without line breaks, and rewritten by makeReplacements. encrypt and decrypt share the same
 * cipher setup, so decrypt with the same key and IV bytes reverses encrypt. Both return null
 * instead of throwing when the cipher fails.
 */
package com.alnotia.wallet.util;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptographyHelper {
	
	private static final String CHAR_SET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	
	private static final String TAG = CryptographyHelper.class.getSimpleName();
	
	private static final int CHAR_SET_LENGHT = CHAR_SET.length();
	
	private static final int TOKEN_LENGTH = 32;
	private static final String SEPARATOR = "|";

	/**
	 * Worked example: person id "42" gives a 35-byte plaintext (32 + 1 + 2). PKCS5 pads it to 48
	 * bytes, Base64 turns that into 64 characters with no '=', and makeReplacements appends "0".
	 */
	public static String generateToken (String personId) {
		StringBuilder strBuilder = generateRandomString(TOKEN_LENGTH);
		strBuilder.append(SEPARATOR);
		
		strBuilder.append(personId);
		
		String encryptedText = null;
		
		try {
			encryptedText = Base64.encodeToString(
					encrypt(
							strBuilder.toString().getBytes(),
					"<TOKEN_ENCRYPTION_KEY>".getBytes(), 
					"<TOKEN_ENCRYPTION_IV>".getBytes()), 
					Base64.NO_WRAP);
		} catch (Exception e) {
			if (e != null && e.getMessage() != null)
			{
				e.getMessage();
			}
		}
		
		String token = makeReplacements(encryptedText);
		
		return token;
	}
	
	/**
	 * Each character is drawn uniformly from the 62 entries of CHAR_SET using a new SecureRandom
	 * per call.
	 */
	private static StringBuilder generateRandomString(int lenght) {
		Random random = new SecureRandom();
		StringBuilder strBuilder = new StringBuilder(lenght);
		for (int i = 0; i < lenght; i++) {
			strBuilder.append(CHAR_SET.charAt(random.nextInt(CHAR_SET_LENGHT)));
		}
		return strBuilder;
	}
	
	/**
	 * Example: "ab+/cd==" becomes "ab-_cd2", and an empty string becomes "0". If an '=' appears
	 * anywhere but at the end, the pattern does not match and only the character swaps are
	 * applied.
	 */
	public static String makeReplacements (String originalStr) {
		String result = originalStr.replace("/", "_").replace("+", "-");
		
		// trailing '=' padding is replaced by the number of padding characters (0 when there is none)
		Pattern pattern = Pattern.compile("^[^=]*(=*)$");
		Matcher matcher = pattern.matcher(result);
		
		if (matcher.matches()) {
			String equalCharStr = matcher.group(1);
			result = result.substring(0, matcher.start(1)) + equalCharStr.length();
		}
		
		return result;
	}
	
	/**
	 * The IV is copied into 16 zero-filled bytes, so a longer IV is cut to its first 16 bytes and
	 * a shorter one is zero-padded. A key length AES does not accept makes init throw, which is
	 * caught and turns into a null result. Output length is the input length rounded up to the
	 * next multiple of 16, for example 35 bytes to 48.
	 */
	public static byte[] encrypt(byte[] data, byte[] key1, byte[] ivs) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec secretKeySpec = new SecretKeySpec(key1, "AES");
			byte[] finalIvs = new byte[16];
			System.arraycopy(ivs, 0, finalIvs, 0, ivs.length <= 16 ? ivs.length : 16);
			IvParameterSpec ivps = new IvParameterSpec(finalIvs);
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivps);
			byte[] encrypted = cipher.doFinal(data);
			return encrypted;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}

	/**
	 * A wrong key or IV, or damaged data, usually fails the padding check in doFinal, which is
	 * caught here and returns null.
	 */
	public static byte[] decrypt(byte[] data, byte[] key1, byte[] ivs) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec secretKeySpec = new SecretKeySpec(key1, "AES");
			byte[] finalIvs = new byte[16];
			System.arraycopy(ivs, 0, finalIvs, 0, ivs.length <= 16 ? ivs.length : 16);
			IvParameterSpec ivps = new IvParameterSpec(finalIvs);
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivps);
			byte[] decrypted = cipher.doFinal(data);
			return decrypted;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}
}
