/*
 * Gives a string's MD5 digest as hex text.
 */
package com.welroto.demo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	/**
	 * 字符串的MD5值：UTF-8字节的摘要，32位小写十六进制
	 */
	public static String GetMD5Code(String str) throws NoSuchAlgorithmException{
		byte[] d = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
		// Signum 1 keeps the value non-negative, and %032x restores leading zero bytes that
		// BigInteger drops.
		return String.format("%032x", new BigInteger(1, d));
	}
}
