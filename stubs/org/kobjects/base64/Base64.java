// Stand-in for kobjects' org.kobjects.base64.Base64: the two members the app calls, handed on to
// java.util.Base64 (standard alphabet, '=' padding).
package org.kobjects.base64;

public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
