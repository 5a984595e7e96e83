/*
 * Computes MD5 digests of a file's bytes or a string's bytes and renders each 16-byte digest as 32
 * lowercase hex characters using the hexDigits table. Both methods return null instead of throwing
 * when hashing or reading fails.
 */
package com.iflytek.mobileXCorebusiness.base.utils.security;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5加密功能类，主要用于文件验证，统计内容加密
 */
public class MD5Helper {

	/** 计算md5所用的缓冲区大小，单位byte */
	private final static int BUFF_SIZE = 4096;

	/** 用于获取MD5十六进制字符 */
	private static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	/**
	 * 加密文件
	 * @param file 文件 
	 * @return 加密字符串
	 */
	public static final String md5EncodeFile(File file){
		try {
		    byte[] b = new byte[BUFF_SIZE];
		    int len = 0;
		    MessageDigest md = MessageDigest.getInstance("MD5");
		    RandomAccessFile randomFile = new RandomAccessFile(file, "r");
		    // A zero-length file returns null rather than the digest of empty input.
		    if(randomFile.length() <= 0){
		    	randomFile.close();
		    	return null;
		    }
		    // 当读到文件尾返回值为-1
		    randomFile.seek(0);
		    // Reads in BUFF_SIZE chunks and feeds only the len bytes actually read, so a short
		    // final chunk does not hash stale buffer contents.
		    while ((len = randomFile.read(b)) > 0) {
		        md.update(b, 0, len);
		    }
		    randomFile.close();
		    byte[] md5b = md.digest();
		    int j = md5b.length;
		    char hexChars[] = new char[j * 2];
		    int k = 0;
		    for (byte byte0 : md5b) { 
		    	// The byte widens to a sign-extended int and the mask keeps only one nibble; byte
		    	// 0xAB gives 0xA and then 0xB, written as "ab".
		    	hexChars[k++] = hexDigits[byte0 >>> 4 & 0xf];
		    	hexChars[k++] = hexDigits[byte0 & 0xf]; 
		    }
		    return new String(hexChars);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		 catch (FileNotFoundException e) {
			 e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 加密字符串
	 * @param str 字符串 
	 * @return 加密字符串
	 */
	public static final String md5Encode(String str) {
	        if(str==null)
				{
	        		return null;
				}
	        try {
	            // Uses the platform default charset, so the same text can hash differently where
	            // that default differs.
	            byte[] strBytes = str.getBytes();
	            MessageDigest md = MessageDigest.getInstance("MD5");
	            md.update(strBytes);
	            byte[] md5 = md.digest();
	            int j = md5.length;
	            char hexChars[] = new char[j * 2];
	            int k = 0;
	            for (int i = 0; i < j; i++) {
	                byte byte0 = md5[i];
	                hexChars[k++] = hexDigits[byte0 >>> 4 & 0xf];
	                hexChars[k++] = hexDigits[byte0 & 0xf];
	            }
	            return new String(hexChars);
	        } catch (Exception e) {
	        	return null;
	        }
	    }
}
