package cn.lorvaria.minecraftchina.util;

import java.security.MessageDigest;

public class Md5Tool {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of s.
	 */
	public static String md5(String s) {
		try {
			// MD5 gives 16 bytes, so the result is 32 hex characters.
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff keeps negative bytes to two digits, e.g. -1 gives "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions are rethrown unchecked so callers need no try.
			throw new RuntimeException(e);
		}
	}

	/**
	 * The card-claim signing key. It is not part of this source tree.
	 */
	public static String linghao() {
		throw new IllegalStateException("the card-claim signing key is not in this source tree");
	}

	/**
	 * The private sign id. It is not part of this source tree.
	 */
	public static String getprisignid() {
		throw new IllegalStateException("the private sign id is not in this source tree");
	}
}
