/*
 * Encrypts text with DES in CBC mode with PKCS5 padding and returns the ciphertext as Base64,
 * which HttpTools sends as a URL parameter. The key and IV are shared static fields that setKey
 * and setIv fill by prefixing base, so both setters must run before any encode call.
 */
package com.yl.hangzhoutransport.common;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.kobjects.base64.Base64;

public class Des2{

  public static String base = "XXXXXX";
  public static String key = "";
  public static String iv = "";

  public static String getKey() {
      return key;
  }

  public static void setKey(String key) {
      // Each call replaces the whole key with base plus the argument. DESKeySpec needs at least 8
      // bytes and reads only the first 8.
      Des2.key = base + key;
  }
	
  public static String getIv() {
      return iv;
	}

  public static void setIv(String iv) {
      Des2.iv = base + iv;
  }

	public static String encode(String str) throws Exception {
		return encode(str.getBytes());
	}

	public static String encode(byte[] data) {
		String encodeStr = null;
		try {
			DESKeySpec dks = new DESKeySpec(getKey().getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			Key secureKey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// The IV bytes must total exactly 8, the DES block size, or init throws and encode
			// returns null.
			IvParameterSpec param = new IvParameterSpec(getIv().getBytes());
			AlgorithmParameterSpec paramSpec = param;
			cipher.init(Cipher.ENCRYPT_MODE, secureKey, paramSpec);
			byte[] b = cipher.doFinal(data);
			System.out.println(b);
			encodeStr = Base64.encode(b);
		} catch (Exception e) {
			System.out.println("加密失败:" + e.toString());
		}
		
		return encodeStr;
	}
	
}
