package com.novell.naudit.logevent;

import com.novell.naudit.security.provider.AuditPAProvider;
import com.novell.naudit.util.Constants;
import com.novell.naudit.util.LogEventConfig;
import com.novell.naudit.util.SLSConnection;
import com.novell.naudit.util.SLSException;
import com.novell.naudit.util.Util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

/**
* A logevent handle. It opens a session with the local cache, or with the
* logger itself when LE_NO_CACHING is set, sends it the application's events
* and counts the events of the monitored event values.
*/
public class LogEvent implements Constants
{
	private Socket socket = null;
	private DataOutputStream out;
	private SLSConnection sls = null;
	private int error = 0;
	private Monitor monitors = null;

	/**
	* Reads the configuration file first; where that fails, the defaults stay.
	*/
	public void logOpen(String applicationName, String subdirectory, int flags) throws LogEventException
	{
		LogEventConfig.readConfiguration(null);
		logOpenSimple(applicationName, subdirectory, flags);
	}

	/**
	* Opens with the configuration as it stands. The application's credentials
	* are cert.pem and key.pem in the directory subdirectory.
	*/
	public void logOpenSimple(String applicationName, String subdirectory, int flags) throws LogEventException
	{
		String pemCertificate = readPem(subdirectory, "cert.pem", LE_ERR_CANNOT_LOAD_CERTIFICATE);
		String pemPrivateKey = readPem(subdirectory, "key.pem", LE_ERR_CANNOT_LOAD_PRIVATEKEY);
		int status = LE_ERR_COMMUNICATION_ERROR;
		try
		{
			if ((flags & LE_NO_CACHING) != 0)
			{
				X509Certificate certificate = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Util.parseCertificate(pemCertificate).getBytes("UTF-8")));
				PrivateKey privateKey = KeyFactory.getInstance("RSA", new AuditPAProvider()).generatePrivate(new PKCS8EncodedKeySpec(Util.getPrivateKeyDer(pemPrivateKey)));
				sls = new SLSConnection(new X509Certificate[] { certificate }, privateKey, LogEventConfig.logHost, LogEventConfig.logEnginePort);
				sls.authenticate();
				error = 0;
				return;
			}
			socket = new Socket("127.0.0.1", LogEventConfig.logCachePort);
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			DataInputStream in = new DataInputStream(socket.getInputStream());
			if (Util.getBEInt(in.readInt()) != LE_CACHE_PROTOCOL_VERSION)
			{
				status = LE_ERR_WRONG_SERVER_VERSION;
			}
			else
			{
				ByteArrayOutputStream welcome = new ByteArrayOutputStream();
				DataOutputStream d = new DataOutputStream(welcome);
				for (String s : new String[] { applicationName, LogEventConfig.logHost, pemCertificate, pemPrivateKey })
					writeString(d, s);
				out.writeInt(Util.getLEInt(welcome.size()));
				welcome.writeTo(out);
				out.flush();
				status = LE_ERR_BAD_SERVER_CREDENTIALS;
				if (Util.getBEInt(in.readInt()) == LE_CMD_OK)
				{
					error = 0;
					return;
				}
			}
		}
		catch (SLSException e)
		{
			status = e.getErrorCode();
		}
		catch (Exception e)
		{
		}
		disconnect();
		error = status;
		throw new LogEventException(status);
	}

	private String readPem(String subdirectory, String name, int status) throws LogEventException
	{
		try
		{
			return new String(Files.readAllBytes(Paths.get(subdirectory, name)), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			error = status;
			throw new LogEventException(status);
		}
	}

	/**
	* Strings go as their UTF-8 bytes and a zero byte; null as the zero byte alone.
	*/
	private static void writeString(DataOutputStream d, String s) throws IOException
	{
		if (s != null)
			d.write(s.getBytes(StandardCharsets.UTF_8));
		d.writeByte(0);
	}

	private static boolean tooLong(String... strings)
	{
		for (String s : strings)
		{
			if (s != null && s.length() > MAX_LOGEVENT_TEXT_SIZE)
				return true;
		}
		return false;
	}

	/**
	* Sends one event: the arguments in their order, ints little-endian, data
	* as its first bufferLength bytes. Returns false and sets the error on a
	* failure.
	*/
	public boolean logEventExt(String sourceName, int event, int encoding, int severity, int dataFlag,
								String component, int componentLength, String componentData, int objectValueLength,
								String formatString, String objectValue, String userValue, String credentialValue,
								int detailsValue, int captureTime, int severityFlag, int formatStringFlag,
								int bufferLength, byte []data)
	{
		int status = 0;
		if (component != null && component.length() > MAX_LOGEVENT_COMPONENT_SIZE)
			status = LE_ERR_COMPONENT_TOO_LONG;
		else if (tooLong(sourceName, componentData, formatString, objectValue, userValue, credentialValue))
			status = LE_ERR_STRING_TOO_LONG;
		else if (bufferLength > MAX_LOGEVENT_DATA_SIZE && !(LogEventConfig.allowBigData && bufferLength <= LogEventConfig.logMaxBigData))
			status = LE_ERR_DATA_TOO_LARGE;
		else
		{
			try
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream payload = new DataOutputStream(bytes);
				for (Object field : new Object[] { sourceName, event, encoding, severity, dataFlag, component, componentLength,
													componentData, objectValueLength, formatString, objectValue, userValue, credentialValue,
													detailsValue, captureTime, severityFlag, formatStringFlag, bufferLength })
				{
					if (field instanceof Integer)
						payload.writeInt(Util.getLEInt((Integer)field));
					else
						writeString(payload, (String)field);
				}
				if (data != null)
					payload.write(data, 0, bufferLength);
				if (sls != null)
				{
					sls.sendEventData(bytes.toByteArray(), bytes.size());
				}
				else
				{
					out.writeInt(Util.getLEInt(LE_CMD_EVENT));
					out.writeInt(Util.getLEInt(bytes.size()));
					bytes.writeTo(out);
					out.flush();
				}
			}
			catch (Exception e)
			{
				status = LE_ERR_NOT_LOGGED_COMM_ERR;
			}
		}
		error = status;
		if (status != 0)
			return false;
		Monitor m = findMonitor(event);
		if (m != null)
			m.count++;
		return true;
	}

	/**
	* Gives the status of the most recent call, 0 after a success.
	*/
	public int logGetError()
	{
		return error;
	}

	private Monitor findMonitor(int eventID)
	{
		for (Monitor m = monitors; m != null; m = m.next)
		{
			if (m.eventID == eventID)
				return m;
		}
		return null;
	}

	public boolean logAddMonitor(int eventID)
	{
		if (findMonitor(eventID) != null)
			return false;
		monitors = new Monitor(eventID, monitors);
		return true;
	}

	public boolean logRemoveMonitor(int eventID)
	{
		for (Monitor m = monitors, prev = null; m != null; prev = m, m = m.next)
		{
			if (m.eventID == eventID)
			{
				if (prev == null)
					monitors = m.next;
				else
					prev.next = m.next;
				return true;
			}
		}
		return false;
	}

	public boolean logRemoveMonitorList()
	{
		monitors = null;
		return true;
	}

	public Monitor logRequestMonitors()
	{
		return monitors;
	}

	public int logRequestMonitorCount()
	{
		int count = 0;
		for (Monitor m = monitors; m != null; m = m.next)
			count++;
		return count;
	}

	/**
	* Ends the session: sends LE_CMD_TERMINATE to the cache and closes the
	* socket, or closes the connection with the logger.
	*/
	public void logClose()
	{
		try
		{
			if (socket != null)
			{
				out.writeInt(Util.getLEInt(LE_CMD_TERMINATE));
				out.writeInt(0);
				out.flush();
			}
		}
		catch (IOException e)
		{
		}
		disconnect();
	}

	private void disconnect()
	{
		if (sls != null)
			sls.closeConnection();
		sls = null;
		try
		{
			if (socket != null)
				socket.close();
		}
		catch (IOException e)
		{
		}
		socket = null;
	}
}
