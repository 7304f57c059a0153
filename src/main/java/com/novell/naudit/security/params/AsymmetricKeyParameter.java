/*
 * Carries one flag, set by the constructor and returned by isPrivate, that marks an asymmetric key
 * as private or public.
 */
package com.novell.naudit.security.params;

/**
 * base class for Asymmetric keys
 */
public class AsymmetricKeyParameter
{
    boolean privateKey;

    public AsymmetricKeyParameter(
        boolean privateKey)
    {
        this.privateKey = privateKey;
    }

    public boolean isPrivate()
    {
        return privateKey;
    }
}
