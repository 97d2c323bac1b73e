/*
 * Checks that decrypt restores a 256-byte cipher block from the shorter byte form that a
 * BigInteger gives it.
 */
package com.tools;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.KeyPair;

import javax.crypto.Cipher;

import org.junit.Test;

public class RSAUtilTest {

	@Test
	public void decryptsCipherTextWhoseLeadingZeroByteTheHexTextDropped() throws Exception {
		KeyPair keyPair = RSAUtil.generateKeyPair();
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
		byte[] raw;
		// Encrypts again, with fresh random padding each time, until the signed form is not 256
		// bytes, such as when a leading 00 byte of the cipher text has been dropped.
		do {
			raw = new BigInteger(cipher.doFinal("95".getBytes())).toByteArray();
		} while (raw.length == 256);
		assertEquals("95", new String(RSAUtil.decrypt(keyPair.getPrivate(), raw)));
	}
}
