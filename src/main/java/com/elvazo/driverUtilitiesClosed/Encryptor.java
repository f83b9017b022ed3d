package com.elvazo.driverUtilitiesClosed;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class Encryptor {

	private static String plainText = "Alex";
	public static String secretKey = "Bar12345Bar12345"; // 16 bytes
	public static String initVector = "RandomInitVector"; // 16 bytes

	/**
	 * Broad encryption method, change the transformation method when needed
	 * 
	 * @param key: AES key
	 * @param initVector: 16 characters
	 * @param plainText
	 * @return base64 encoded text
	 */
	public static String encrypt(String key, String initVector, String plainText) {
		try {
			IvParameterSpec iv = new IvParameterSpec(initVector.getBytes("UTF-8"));
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

			byte[] encrypted = cipher.doFinal(plainText.getBytes());

			return new String(Base64.encodeBase64(encrypted));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Broad decryption method, change the transformation method when needed
	 * 
	 * @param key: AES key
	 * @param initVector: 16 characters
	 * @param cipherText
	 * @return decrypted text
	 */
	public static String decrypt(String key, String initVector, String cipherText) {
		try {
			IvParameterSpec iv = new IvParameterSpec(initVector.getBytes("UTF-8"));
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

			byte[] original = null;
			try {
				original = cipher.doFinal(Base64.decodeBase64(cipherText.getBytes()));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return new String(original);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}
	
	public static void main(String[] args) {
		String key = "Bar12345Bar12345"; // 16 bytes
		String initVector = "RandomInitVector"; // 16 bytes

		System.out.println("Original: " + plainText);
		
		String encrypted = encrypt(key, initVector, plainText);
		String decrypted = decrypt(key, initVector, encrypted);

		System.out.println("Decrypted: " + decrypted);
	}
}
