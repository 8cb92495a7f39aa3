/*
 * Decrypts AES ciphertext given as hex text, using a key built from a password's raw bytes, and
 * returns the plaintext as a String.
 */
package app.net;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import streams.HexDecoder;

public class AesDecryptor {

	public SecretKeySpec secretKey;

	public AesDecryptor(String password) {
		secretKey = new SecretKeySpec(password.getBytes(), "AES");
	}

	public String decrypt(String str) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			HexDecoder hexDecoder = new HexDecoder();

			return new String(cipher.doFinal(hexDecoder.decode(str)));
		} catch(Throwable e) {
			// rethrow's unchecked cast lets checked failures, such as bad padding, escape without
			// a throws clause.
			throw rethrow(e);
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
