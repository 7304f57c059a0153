/*
 * A stand-in for the secure logging server that jlcache forwards to, which can't be had here.
 * It serves each connection as SLSConnection.authenticate expects, prints one line to standard
 * output for each event it receives (the client certificate's subject, then the event's fields)
 * and keeps nothing.
 *
 * Start from the project's root: java stubs/SecureLoggingServer.java -port:N [-tls]
 * Its key is stubs/sls.jks; clients trust it with -Djavax.net.ssl.trustStore=stubs/sls.jks.
 * With -tls it keeps TLS after the login; without, it stops TLS and goes on in the clear.
 */

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SecureLoggingServer
{
	static final int LE_CMD_EVENT = 0x45, LE_CMD_EVENT_EXT = 0x56, LE_CMD_STARTTLS = 0x54, LE_CMD_STOPTLS = 0x4E, LE_CMD_WAIT_OK = 0x57;
	static final int LE_CMD_OK = 1, LE_CMD_TLS_OK = 4;

	/** The fields of an event's payload in their order; the text ones end in a zero byte, the others are little-endian ints. */
	static final String[] FIELDS = { "sourceName", "event", "encoding", "severity", "dataFlag", "component", "componentLength",
		"componentData", "objectValueLength", "formatString", "objectValue", "userValue", "credentialValue", "detailsValue",
		"captureTime", "severityFlag", "formatStringFlag", "bufferLength" };
	static final Set<String> TEXT = Set.of("sourceName", "component", "componentData", "formatString", "objectValue", "userValue", "credentialValue");

	public static void main(String[] args) throws Exception
	{
		int port = 289;
		boolean tls = false;
		for (String arg : args)
		{
			if (arg.startsWith("-port:"))
				port = Integer.parseInt(arg.substring(6));
			else if (arg.equals("-tls"))
				tls = true;
		}
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("JKS");
		keyStore.load(new FileInputStream("stubs/sls.jks"), password);
		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
		keyManagerFactory.init(keyStore, password);
		TrustManager[] anyClient = { new X509TrustManager()
		{
			public void checkClientTrusted(X509Certificate[] chain, String authType)
			{
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType)
			{
			}

			public X509Certificate[] getAcceptedIssuers()
			{
				return new X509Certificate[0];
			}
		} };
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagerFactory.getKeyManagers(), anyClient, null);
		ServerSocket server = new ServerSocket(port, 0, InetAddress.getByName("127.0.0.1"));
		boolean keepTls = tls;
		while (true)
		{
			Socket socket = server.accept();
			new Thread(() -> serve(context, socket, keepTls)).start();
		}
	}

	static void serve(SSLContext context, Socket socket, boolean keepTls)
	{
		try (socket)
		{
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			byte[] greeting = "secure logging server stand-in".getBytes(StandardCharsets.US_ASCII);
			out.writeByte(1);
			out.writeByte(greeting.length);
			out.write(greeting);
			out.flush();
			if (in.readByte() != LE_CMD_STARTTLS)
				return;
			out.writeByte(LE_CMD_OK);
			out.flush();

			SSLSocket ssl = (SSLSocket)context.getSocketFactory().createSocket(socket, null, false);
			ssl.setNeedClientAuth(true);
			ssl.startHandshake();
			String subject = ((X509Certificate)ssl.getSession().getPeerCertificates()[0]).getSubjectX500Principal().getName();
			DataInputStream sslIn = new DataInputStream(ssl.getInputStream());
			DataOutputStream sslOut = new DataOutputStream(ssl.getOutputStream());
			sslOut.writeByte(keepTls ? LE_CMD_OK | LE_CMD_TLS_OK : LE_CMD_OK);
			sslOut.flush();
			if (keepTls)
			{
				in = sslIn;
			}
			else
			{
				if (Integer.reverseBytes(sslIn.readInt()) != LE_CMD_STOPTLS)
					return;
				sslIn.readInt();
				out.writeByte(LE_CMD_OK);
				out.flush();
			}

			while (true)
			{
				int type = Integer.reverseBytes(in.readInt());
				if (type != LE_CMD_EVENT && type != LE_CMD_EVENT_EXT && type != LE_CMD_WAIT_OK)
					return;
				byte[] payload = new byte[Integer.reverseBytes(in.readInt())];
				in.readFully(payload);
				if (type != LE_CMD_WAIT_OK)
					System.out.println(subject + " " + decode(payload));
			}
		}
		catch (EOFException e)
		{
		}
		catch (Exception e)
		{
			System.err.println("connection ended: " + e);
		}
	}

	static String decode(byte[] payload)
	{
		ByteBuffer b = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
		StringBuilder line = new StringBuilder();
		for (String field : FIELDS)
		{
			line.append(field).append('=');
			if (TEXT.contains(field))
			{
				int start = b.position();
				while (b.get() != 0)
					;
				line.append(new String(payload, start, b.position() - start - 1, StandardCharsets.UTF_8));
			}
			else
			{
				line.append(b.getInt());
			}
			line.append(' ');
		}
		line.append("data=");
		while (b.hasRemaining())
			line.append(String.format("%02x", b.get()));
		return line.toString();
	}
}
