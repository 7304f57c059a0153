package com.novell.naudit.util;

import java.io.File;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
* Byte order, buffer and PEM helpers shared by the cache and the logevent
* library.
*/
public class Util
{
	private static final boolean NATIVE_LITTLE_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;

	/**
	* The protocol's ints are little-endian on the wire. Gives the int to hand
	* DataOutputStream.writeInt so that the bytes go out little-endian.
	*/
	public static int getLEInt(int i)
	{
		return Integer.reverseBytes(i);
	}

	/**
	* Turns an int that DataInputStream.readInt read from little-endian bytes
	* back into its value.
	*/
	public static int getBEInt(int i)
	{
		return Integer.reverseBytes(i);
	}

	/**
	* Cache files hold their ints in the machine's native byte order, so that
	* they match the native cache on the same OS.
	*/
	public static int getNativeInt(int i)
	{
		return NATIVE_LITTLE_ENDIAN ? Integer.reverseBytes(i) : i;
	}

	public static int getBEIntFromNative(int i)
	{
		return getNativeInt(i);
	}

	/**
	* Gives the index of the first b in data[ofs..len-1], or -1.
	*/
	public static int getByteOffset(byte b, byte []data, int ofs, int len)
	{
		for (int i = ofs; i < len; i++)
		{
			if (data[i] == b)
				return i;
		}
		return -1;
	}

	/**
	* Gives the UTF-8 text from ofs up to the first zero byte, at most maxLen
	* bytes (-1: no limit), never past the end of buf.
	*/
	public static String parseString(int ofs, int maxLen, byte []buf)
	{
		int end = (maxLen < 0) ? buf.length : Math.min(buf.length, ofs + maxLen);
		int zero = getByteOffset((byte)0, buf, ofs, end);
		return new String(buf, ofs, ((zero == -1) ? end : zero) - ofs, StandardCharsets.UTF_8);
	}

	/**
	* Gives the certificate block of a PEM text, for CertificateFactory.
	*/
	public static String parseCertificate(String pem)
	{
		String end = "-----END CERTIFICATE-----";
		return pem.substring(pem.indexOf("-----BEGIN CERTIFICATE-----"), pem.indexOf(end) + end.length());
	}

	/**
	* Gives the PKCS#1 DER of the RSA private key block of a PEM text.
	*/
	public static byte[] getPrivateKeyDer(String pem)
	{
		String begin = "-----BEGIN RSA PRIVATE KEY-----";
		String body = pem.substring(pem.indexOf(begin) + begin.length(), pem.indexOf("-----END RSA PRIVATE KEY-----"));
		return Base64.getMimeDecoder().decode(body);
	}

	public static String byteToHex(byte b)
	{
		return String.format("%02x", b & 0xff);
	}

	public static void makePath(String path)
	{
		new File(path).mkdirs();
	}
}
