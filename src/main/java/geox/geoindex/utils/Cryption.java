package geox.geoindex.utils;

import geox.geoindex.MainApp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the sync traffic.
 * <ul>
 * <li>mode 1: RSA with the server's public key, "RSA/ECB/PKCS1Padding". The key is an X.509
 * (SubjectPublicKeyInfo) DER file, by default MainApp.PATH + MainApp.KEY_NAME + ".key".
 * Encryption is for the holder of the private key; decryption reads what the server
 * encrypted with its private key. Data longer than one RSA block is handled in blocks of
 * (key bytes - 11) bytes in, key bytes out.</li>
 * <li>mode 2: Triple DES, "DESede/ECB/PKCS5Padding", keyed by the session string (32 hex
 * characters): its 16 bytes are the keys K1 and K2, and K1 is repeated as K3 (two-key
 * Triple DES, 24 key bytes).</li>
 * </ul>
 * The last argument (flag) is accepted and has no effect: the calls pass 0 when encrypting
 * and 0 or 1 when decrypting for the same kind of data, so it selects nothing here.
 * Failures are thrown as IllegalStateException.
 */
public class Cryption {

	/**
	 * Values of the mode argument. Any other value throws IllegalArgumentException, which is not
	 * caught and so is not wrapped in IllegalStateException.
	 */
	public static final int MODE_PUBLIC_KEY = 1;
	public static final int MODE_SESSION_KEY = 2;

	/**
	 * @param key     the session string for mode 2; unused by mode 1
	 * @param keyFile the public key file for mode 1, null for the default; unused by mode 2
	 */
	public static byte[] EncryptData(byte[] data, int mode, String key, String keyFile, int flag)
	{
		return crypt(Cipher.ENCRYPT_MODE, data, mode, key, keyFile);
	}

	/**
	 * @param key     the session string for mode 2; unused by mode 1
	 * @param keyFile the public key file for mode 1, null for the default; unused by mode 2
	 */
	public static byte[] DecryptData(byte[] data, int mode, String key, String keyFile, int flag)
	{
		return crypt(Cipher.DECRYPT_MODE, data, mode, key, keyFile);
	}

	private static byte[] crypt(int direction, byte[] data, int mode, String key, String keyFile)
	{
		try
		{
			if (mode == MODE_PUBLIC_KEY)
			{
				// The key file is read again on every call; a null keyFile selects the default
				// path.
				RSAPublicKey publicKey = readPublicKey(keyFile != null ? keyFile : MainApp.PATH + MainApp.KEY_NAME + ".key");
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(direction, publicKey);
				// Modulus length in whole bytes. For example, 2048 bits gives 256, so encryption
				// takes 245-byte blocks (11 bytes go to PKCS#1 padding) and decryption takes
				// 256-byte blocks.
				int keyBytes = (publicKey.getModulus().bitLength() + 7) / 8;
				return rsaBlocks(cipher, data, direction == Cipher.ENCRYPT_MODE ? keyBytes - 11 : keyBytes);
			}
			if (mode == MODE_SESSION_KEY)
			{
				Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
				cipher.init(direction, new SecretKeySpec(sessionKeyBytes(key), "DESede"));
				// PKCS5 padding rounds the output up to the next multiple of 8, always adding at
				// least one byte. For example, 20 bytes in give 24 out, and 16 in also give 24.
				return cipher.doFinal(data);
			}
			throw new IllegalArgumentException("Unknown cryption mode: " + mode);
		}
		catch (GeneralSecurityException | IOException e)
		{
			throw new IllegalStateException("Cryption mode " + mode + " failed", e);
		}
	}

	/** Runs the RSA cipher over the data block by block. */
	private static byte[] rsaBlocks(Cipher cipher, byte[] data, int blockSize) throws GeneralSecurityException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Empty data runs no block and returns an empty array.
		for (int offset = 0; offset < data.length; offset += blockSize)
		{
			// doFinal resets the cipher, so each block is padded and processed on its own.
			byte[] block = cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset));
			out.write(block, 0, block.length);
		}
		return out.toByteArray();
	}

	/** The 24 DESede key bytes of a 32 hex character session string: K1 K2 K1. */
	private static byte[] sessionKeyBytes(String key)
	{
		byte[] keyBytes = new byte[24];
		// Only the first 32 characters are read. A shorter key or a non-hex key throws
		// StringIndexOutOfBoundsException or NumberFormatException, and neither is wrapped.
		for (int i = 0; i < 16; i++)
		{
			// Each hex pair is one byte. For example, "0F" gives 15, and "FF" gives 255, stored as
			// -1.
			keyBytes[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
		}
		// Copies bytes 0-7 (K1) to 16-23, so K3 equals K1.
		System.arraycopy(keyBytes, 0, keyBytes, 16, 8);
		return keyBytes;
	}

	private static RSAPublicKey readPublicKey(String path) throws IOException, GeneralSecurityException
	{
		File file = new File(path);
		// A missing file has length 0, and FileInputStream then throws FileNotFoundException,
		// which crypt wraps.
		byte[] encoded = new byte[(int) file.length()];
		DataInputStream is = new DataInputStream(new FileInputStream(file));
		try
		{
			is.readFully(encoded);
		}
		finally
		{
			is.close();
		}
		return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
	}
}
