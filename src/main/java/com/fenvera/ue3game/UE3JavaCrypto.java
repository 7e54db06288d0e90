package com.fenvera.ue3game;

import com.android.vending.billing.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Native AES Encryption/Decryption Class 
 */
public class UE3JavaCrypto 
{
	/**
	 * Encrypts an input string using an AES encryption algorithm
	 * @param input The input string to be encrypted
	 * @param key The encryption key
	 * @return The encrypted input string
	 */
	public static String encrypt(String input, String key) throws Exception 
	{
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		
		// The key's UTF-8 bytes must be 16, 24 or 32 long. Any other length makes init throw.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"),"AES"));
		
		// The output is Base64 text, which decrypt reverses in the opposite order.
		return Base64.encode(cipher.doFinal(input.getBytes()));
	}
	
	/**
	 * Decrypts an encrypted input string using an AES encryption algorithm
	 * @param cryptedInput The encrypted input string
	 * @param key The encryption key
	 * @return The decrypted input string
	 */
	public static String decrypt(String cryptedInput, String key) throws Exception 
	{ 
		// Transformation names are case-insensitive, so this matches the encrypt cipher.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return new String(cipher.doFinal(Base64.decode(cryptedInput))); 
	}
}
