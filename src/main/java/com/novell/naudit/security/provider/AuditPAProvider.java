/*
 * Builds a JCA provider named "NA", version 1.0, whose single service maps KeyFactory.RSA to
 * JDKKeyFactoryRSA.
 */
package com.novell.naudit.security.provider;

import java.security.Provider;

/**
 * Security provider that registers an RSA key factory.
 */
public final class AuditPAProvider
    extends Provider
{
	 private static String  info = "NSure Audit Security Provider v1.0";
	 public static String PROVIDER_NAME = "NA";
	  
	 public AuditPAProvider()
	    {
	        super(PROVIDER_NAME, 1.0, info);
	        
	        // The factory class is given as a string, so renaming or moving JDKKeyFactoryRSA
	        // breaks the lookup at run time, not at compile time.
	        put("KeyFactory.RSA", "com.novell.naudit.security.provider.JDKKeyFactoryRSA");
		}
	  
}
