/*
 * Creates 2048-bit RSA key pairs, stores and reloads them through Java object serialization,
 * builds a public key from a modulus and exponent, and decrypts data longer than one RSA block.
 * saveKeyPair and getKeyPair share only the serialized format, so getKeyPair can read back only a
 * file that saveKeyPair wrote. decrypt expects whole modulus-sized blocks and pads a shortened
 * input back to that length before it decrypts each block.
 */
package com.tools;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * RSA 工具：CA 密钥对的生成与存取，以及分块解密
 */
public class RSAUtil {

	public static KeyPair generateKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	public static void saveKeyPair(KeyPair keyPair, String path) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
		try {
			out.writeObject(keyPair);
		} finally {
			out.close();
		}
	}

	public static KeyPair getKeyPair(String path) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
		try {
			return (KeyPair) in.readObject();
		} finally {
			in.close();
		}
	}

	public static PublicKey generateRSAPublicKey(BigInteger modulus, BigInteger publicExponent)
			throws Exception {
		return KeyFactory.getInstance("RSA").generatePublic(
				new RSAPublicKeySpec(modulus, publicExponent));
	}

	/**
	 * 按模长分块解密，各块结果依次拼接
	 */
	public static byte[] decrypt(Key key, byte[] raw) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.DECRYPT_MODE, key);
		// The block size is the modulus length in bytes, rounded up: a 2048-bit modulus gives
		// (2048 + 7) / 8 = 256.
		int blockSize = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
		// raw comes from a signed BigInteger, which drops leading 00 (or FF) bytes: sign-extend
		// it back to whole blocks
		byte[] data = new byte[(raw.length + blockSize - 1) / blockSize * blockSize];
		// Example: 511 bytes with blockSize 256 round up to 512, so one fill byte goes in front,
		// FF when raw[0] is negative and 00 otherwise.
		Arrays.fill(data, 0, data.length - raw.length, raw[0] < 0 ? (byte) -1 : 0);
		System.arraycopy(raw, 0, data, data.length - raw.length, raw.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += blockSize) {
			// Each block is decrypted on its own, and doFinal resets the cipher for the next
			// block.
			out.write(cipher.doFinal(data, i, blockSize));
		}
		return out.toByteArray();
	}
}
