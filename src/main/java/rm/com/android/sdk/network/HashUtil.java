/*
 * Computes a lowercase hexadecimal SHA-1 digest of a string, returning null for null input or when
 * hashing fails. Failures are printed and reported through ErrorReport.
 */
package rm.com.android.sdk.network;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import rm.com.android.sdk.core.ErrorReport;

public class HashUtil {

	public static String sha1(String clear) {
		if (clear == null) {
			return null;
		}

		MessageDigest sha1 = null;

		try {
			sha1 = MessageDigest.getInstance("SHA-1");
			// ISO-8859-1 encodes each char as one byte, so clear.length() equals the byte count
			// passed to update.
			sha1.update(clear.getBytes("iso-8859-1"), 0, clear.length());
			byte[] hash = sha1.digest();
			return toHex(hash);
		} catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
			new ErrorReport.Builder(e).setLocation("SHA1").build().report();
		} catch (UnsupportedEncodingException e) {
            e.printStackTrace();
			new ErrorReport.Builder(e).setLocation("SHA1").build().report();
		}

		return null;
	}

	/**
	 * Emits two lowercase hex digits per byte, high nibble first, because the loop body runs twice
	 * per byte. Example: 0x3C gives 3 then c.
	 */
	private static String toHex(byte[] bytes) {
		StringBuilder buffer = new StringBuilder();
		for (byte data : bytes) {
			int halfbyte = (data >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				if ((0 <= halfbyte) && (halfbyte <= 9)) {
					buffer.append((char) ('0' + halfbyte));
				} else {
					buffer.append((char) ('a' + (halfbyte - 10)));
				}
				halfbyte = data & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buffer.toString();
	}

}
