package cn.com.quarivan.secuprint.decode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
	/**
	 * @param data Base64 text
	 * @return data decrypted with AES/CBC/PKCS5Padding; throws on a bad key or data
	 */
	public static String Decrypt(String data, String key, String iv) throws Exception {
		// The key must be 16, 24 or 32 UTF-8 bytes and the IV 16 bytes, or init throws.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
		return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
	}
}
