package com.novell.naudit;

import static com.novell.naudit.TestSupport.*;
import static org.junit.Assert.*;

import com.novell.naudit.security.provider.AuditPAProvider;
import com.novell.naudit.util.SLSConnection;
import com.novell.naudit.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.Test;

public class KeyFactoryTest
{
	static KeyFactory factory() throws Exception
	{
		return KeyFactory.getInstance("RSA", new AuditPAProvider());
	}

	@Test
	public void pkcs1KeyBecomesACrtKeyForTheSslKeyStore() throws Exception
	{
		byte[] der = Util.getPrivateKeyDer(read(new File(CREDENTIALS, "key.pem")));
		PrivateKey key = factory().generatePrivate(new PKCS8EncodedKeySpec(der));
		X509Certificate cert = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new FileInputStream(new File(CREDENTIALS, "cert.pem")));
		RSAPrivateCrtKey crt = (RSAPrivateCrtKey)key;
		assertEquals(((RSAPublicKey)cert.getPublicKey()).getModulus(), crt.getModulus());
		assertEquals("PKCS#8", key.getFormat());
		RSAPrivateCrtKey decoded = (RSAPrivateCrtKey)KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key.getEncoded()));
		assertEquals(crt.getPrivateExponent(), decoded.getPrivateExponent());
		assertEquals(crt.getCrtCoefficient(), decoded.getCrtCoefficient());
		new SLSConnection(new X509Certificate[] { cert }, key, "127.0.0.1", 1);
	}

	@Test
	public void otherKeySpecsAreRefused() throws Exception
	{
		assertThrows(InvalidKeySpecException.class, () -> factory().generatePrivate(new X509EncodedKeySpec(new byte[] { 48, 0 })));
		assertThrows(InvalidKeySpecException.class, () -> factory().generatePrivate(new PKCS8EncodedKeySpec(new byte[] { 2, 1, 0 })));
	}
}
