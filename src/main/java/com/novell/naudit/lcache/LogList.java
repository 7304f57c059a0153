/*
 * Holds one cache file's identity, parsed key material and open handle, chained through next into
 * LCache.logList. A nextCheck above zero marks blocks waiting to be sent, and lockSem guards
 * handle while MonitorCache reads and resets it.
 */
package com.novell.naudit.lcache;

import com.novell.naudit.util.Semaphore;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class LogList
{
	public int magic;
	public String appName;
	public String host;
	public String pemCertificate;
	public String pemPrivateKey;
	public String path;
	public File file;
	public RandomAccessFile handle;
	public long readPos = 0;
	public long writePos = 0;
	public long nextCheck;
	public Semaphore lockSem;

	public X509Certificate certificate;
	public X509Certificate certs[];
	public PrivateKey privateKey;

	LogList next = null;
}
