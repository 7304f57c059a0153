package com.novell.naudit.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
*
* This class contains methods to open and maintain an SSL connection to the logger.
*/
public class SLSConnection implements Constants
{
	private SSLSocket sslSocket = null;
	private Socket socket = null;
	private DataOutputStream sslout;
	private DataInputStream sslin;
	private DataOutputStream out;
	private DataInputStream in;
	private DataOutputStream tempout;
	private DataInputStream tempin;
	SSLSocketFactory factory;
	String host;
	int port;
	private boolean sslAlways = false;

	/**
	* Sets up the links, SSL socket factory, etc in preparation to contact
	* the logger.
	*/
	public SLSConnection(X509Certificate []certs, PrivateKey pKey, String sls,  int port) throws SLSException
	{
		try
		{
			System.setProperty("javax.net.ssl.trustStoreType", "JKS");
			String pass = "novell";
			this.host = sls;
			this.port = port;
			KeyStore keyStore = KeyStore.getInstance("JKS");
			keyStore.load(null, pass.toCharArray());
			keyStore.setKeyEntry("sls", pKey, pass.toCharArray(), certs);
			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
			keyManagerFactory.init(keyStore, pass.toCharArray());
	
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(keyManagerFactory.getKeyManagers(), 
						null, null);
			factory = sslContext.getSocketFactory();
		}
		catch (Exception e)
		{
			SLSException se = new SLSException(e.getMessage());
			se.setErrorCode(LE_ERR_LOGSERVER_OFFLINE);
			throw se;
		}
	}

	/**
	* Opens a clear socket to the logger and initializes the streams.
	*/
	public void openConnection() throws Exception
	{
		socket = new Socket(host, port);
		sslSocket = (SSLSocket)factory.createSocket(socket, host, port, false);
		socket.setKeepAlive(true);
		socket.setSoTimeout(INITIAL_TIMEOUT);
		openStreams();
	}

	/**
	* Reads the startup message from the logger over the plain connection,
	* then authenticates over the layered SSL streams.  After successful
	* authenticaiton, events may be sent to the logger for logging.
	*/
	public void authenticate() throws SLSException, Exception
	{
		try
		{
			openConnection();
		}
		catch (Exception e)
		{
			SLSException se = new SLSException(e.getMessage());
			se.setErrorCode(LE_ERR_COMMUNICATION_ERROR);
			throw se;
		}
//get startup message
		byte version = in.readByte();
		if (version < LE_PROTOCOL_VERSION)
		{
			SLSException se = new SLSException("Wrong server version");
			se.setErrorCode(LE_ERR_WRONG_SERVER_VERSION);
			throw se;
		}
		byte l = in.readByte();
		byte []b = new byte[l];
		in.readFully(b);

	//now do SSL stuff
		out.writeByte(LE_CMD_STARTTLS);
		out.flush();
		byte bb = in.readByte();
		if ((bb&LE_CMD_OK) == 0)
		{
			SLSException se = new SLSException("Can't start SSL Session with SLS");
			se.setErrorCode(LE_ERR_FAILED_SSL_INIT);//server can't do SSL Initialization
			throw se;
		}

		int rc = sslin.readByte();
		if ((rc&LE_CMD_OK) == 0)
		{
			SLSException se = new SLSException("Authentication failed");
			se.setErrorCode(LE_ERR_BAD_SERVER_CREDENTIALS);
			throw se;
		}
		if ((rc&LE_CMD_TLS_OK) != 0)
			sslAlways = true;

		if (!sslAlways)
		{
			sslout.writeInt(Util.getLEInt(LE_CMD_STOPTLS));
			sslout.writeInt(0);
			sslout.flush();
			if ((in.readByte()&LE_CMD_OK) == 0)
			{
				SLSException se = new SLSException("Can't stop TLS session with server.");
				se.setErrorCode(LE_ERR_FAILED_TLS_SWITCH);//can't stop TLS
				throw se;
			}
		}
		else
		{
			enableSSLAlways();
		}

//This is the last step in the process.
		out.writeInt(Util.getLEInt(LE_CMD_WAIT_OK));
		out.writeInt(0);
		out.flush();
	}

	/**
	* Builds and sends an event to the logger.
	*/
	public void sendEventData(byte []data, int len) throws Exception
	{
		out.writeInt(Util.getLEInt(LE_CMD_EVENT));
		out.writeInt(Util.getLEInt(len));
		out.write(data);
		out.flush();
	}

	public void sendData(byte []data) throws Exception
	{
		out.write(data);
	}

	public void sendData(byte []data, int off, int len) throws Exception
	{
		out.write(data, off, len);
	}

	public void sendData(int i) throws Exception
	{
		out.writeInt(i);
	}

	public void flushData() throws Exception
	{
		out.flush();
	}

	public byte getByte() throws Exception
	{
		return in.readByte();
	}

	public int getInt() throws Exception
	{
		return Util.getBEInt(in.readInt());
	}

	/**
	* Routes all further traffic over the SSL streams, keeping the
	* plain streams aside.
	*/
	public void enableSSLAlways()
	{
		tempin = in;
		tempout = out;
		in = sslin;
		out = sslout;
	}

	/**
	* Switches back to the plain streams kept aside by enableSSLAlways.
	*/
	public void disableSSLAlways()
	{
		if (tempin == null || tempout == null)
			return;
		in = tempin;
		out = tempout;
	}

	public void openStreams() throws IOException
	{
		out = new DataOutputStream(socket.getOutputStream());
		in = new DataInputStream(socket.getInputStream());
		sslin = new DataInputStream(sslSocket.getInputStream());
		sslout = new DataOutputStream(sslSocket.getOutputStream());
	}

	public void closeStreams() throws IOException
	{
		if (sslout != null)
		{
			sslout.close();
			sslout = null;
		}
		if (sslin != null)
		{
			sslin.close();
			sslin = null;
		}
		if (out != null)
		{
			out.close();
			out = null;
		}
		if (in != null)
		{
			in.close();
			in = null;
		}
	}

	public void closeSSL() throws Exception
	{
		if (sslout != null)
		{
			sslout.close();
			sslout = null;
		}
		if (sslin != null)
		{
			sslin.close();
			sslin = null;
		}
		if (sslSocket != null)
		{
			if (!sslSocket.isClosed())
				sslSocket.close();
			sslSocket = null;
		}
	}

	/**
	* Close all the streams and sockets involved in the connection.
	*/
	public boolean closeConnection()
	{
		try
		{
			closeStreams();

			if (socket != null)
			{
				if (!socket.isClosed())
					socket.close();
				socket = null;
			}

			if (sslSocket != null)
			{
				if (!sslSocket.isClosed())
					sslSocket.close();
				sslSocket = null;
			}
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public Socket getSocket()
	{
		return socket;
	}
}
