package com.novell.naudit.security.provider;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;

/**
 * An RSA private CRT key over the numbers of a PKCS#1 RSAPrivateKey structure. It encodes itself
 * as PKCS#8, so that a KeyStore accepts it.
 */
public class JCERSAPrivateCrtKey
    implements RSAPrivateCrtKey
{
    private RSAPrivateKeyStructure key;

    JCERSAPrivateCrtKey(
        RSAPrivateKeyStructure key)
    {
        this.key = key;
    }

    public BigInteger getModulus()
    {
        return key.getModulus();
    }

    public BigInteger getPublicExponent()
    {
        return key.getPublicExponent();
    }

    public BigInteger getPrivateExponent()
    {
        return key.getPrivateExponent();
    }

    public BigInteger getPrimeP()
    {
        return key.getPrime1();
    }

    public BigInteger getPrimeQ()
    {
        return key.getPrime2();
    }

    public BigInteger getPrimeExponentP()
    {
        return key.getExponent1();
    }

    public BigInteger getPrimeExponentQ()
    {
        return key.getExponent2();
    }

    public BigInteger getCrtCoefficient()
    {
        return key.getCoefficient();
    }

    public String getAlgorithm()
    {
        return "RSA";
    }

    public String getFormat()
    {
        return "PKCS#8";
    }

    public byte[] getEncoded()
    {
        return new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), key.toASN1Object()).getDEREncoded();
    }
}
