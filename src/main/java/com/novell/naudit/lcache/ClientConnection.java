package com.novell.naudit.lcache;

import com.novell.naudit.util.Constants;
import com.novell.naudit.util.Log;
import com.novell.naudit.util.LogEventConfig;
import com.novell.naudit.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;

/**
 * A thread representing a client connection with a single application.
 */
public class ClientConnection extends Thread implements Constants {

    private Socket socket;
    private DataOutputStream out;
    private DataInputStream in;
    private LCache lcache;
    /**
     * parseWelcome fills these fields, and run reads them only after it has returned true.
     */
    private String appName, logHost, pemCertificate, pemPrivateKey;
    
    
    /**
	* Creates a new <code>ClientConnection</code> instance.
	*
	* @param s a <code>Socket</code> value
	* @exception IOException if an error occurs
	*/
    public ClientConnection (LCache lcache, Socket s) throws IOException {
		socket = s;
		this.lcache = lcache;
		// 180000 ms is 3 minutes. A read blocked longer than that throws SocketTimeoutException,
		// which ends run through its outer catch.
		socket.setSoTimeout (INITIAL_TIMEOUT);
		out = new DataOutputStream (new BufferedOutputStream (socket.getOutputStream ()));
		in = new DataInputStream (new BufferedInputStream (socket.getInputStream ()));
    }
    
    
    /**
	* Main loop. This method reads messages sent from logevent and writes the logged
	* events to the application's cache file.
	*/
    public void run () {
		try {
			// reset socket timeout to 3 minutes
			socket.setSoTimeout (INITIAL_TIMEOUT);
		
			// send jlcache welcome message
			out.writeInt (Util.getLEInt (LE_CACHE_PROTOCOL_VERSION));
			out.flush ();

			// read client welcome message
			int msgLen = Util.getBEInt (in.readInt ());
			// The welcome length comes from the client, and readData rejects negative values.
			byte [] msg = readData (msgLen);
		
			if (!parseWelcome (msg, msgLen)) {
				Log.log ("jlcache", "Bad welcome format from logevent. Closing socket");
				socket.close ();
				return;
			}
		
			// These lengths are counted in chars after default-charset decoding, not in bytes.
			if (appName.length () > 255 || logHost.length () > MAX_HOST_SIZE) {
				Log.log ("jlcache", "Bad welcome format from logevent: AppName or LogHost is too big.");
				socket.close ();
				return;
			}
		
			// add log application and get pipe referece
			Connection conn = new Connection ();
			// The loop below reads conn.logListEntry on every event. Nothing in this class sets
			// it, so addLogApp must.
			if (!lcache.addLogApp (conn, appName, logHost, pemCertificate, pemPrivateKey)) {
				Log.log ("jlcache", "ClientThread: error adding app for: " + appName);
				socket.close ();
				return;
			}
		
			// send SUCCESS code notifying logevent that jlcache is properly configured.
			out.writeInt (Util.getLEInt (LE_CMD_OK));
			out.flush ();                                                               
		
			// declare local pipe variables
			LogList localList;
			
			// main thread loop
			while (!lcache.exiting) {
				int msgType = Util.getBEInt (in.readInt ());
				int dataLen = Util.getBEInt (in.readInt ());
			
				switch (msgType) {
					// LE_CMD_TERMINATE ends the thread, and the finally below closes the socket.
					case LE_CMD_TERMINATE:
						// shutdown
						return;
			
					case LE_CMD_EVENT:
					case LE_CMD_EVENT_EXT:       // log event

						// A negative length cannot be framed, so the connection is dropped rather
						// than resynchronized.
						if (dataLen < 0) {
							Log.log ("jlcache", "Bad message format from logevent: invalid data length " + dataLen + ". Closing socket");
							socket.close ();
							return;
						}

						localList = conn.logListEntry;

						// The payload is read before any size-limit check, so a dropped event
						// still leaves the stream aligned on the next header. A stream that ends
						// within it ends the connection before lockSem is taken.
						byte [] data = readData (dataLen);

						try {
							// The size check, the drop and the write below share one hold of lockSem.
							localList.lockSem.acquire ();
							
							// CONTINUE_LOGGING means no size limit. STOP_LOGGING drops new events
							// once the file passes logMaxCacheSize. DROP_CACHE deletes the file and
							// starts a fresh one with its magic header.
							if (LogEventConfig.logCacheLimitAction != LogEventConfig.CONTINUE_LOGGING) {
								if (localList.handle.getFilePointer () > LogEventConfig.logMaxCacheSize) {
									// lockSem is released before continue moves to the next message.
									if (LogEventConfig.logCacheLimitAction == LogEventConfig.STOP_LOGGING) {
										localList.lockSem.release ();
										continue;
									}
									else if (LogEventConfig.logCacheLimitAction == LogEventConfig.DROP_CACHE) {
										// The lock is held while the file is closed, deleted and
										// reopened, so other holders of lockSem never touch a
										// closed handle. It is released before each return.
										localList.handle.close ();
										
										try {
											if (!localList.file.delete ()) {
												if (Log.loglevel > Log.DEBUG_VERBOSE)
													Log.log ("ClientConnection" , "Failed to remove application " + localList.appName + " cache file " + localList.path + ".");
												localList.lockSem.release ();
												socket.close ();
												return;
											}
										} catch (SecurityException se) {
											if (Log.loglevel > Log.DEBUG_VERBOSE)
												Log.log ("ClientConnection" , "Failed to remove application " + localList.appName + " cache file " + localList.path + ": " + se.getMessage ());
											localList.lockSem.release ();
											socket.close ();
											return;
										}
										
										try {
											localList.handle = new RandomAccessFile (localList.file, "rw");
											lcache.writeMagicHeader (localList);
										} catch (Exception e) {
											if (Log.loglevel > Log.DEBUG_VERBOSE)
												Log.log ("ClientConnection", "Could not re-acquire handle to cache file: " + e.getMessage ());
											localList.lockSem.release ();
											socket.close ();
											return;
										}
									}
								}
							}
							
							// Each record is length, type, data length, then payload. The length
							// counts the two following ints plus the payload, so 100 data bytes
							// give 108.
							localList.handle.writeInt (Util.getNativeInt (8 + dataLen));
							localList.handle.writeInt (Util.getLEInt (msgType));
							localList.handle.writeInt (Util.getLEInt (dataLen));
							
							// Only the first write after nextCheck is cleared schedules a check,
							// logCheckInterval ms later; further writes do not postpone it.
							if (localList.nextCheck == 0)
								localList.nextCheck = System.currentTimeMillis () + LogEventConfig.logCheckInterval;
							
							localList.handle.write (data);
							
						} catch (Exception e) {
							Log.log ("jlcache", "Exception trying to write data to cache file: " + e.getMessage ());
						}
						localList.lockSem.release ();
						break;
                    
					default:
			} }

		} catch (Exception e) {
			Log.log ("jlcache", "Exception trying to communicate with logevent: " + e.getMessage ());
		} finally {
			try {
				socket.close ();
			} catch (IOException e) {
			}
		}
    }
    
    
    private byte [] readData (int len) throws IOException {
		// The buffer starts at min(len, 8192) and doubles up to len, so memory grows only as bytes
		// arrive: 20000 goes 8192, 16384, 20000. A len of 0 returns an empty array, and readFully
		// throws EOFException if the stream ends early.
		if (len < 0)
			throw new IOException ("Invalid data length: " + len);
		byte [] buf = new byte [Math.min (len, 8192)];
		int read = 0;
		while (read < len) {
			if (read == buf.length) {
				byte [] grown = new byte [(int) Math.min ((long) len, 2L * buf.length)];
				System.arraycopy (buf, 0, grown, 0, read);
				buf = grown;
			}
			in.readFully (buf, read, buf.length - read);
			read = buf.length;
		}
		return buf;
    }
    
    
    /**
	* This method parses the initial client message after welcome exchange. It extracts
	* the client application name, log host, PEM certificate and PEM private key.
	*
	* @param data data to be parsed.
	* @param dataLen data length.
	* @return true if the message is OK, false otherwise.
	*/
    private boolean parseWelcome (byte [] data, int dataLen) {
		int ofs, ofs1;
		
		// The welcome holds four fields, each ending in a zero byte within dataLen.
		// "app\0host\0\0\0" gives an empty certificate and key. A missing terminator rejects the
		// whole welcome.
		ofs = 0;
		ofs1 = Util.getByteOffset ((byte) 0, data, ofs, dataLen);
		if (ofs1 == -1) return false;
		appName = new String (data, ofs, ofs1 - ofs);
		
		ofs = ofs1 + 1;
		ofs1 = Util.getByteOffset ((byte) 0, data, ofs, dataLen);
		if (ofs1 == -1) return false;
		logHost = new String (data, ofs, ofs1 - ofs);
	
		ofs = ofs1 + 1;
		ofs1 = Util.getByteOffset ((byte) 0, data, ofs, dataLen);
		if (ofs1 == -1) return false;
		pemCertificate = new String (data, ofs, ofs1 - ofs);
	
		ofs = ofs1 + 1;
		ofs1 = Util.getByteOffset ((byte) 0, data, ofs, dataLen);
		if (ofs1 == -1) return false;
		pemPrivateKey = new String (data, ofs, ofs1 - ofs);
	
		return true;
    }
    
    static int count = 0;
}
