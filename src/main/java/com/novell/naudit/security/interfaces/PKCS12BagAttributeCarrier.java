/*
 * Declares a store of PKCS12 bag attributes: a DEREncodable value is set and read under a
 * DERObjectIdentifier key, and the keys in use can be enumerated.
 */
package com.novell.naudit.security.interfaces;

import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERObjectIdentifier;

import java.util.Enumeration;

/**
 * a carrier of PKCS12 bag attributes
 */
public interface PKCS12BagAttributeCarrier
{
    public void setBagAttribute(
        DERObjectIdentifier oid,
        DEREncodable        attribute);

    public DEREncodable getBagAttribute(
        DERObjectIdentifier oid);

    public Enumeration getBagAttributeKeys();
}
