/*
 * Serves the KeyFactory.RSA entry that AuditPAProvider registers, so a KeyFactory for "RSA"
 * obtained from that provider reaches these engine methods. Only engineGeneratePrivate builds a
 * key, a JCERSAPrivateCrtKey made from encoded bytes.
 */
package com.novell.naudit.security.provider;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

public class JDKKeyFactoryRSA
    extends KeyFactorySpi
{
	public JDKKeyFactoryRSA()
    {
    }
	
	protected PublicKey engineGeneratePublic(
            KeySpec keySpec)
            throws InvalidKeySpecException
        {        
            return null;
        }
	
	protected PrivateKey engineGeneratePrivate(
            KeySpec keySpec)
            throws InvalidKeySpecException
        {
            // The encoded bytes are read as one ASN.1 object, cast to a sequence and given
            // straight to RSAPrivateKeyStructure, so they must hold the bare RSA key sequence, not
            // a PrivateKeyInfo around it.
            if (keySpec instanceof PKCS8EncodedKeySpec)
            {
                try
                {
                    return  new JCERSAPrivateCrtKey(new RSAPrivateKeyStructure((ASN1Sequence)new ASN1InputStream(new ByteArrayInputStream(((PKCS8EncodedKeySpec)keySpec).getEncoded())).readObject()));
                }
                catch (Exception e)
                {
                    // Any exception while building the key, such as a parse error or a failed cast
                    // to ASN1Sequence, becomes InvalidKeySpecException with the cause's toString
                    // as its message.
                    throw new InvalidKeySpecException(e.toString());
                }
            }
                
            // Every other KeySpec type, and null, since instanceof is false for null, ends here.
            throw new InvalidKeySpecException("Unknown KeySpec type.");
        }
	
    protected KeySpec engineGetKeySpec(Key key, Class keySpec)
            throws InvalidKeySpecException
    {
        return null;
    }

    protected Key engineTranslateKey(Key key)
            throws InvalidKeyException
    {
        return null;
    }
    
}
