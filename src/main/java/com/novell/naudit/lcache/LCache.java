/*
 * Runs a local cache for log events. main reads the configuration, rebuilds one LogList node per
 * cache file found in the cache directory, starts a MonitorCache thread, then accepts loopback
 * connections and hands each to a ClientConnection thread. Each app, host, certificate and key
 * combination maps to one node whose file is named from an MD5 of those four strings and begins
 * with a header holding them. The shared logList chain is guarded by the static logListSem, which
 * main creates before any node is added. The static exiting flag stops the accept loop, the file
 * scan and the monitor.
 */
package com.novell.naudit.lcache;

import com.novell.naudit.security.provider.AuditPAProvider;
import com.novell.naudit.util.Constants;
import com.novell.naudit.util.Log;
import com.novell.naudit.util.LogEventConfig;
import com.novell.naudit.util.Semaphore;
import com.novell.naudit.util.Util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

public class LCache extends Thread implements Constants
{
	public final String PRODUCT_SHORT_NAME  = "jlcache";
	public final String PRODUCT_NAME 		= "Nsure Audit Cache";
	public final String PRODUCT_DESCRIPTION = "Provides caching services for log events (Java)";

	public final String PRODUCT_VERSION = "Revision:   1.00";

	private final int START_HEADER = 1972;
	private final int END_HEADER = 1975;

	public static Semaphore logListSem = null;
	public LogList          logList = null;
	
	/**
	 * Byte size of the fixed header struct that holds app name and host; it sets both the header
	 * length and the offset of the certificate inside the header.
	 */
	public static int LOG_LIST_STRUCT_SIZE = 1836;
	
	public String logCachePrefix = "lc";
	
	private boolean writeMagic = false;
	
	static public boolean exiting = false;
	
	static
	{
		// The log list header struct is larger on Windows.
		if (LogEventConfig.os.toLowerCase().indexOf("windows") != -1)
		{
			LOG_LIST_STRUCT_SIZE = 1844;
		}
	}

	/**
	 * Returns true when a node with the same four strings, compared ignoring case, already exists
	 * or was just added, and false if parsing the certificate or key, or opening the file, throws.
	 * Passing null for c, as initLogList does, only registers the node.
	 */
	public boolean addLogApp(Connection c, String appName, String host, 
								String PEMCertificate, String PEMPrivateKey)
	{
		if (Log.loglevel >= Log.DEBUG) {
		Log.log(PRODUCT_SHORT_NAME, "addLogApp("+appName+", "+host+",...)");}

		LogList logEntry = new LogList();

		// Find out if this entry exists.
		logListSem.acquire();
		for (LogList i = logList; i != null; i = i.next)
		{
			if (appName.equalsIgnoreCase(i.appName) &&
				host.equalsIgnoreCase(i.host) &&
				PEMCertificate.equalsIgnoreCase(i.pemCertificate) &&
				PEMPrivateKey.equalsIgnoreCase(i.pemPrivateKey))
				{
					// The scan holds logListSem, so it is released before the early return.
					logListSem.release();
					// Already in list.
					if (c != null)
					{
						c.logListEntry = i;
					}
					return true;
				}
		}

		// logListSem stays held through this block, and the catch and the normal exit each release
		// it once.
		try
		{
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			
			logEntry.magic = LE_CACHE_PROTOCOL_VERSION;
			logEntry.appName = appName;
			logEntry.host = host;
			logEntry.pemCertificate = PEMCertificate;
			logEntry.pemPrivateKey = PEMPrivateKey;
			logEntry.certificate = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(Util.parseCertificate(PEMCertificate).getBytes("UTF-8")));
			logEntry.certs = new X509Certificate[1];
			logEntry.certs[0] = logEntry.certificate;
			KeyFactory kf = KeyFactory.getInstance("RSA", new AuditPAProvider());
			PKCS8EncodedKeySpec privateKeySpec = 
				new PKCS8EncodedKeySpec(Util.getPrivateKeyDer(PEMPrivateKey));
			logEntry.privateKey = kf.generatePrivate(privateKeySpec);
			logEntry.path = getCachePath(logEntry);
			logEntry.file = new File(logEntry.path);
			
			int magicSize = getMagicHeaderSize(PEMCertificate, PEMPrivateKey);
			
			writeMagic = false;
			if (logEntry.file.exists())
			{
				// A file that is empty or holds only a header gets a fresh header. A longer file
				// still holds cached blocks, so nextCheck is set to now and MonitorCache sends
				// them on its next pass.
				if (logEntry.file.length() == 0 || logEntry.file.length() == magicSize)
				{
					writeMagic = true;
				}
				else
				{
					logEntry.nextCheck = System.currentTimeMillis();
				}
			}
			else
				writeMagic = true;
			
			logEntry.lockSem = new Semaphore(1);
			logEntry.handle = new RandomAccessFile(logEntry.file, "rw");
			
			if (writeMagic)
				writeMagicHeader(logEntry);
			else
				logEntry.handle.seek(logEntry.handle.length());

			if (logList != null)
			{
				LogList ptr;
				// Walks to the tail so the new node is appended at the end.
				for (ptr = logList; ptr.next != null; ptr = ptr.next);
				ptr.next = logEntry;
			}
			else
				logList = logEntry;

			if (c != null)
			{
				c.logListEntry = logEntry;
			}
		}
		catch( Exception e ) {
			logListSem.release();
			Log.log(PRODUCT_SHORT_NAME, "Exception adding log application, "+appName+": "+e.getMessage());
			return false;
		}
		
		logListSem.release();
		// No exception thrown and not already in logList; added.
		return true;
	}
	
	/**
	 * Counts characters, which equals the UTF-8 byte count written by writeMagicHeader for ASCII
	 * PEM text. Example on a non-Windows host, with a 1000-character certificate and a
	 * 1600-character key: 1836 + 1000 + 1600 + 6 = 4442.
	 */
	public int getMagicHeaderSize(String pemCert, String pemprivateKey)
	{
		int sz = 0;
		
		sz += LOG_LIST_STRUCT_SIZE;
		sz += pemCert.length();
		sz += pemprivateKey.length();
		sz += 6; // Magic number and the two null terminators
		
		return sz;
	}
	
	/**
	 * Writes at offset 0: header size, protocol version, the zero-filled struct block of
	 * LOG_LIST_STRUCT_SIZE - 4 bytes, then certificate and key. That totals 4 + 4 + (S - 4) + cert
	 * + 1 + key + 1, which equals getMagicHeaderSize. The file pointer is left at the end of the
	 * header, so blocks are appended there.
	 */
	public void writeMagicHeader(LogList logEntry) throws Exception
	{
		ByteBuffer bb = ByteBuffer.allocate(LOG_LIST_STRUCT_SIZE - 4);
		RandomAccessFile rf = logEntry.handle;
		int headerSize = Util.getNativeInt(getMagicHeaderSize(logEntry.pemCertificate, logEntry.pemPrivateKey));
		
		bb.put(logEntry.appName.getBytes("UTF-8"));
		// The host begins at byte 255 of the block, which is the offset initLogList reads it back
		// from.
		bb.position(255);
		bb.put(logEntry.host.getBytes("UTF-8"));
		
		rf.seek(0);
		rf.writeInt(headerSize);
		rf.writeInt(Util.getNativeInt(LE_CACHE_PROTOCOL_VERSION));
		rf.write(bb.array());
		rf.write(logEntry.pemCertificate.getBytes("UTF-8"));
		rf.writeByte(0); // Write the null terminator
		rf.write(logEntry.pemPrivateKey.getBytes("UTF-8"));
		rf.writeByte(0); // Write the null terminator
	}

	/**
	 Reads the cache files in the cache directory and adds their entries to the log list.

	 @return true if the cache directory exists
	 */
	private boolean initLogList()
	{
		if (Log.loglevel >= Log.DEBUG) Log.log(PRODUCT_SHORT_NAME, "initLogList()");
		
		try
		{
			File cacheDirFile = new File(LogEventConfig.logCacheDir);
			if (cacheDirFile.exists())
			{
				File[] cacheFiles = cacheDirFile.listFiles(new FilenameFilter()
				{
					public boolean accept(File dir, String name)
					{
						// The lowercase match picks up the "lc" names built by getCachePath.
						if (name.toLowerCase().startsWith(logCachePrefix))
						{
							return true;
						}
						return false;
					}
				});
				File file = null;
				DataInputStream f = null;
				int i = 0;
				while (i < cacheFiles.length && !exiting)
				{
					String appName;
					String host;
					String PEMCertificate;
					String PEMPrivateKey;

					try
					{
						file = cacheFiles[i];
						
						f = new DataInputStream(new FileInputStream(file));
						
						if (Log.loglevel >= Log.DEBUG_VERBOSE) 
						{
							Log.log(PRODUCT_SHORT_NAME, "Loading cache file: " + file.getAbsolutePath());
						}
						
						// Read the common naudit magic words
						int totalLen = Util.getBEIntFromNative(f.readInt());
						int magic = Util.getBEIntFromNative(f.readInt());
						
						// Construct a buffer to be able to parse the rest of the header.
						// Subtract out the common naudit header pieces
						byte[] logListHeader = new byte[totalLen - 4 - 4];
						f.readFully(logListHeader);
						
						appName = Util.parseString(0, 255, logListHeader);
						host = Util.parseString(255, MAX_HOST_SIZE, logListHeader);
						// This buffer starts after the two ints, so the certificate begins right
						// after the struct block, at LOG_LIST_STRUCT_SIZE - 4. The key follows
						// after the certificate and its terminator.
						PEMCertificate = Util.parseString(LOG_LIST_STRUCT_SIZE - 4, -1, logListHeader);
						PEMPrivateKey = Util.parseString(LOG_LIST_STRUCT_SIZE - 4 + PEMCertificate.length() + 1, -1, logListHeader);
						
						// Skip over the cached blocks
						while (f.available() > 0)
						{
							int buffSize = Util.getBEIntFromNative(f.readInt());
							
							byte[] buff = new byte[buffSize];
							
							f.readFully(buff);
						}
						
						f.close();
						
						if (magic != LE_CACHE_PROTOCOL_VERSION)
						{
							// This isn't one of our files, remove it and try again.
							if (Log.loglevel >= Log.DEBUG_VERBOSE) 
							{
								Log.log(PRODUCT_SHORT_NAME, "Invalid protocol. Removing invalid cache file: " + file.getAbsolutePath());
							}
							file.delete();
							file = null;
							i++;
							continue;
						}
						else
						{
							// seems good, add it to the list
							addLogApp(null, appName, host, PEMCertificate, PEMPrivateKey);
						}
					}
					catch (OutOfMemoryError e)
					{
						if (f != null)
							f.close();
						if (file != null)
						{
							if (Log.loglevel >= Log.DEBUG_VERBOSE)
							{
								Log.log(PRODUCT_SHORT_NAME, "removing invalid cache file: " + file.getAbsolutePath());
							}
							file.delete();
						}
					}
					catch( Exception e ) {
						if (f != null)
							f.close();
						if (file != null)
						{
							if (Log.loglevel >= Log.DEBUG_VERBOSE)
							{
								Log.log(PRODUCT_SHORT_NAME, "removing invalid cache file: " + file.getAbsolutePath());
							}
							file.delete();
						}
					}
					
					i++;
				}
				return true;
			}
			else
			{
				Log.log(PRODUCT_SHORT_NAME, "Cache directory doesn't exist: " + LogEventConfig.logCacheDir);
			}
		}
		catch( Exception e ) {
			Log.log(PRODUCT_SHORT_NAME, "Exception initiating log list: " + e.getMessage());
		}
		return false;
	}
	
	/**
	 * Each digest byte is turned to hex by Util.byteToHex and appended after the prefix, so the
	 * same four strings always give the same file path.
	 */
	private String getCachePath(LogList logEntry) throws Exception
	{
		MessageDigest md = MessageDigest.getInstance("MD5");
		
		md.update(logEntry.appName.getBytes("UTF-8"));
		md.update(logEntry.host.getBytes("UTF-8"));
		md.update(logEntry.pemCertificate.getBytes("UTF-8"));
		md.update(logEntry.pemPrivateKey.getBytes("UTF-8"));
		
		byte[] encoded = md.digest();
		StringBuffer logName = new StringBuffer();
		for (int i = 0; i < encoded.length; ++i)
		{
			logName.append(Util.byteToHex(encoded[i]));
		}

		return LogEventConfig.logCacheDir + FILE_PATH_SEPARATOR + logCachePrefix + logName.toString();		
	}
	
	/**
	 Listens on the loopback interface and starts a handler thread for each client.
	 */
	
	public void serverStartup() {
		try
		{
			byte[] loopback = { 127,0,0,1 };
			ServerSocket server = new ServerSocket(LogEventConfig.logCachePort, 0, InetAddress.getByAddress(loopback));

			while (!exiting)
			{
				try
				{
					ClientConnection client = new ClientConnection(this, server.accept());

					client.start();
				}
				catch (InterruptedIOException e)
				{
					exiting = true;
				}
				catch (Exception e)
				{
					Log.log(PRODUCT_SHORT_NAME, "Exception connecting with client: " + e.getMessage());
				}
			}
			server.close();
		}
		catch (Exception e)
		{
			Log.log(PRODUCT_SHORT_NAME, "Exception opening listening socket: " + e.getMessage());
			exiting = true;
		}
	}

	public static void main(String args[]) throws InterruptedException {

		LCache lc = new LCache();

		try
		{
			if (!LogEventConfig.readConfiguration(args))
			{
				Log.log(lc.PRODUCT_SHORT_NAME, "Error reading configuration file.");
				return;
			}

			// This must exist before initLogList runs, since addLogApp acquires it.
			logListSem = new Semaphore(1);
			
			lc.initLogList();

			// Start thread to process the log files
			MonitorCache monThread = new MonitorCache(lc);
			
			monThread.start();
			
			lc.serverStartup();
		} 

		finally // an exception will jump here!
		{
			// MonitorCache checks exiting about once a second, so the two-second sleep lets it see
			// the flag before main returns.
			exiting = true;
			Thread.sleep(2000);
		}

	}
}
