package com.novell.naudit;

import static com.novell.naudit.TestSupport.*;
import static org.junit.Assert.*;

import com.novell.naudit.lcache.LCache;
import com.novell.naudit.util.LogEventConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * jlcache started from its main with a configuration file, and applications logging to it
 * through the client library.
 */
public class CacheTest
{
	static File dir;
	static File cacheDir;
	static int port;

	@BeforeClass
	public static void startCache() throws Exception
	{
		dir = Files.createTempDirectory("jlcache").toFile();
		cacheDir = new File(dir, "cache");
		port = freePort();
		File conf = new File(dir, "logevent.conf");
		Files.write(conf.toPath(), ("LogHost=127.0.0.1\nLogCacheDir=" + cacheDir + "\nLogCachePort=" + port
			+ "\nLogEnginePort=" + freePort() + "\nLogReconnectInterval=600000\nLogMaxCacheSize=1000000\nLogCacheLimitAction=stop logging\n").getBytes());
		LogEventConfig.LOGEVENT_CONFIG_FILE = conf.getPath();
		Thread cache = new Thread(() -> {
			try
			{
				LCache.main(new String[0]);
			}
			catch (InterruptedException e)
			{
			}
		});
		cache.setDaemon(true);
		cache.start();
		waitForPort(port);
	}

	static LogEvent open(String app) throws Exception
	{
		LogEvent le = new LogEvent();
		assertEquals(0, le.LogOpen(app, CREDENTIALS, 0));
		return le;
	}

	@Test
	public void configurationFileSetsUpTheService()
	{
		assertEquals(port, LogEventConfig.logCachePort);
		assertEquals(600000, LogEventConfig.logCheckInterval);
		assertEquals(1000000, LogEventConfig.logMaxCacheSize);
		assertEquals(LogEventConfig.STOP_LOGGING, LogEventConfig.logCacheLimitAction);
		assertTrue(cacheDir.isDirectory());
	}

	@Test
	public void eventsOfEachCallAreCachedInOrder() throws Exception
	{
		LogEvent le = open("calls");
		assertTrue(le.LogEventText("text", 1, 2, 3, "object", "user"));
		assertTrue(le.LogEventNameValue("namevalue", 1, 2, 3, "object", 42));
		assertTrue(le.LogEventLong("long", 1, 2, 3, 4, 5));
		assertTrue(le.LogEventRaw("raw", 1, 2, 3, 4, 3, new byte[] { 7, 8, 9 }));
		assertTrue(le.LogEventDirect("direct", 5, 1, 2, 3, "object", "user", 0, 0, 0, 0, null));
		assertTrue(le.LogEventExt("ext", 5, 1, 2, 0, "component", 9, "data", 6, "format", "object", "user", "credential", 0, 0, 0, 0, 0, null));
		le.LogClose();
		File f = cacheFile(cacheDir, "calls");
		waitFor(() -> records(f).size() == 6);
		List<ByteBuffer> r = records(f);
		String[] sources = { "text", "namevalue", "long", "raw", "direct", "ext" };
		for (int i = 0; i < 6; i++)
		{
			assertEquals(69, r.get(i).getInt(0));
			assertEquals(r.get(i).capacity() - 8, r.get(i).getInt(4));
			assertEquals(sources[i], source(r.get(i)));
		}
		ByteBuffer raw = r.get(3);
		assertEquals(9, raw.get(raw.capacity() - 1));
		assertEquals(3, raw.getInt(raw.capacity() - 7));
	}

	@Test
	public void oneCacheFilePerSetWithItsHeader() throws Exception
	{
		LogEvent first = open("shared");
		LogEvent second = open("shared");
		assertTrue(first.LogEventText("one", 1, 2, 3, null, null));
		assertTrue(second.LogEventText("two", 1, 2, 3, null, null));
		first.LogClose();
		second.LogClose();
		File f = cacheFile(cacheDir, "shared");
		waitFor(() -> records(f).size() == 2);
		ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(java.nio.ByteOrder.nativeOrder());
		assertEquals(0x0100474C, header.getInt(4));
		assertEquals("shared", new String(header.array(), 8, 6));
		assertEquals(header.getInt(0), 1836 + 6 + read(new File(CREDENTIALS, "cert.pem")).length() + read(new File(CREDENTIALS, "key.pem")).length());
	}

	@Test
	public void badWelcomeOrCredentialsOrTheEndMessageCloseTheSocket() throws Exception
	{
		String good = "ended\0" + "127.0.0.1\0" + read(new File(CREDENTIALS, "cert.pem")) + "\0" + read(new File(CREDENTIALS, "key.pem")) + "\0";
		for (String welcome : new String[] { "abc", good })
			try (Socket s = new Socket("127.0.0.1", port))
			{
				s.setSoTimeout(10000);
				DataInputStream in = new DataInputStream(s.getInputStream());
				assertEquals(0x4C470001, in.readInt());
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				out.writeInt(Integer.reverseBytes(welcome.length()));
				out.write(welcome.getBytes());
				if (welcome == good)
				{
					out.writeInt(Integer.reverseBytes(81));
					out.writeInt(0);
					out.flush();
					assertEquals(1, Integer.reverseBytes(in.readInt()));
				}
				out.flush();
				assertEquals(-1, in.read());
			}
		File bad = new File(dir, "bad");
		bad.mkdir();
		Files.write(new File(bad, "cert.pem").toPath(), "not a certificate".getBytes());
		assertEquals(LogEvent.LE_ERR_CANNOT_LOAD_PRIVATEKEY, new LogEvent().LogOpen("bad", bad.getPath(), 0));
		Files.copy(new File(CREDENTIALS, "key.pem").toPath(), new File(bad, "key.pem").toPath());
		assertEquals(LogEvent.LE_ERR_BAD_SERVER_CREDENTIALS, new LogEvent().LogOpen("bad", bad.getPath(), 0));
		assertEquals(LogEvent.LE_ERR_CANNOT_LOAD_CERTIFICATE, new LogEvent().LogOpen("bad", new File(dir, "none").getPath(), 0));
	}

	@Test
	public void openFailsWithoutARunningCache() throws Exception
	{
		try (ServerSocket other = new ServerSocket(0))
		{
			LogEventConfig.logCachePort = other.getLocalPort();
			new Thread(() -> {
				try (Socket s = other.accept())
				{
					s.getOutputStream().write(new byte[] { 0, 0, 0, 2 });
					s.getInputStream().read();
				}
				catch (Exception e)
				{
				}
			}).start();
			assertEquals(LogEvent.LE_ERR_WRONG_SERVER_VERSION, new LogEvent().LogOpenSimple("app", CREDENTIALS, 0));
			LogEventConfig.logCachePort = freePort();
			assertEquals(LogEvent.LE_ERR_COMMUNICATION_ERROR, new LogEvent().LogOpenSimple("app", CREDENTIALS, 0));
		}
		finally
		{
			LogEventConfig.logCachePort = port;
		}
	}

	@Test
	public void oversizedEventsAreRefused() throws Exception
	{
		LogEvent le = open("sizes");
		String longText = new String(new char[256]).replace('\0', 'x');
		assertFalse(le.LogEventExt("src", 1, 1, 1, 0, longText, 256, null, 0, null, null, null, null, 0, 0, 0, 0, 0, null));
		assertEquals(LogEvent.LE_ERR_COMPONENT_TOO_LONG, le.LogGetError());
		assertFalse(le.LogEventText("src", 1, 2, 3, longText, null));
		assertEquals(LogEvent.LE_ERR_STRING_TOO_LONG, le.LogGetError());
		assertFalse(le.LogEventRaw("src", 1, 2, 3, 0, 3073, new byte[3073]));
		assertEquals(LogEvent.LE_ERR_DATA_TOO_LARGE, le.LogGetError());
		LogEventConfig.allowBigData = true;
		LogEventConfig.logMaxBigData = 4096;
		try
		{
			assertTrue(le.LogEventRaw("big", 1, 2, 3, 0, 3073, new byte[3073]));
			assertEquals(0, le.LogGetError());
		}
		finally
		{
			LogEventConfig.allowBigData = false;
		}
		le.LogClose();
		File f = cacheFile(cacheDir, "sizes");
		waitFor(() -> records(f).size() == 1);
		assertEquals("big", source(records(f).get(0)));
	}

	@Test
	public void monitorsCountTheirLoggedEvents() throws Exception
	{
		LogEvent le = open("monitors");
		assertTrue(le.LogAddMonitor(5));
		assertFalse(le.LogAddMonitor(5));
		assertTrue(le.LogAddMonitor(6));
		assertTrue(le.LogEventDirect("src", 5, 1, 2, 3, null, null, 0, 0, 0, 0, null));
		assertTrue(le.LogEventDirect("src", 5, 1, 2, 3, null, null, 0, 0, 0, 0, null));
		assertFalse(le.LogEventDirect("src", 5, 1, 2, 3, new String(new char[256]), null, 0, 0, 0, 0, null));
		long[] count = new long[1];
		assertTrue(le.LogRequestMonitors(count, null));
		assertEquals(2, count[0]);
		LogEvent.MonitorList[] list = new LogEvent.MonitorList[3];
		assertTrue(le.LogRequestMonitors(null, list));
		assertNull(list[2]);
		for (int i = 0; i < 2; i++)
			assertEquals(list[i].getEventID() == 5 ? 2 : 0, list[i].getCount());
		assertTrue(le.LogRemoveMonitor(5));
		assertFalse(le.LogRemoveMonitor(5));
		le.LogRequestMonitors(count, null);
		assertEquals(1, count[0]);
		assertTrue(le.LogRemoveMonitorList());
		le.LogRequestMonitors(count, null);
		assertEquals(0, count[0]);
		le.LogClose();
	}

	@Test
	public void sizeLimitStopsLoggingOrDropsTheCache() throws Exception
	{
		LogEvent le = open("limit");
		LogEventConfig.logMaxCacheSize = 0;
		try
		{
			assertTrue(le.LogEventText("dropped", 1, 2, 3, null, null));
			Thread.sleep(500);
			File f = cacheFile(cacheDir, "limit");
			assertEquals(0, records(f).size());
			LogEventConfig.logCacheLimitAction = LogEventConfig.DROP_CACHE;
			assertTrue(le.LogEventText("first", 1, 2, 3, null, null));
			assertTrue(le.LogEventText("last", 1, 2, 3, null, null));
			le.LogClose();
			waitFor(() -> records(f).size() == 1 && source(records(f).get(0)).equals("last"));
		}
		finally
		{
			LogEventConfig.logMaxCacheSize = 1000000;
			LogEventConfig.logCacheLimitAction = LogEventConfig.STOP_LOGGING;
		}
	}
}
