package com.novell.naudit.lcache;

import com.novell.naudit.util.Constants;
import com.novell.naudit.util.Log;
import com.novell.naudit.util.LogEventConfig;
import com.novell.naudit.util.SLSConnection;
import com.novell.naudit.util.Util;

import java.io.File;
import java.io.RandomAccessFile;

public class MonitorCache extends Thread implements Constants
{
	private static String MODULE_NAME = "jlcache/MonitorCache";

	private LCache lcache;
	static int storedEvents = 0;

	public MonitorCache(LCache cache)
	{
		lcache = cache;
	}

	public void run() {
		// The list lock is held only to read a pointer, so entries can be added while a file is
		// being sent.
		while(!LCache.exiting) {

			// Check to see if there are any other log events in the log files to be processed
			lcache.logListSem.acquire();
			LogList logListEntry = lcache.logList;
			lcache.logListSem.release();
			
			if (logListEntry != null) {
				do /*processing each logfile*/ {
					if(logListEntry.nextCheck > 0 && logListEntry.nextCheck < System.currentTimeMillis())
					{
						SLSConnection connection = null;
						// Set once lockSem is first taken. From then on every exception is thrown
						// while lockSem is held, so the catch below releases it.
						boolean locked = false;
						try {
							connection = 
								new SLSConnection(logListEntry.certs, 
													logListEntry.privateKey, 
													logListEntry.host, 
													LogEventConfig.logEnginePort);
								
							connection.authenticate();

							logListEntry.lockSem.acquire();
							locked = true;
							
							RandomAccessFile lHandle;
							
							lHandle = logListEntry.handle;
							// Flushes to disk first so that length() covers every block already
							// written.
							lHandle.getChannel().force(false);
							long writePos = lHandle.length();
							
							// Cached blocks start right after the magic header.
							lHandle.seek(0);
							long readPos = lcache.getMagicHeaderSize(logListEntry.pemCertificate, logListEntry.pemPrivateKey);
							
							boolean sendItem = true;
							if (readPos >= writePos)
							{
								sendItem = false;
							}
							
							lHandle.seek(writePos); // Seek back to the end of the file
							
							// With nothing to send, lockSem stays held through the reset below.
							if (sendItem)
								logListEntry.lockSem.release();
							
							// Each block is a native-order int length followed by that many bytes.
							// It is read at readPos, and then the pointer goes back to the end so
							// writers keep appending. After the last block lockSem stays held, so no
							// event is written between the last read and the reset.
							while (sendItem)
							{
								logListEntry.lockSem.acquire();
								try
								{
									lHandle.getChannel().force(false);
									long myCurLength = lHandle.length();
									lHandle.seek(readPos);
									// Each block is its native-order length followed by the data
									int blkSize = Util.getBEIntFromNative(lHandle.readInt());
									byte[] b = new byte[blkSize];
									lHandle.readFully(b);
									
									connection.sendData(b);
									
									readPos = lHandle.getFilePointer();
									
									lHandle.seek(myCurLength); // Seek back to where we last wrote
																// to continue writing where we left off.
									
									if (readPos >= myCurLength)
									{
										sendItem = false;
									}
								}
								catch (Exception ex)
								{
									Log.log(MODULE_NAME, "Exception while trying to send data to server: " + ex.getMessage());
									// The file is kept for the next pass.
									throw ex;
								}
								if (sendItem)
									logListEntry.lockSem.release();
							}
							
							connection.closeConnection();
							
							// Clean up the log as it has already been pushed to the SLS server for processing.
							logListEntry.handle.close();
							logListEntry.file.delete();
							logListEntry.file = new File(logListEntry.path);
							logListEntry.file.createNewFile();
							logListEntry.handle = new RandomAccessFile(logListEntry.file, "rw");
							
							// Nothing left to send for this entry.
							logListEntry.nextCheck = 0;
							
							// Write a fresh header
							lcache.writeMagicHeader(logListEntry);
							logListEntry.lockSem.release();
						} catch( Exception e ) {
							Log.log(MODULE_NAME, 
								"Exception while preparing to send data to server: "+e.getMessage());								
							if (locked)
								logListEntry.lockSem.release();
							if (connection != null)
								connection.closeConnection();
						}
					}
					
					lcache.logListSem.acquire();
					logListEntry = logListEntry.next;
					lcache.logListSem.release();
				}
				while (logListEntry != null);
			}
			
			try
			{
				int i = 0;
				
				// Sleeps in steps of one second, so exiting is seen within about a second.
				// logCheckInterval is in milliseconds.
				while (i++ < LogEventConfig.logCheckInterval / 1000 && !lcache.exiting)
				{
					Thread.sleep(1000);
				}
			} catch (Exception e) {

			}
		}
	}
}
