package com.novell.naudit;

import static com.novell.naudit.TestSupport.*;
import static org.junit.Assert.*;

import com.novell.naudit.util.LogEventConfig;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * jlcache and the client library against the secure logging server's stand-in of stubs/.
 */
public class ForwardTest
{
	static
	{
		System.setProperty("javax.net.ssl.trustStore", "stubs/sls.jks");
	}

	List<Process> processes = new ArrayList<>();

	@After
	public void stop()
	{
		processes.forEach(Process::destroy);
	}

	Process start(String... args) throws Exception
	{
		Process p = java(args);
		processes.add(p);
		return p;
	}

	Process cache(File dir, int port, int slsPort) throws Exception
	{
		Process p = start("-Djavax.net.ssl.trustStore=stubs/sls.jks", "com.novell.naudit.lcache.LCache", "-dir:" + dir, "-port:" + port, "-slsport:" + slsPort, "-int:1");
		waitForPort(port);
		return p;
	}

	List<String> standIn(int port, String... flags) throws Exception
	{
		List<String> args = new ArrayList<>(List.of("stubs/SecureLoggingServer.java", "-port:" + port));
		args.addAll(List.of(flags));
		return lines(start(args.toArray(new String[0])));
	}

	static void log(int port, String source)
	{
		LogEventConfig.logCachePort = port;
		LogEvent le = new LogEvent();
		assertEquals(0, le.LogOpenSimple("forward", CREDENTIALS, 0));
		assertTrue(le.LogEventText(source, 1, 2, 3, "object", "user"));
		le.LogClose();
	}

	static boolean printed(List<String> lines, String source)
	{
		return lines.stream().anyMatch(l -> l.startsWith("CN=Example Application sourceName=" + source + " ") && l.contains(" objectValue=object "));
	}

	void forwards(String... flags) throws Exception
	{
		File dir = Files.createTempDirectory("forward").toFile();
		int port = freePort(), slsPort = freePort();
		cache(dir, port, slsPort);
		log(port, "forwarded");
		File f = cacheFile(dir, "forward");
		waitFor(() -> records(f).size() == 1);
		Thread.sleep(2500);
		assertEquals(1, records(f).size());
		List<String> lines = standIn(slsPort, flags);
		waitFor(() -> printed(lines, "forwarded"));
		waitFor(() -> records(f).isEmpty());
	}

	@Test
	public void forwardsWhereTheServerStopsTls() throws Exception
	{
		forwards();
	}

	@Test
	public void forwardsWhereTheServerKeepsTls() throws Exception
	{
		forwards("-tls");
	}

	@Test
	public void aFailedPassClosesItsConnectionAndKeepsTheEvents() throws Exception
	{
		File dir = Files.createTempDirectory("failed").toFile();
		int port = freePort();
		File f = cacheFile(dir, "forward");
		ServerSocket sls = new ServerSocket(0);
		try (sls)
		{
			sls.setSoTimeout(30000);
			cache(dir, port, sls.getLocalPort());
			LogEventConfig.logCachePort = port;
			LogEvent le = new LogEvent();
			assertEquals(0, le.LogOpenSimple("forward", CREDENTIALS, 0));
			for (int i = 0; i < 5000; i++)
				assertTrue(le.LogEventRaw("partway", 1, 2, 3, 0, 3072, new byte[3072]));
			le.LogClose();
			waitFor(() -> records(f).size() == 5000);
			try (Socket s = sls.accept())
			{
				s.setSoTimeout(10000);
				s.getOutputStream().write(0);
				assertEquals(-1, s.getInputStream().read());
			}
		}
		Process server = start("stubs/SecureLoggingServer.java", "-port:" + sls.getLocalPort());
		List<String> lines = lines(server);
		waitFor(() -> !lines.isEmpty());
		server.destroyForcibly().waitFor();
		Thread.sleep(3000);
		assertEquals(5000, records(f).size());
	}

	@Test
	public void restartForwardsTheLeftEventsAndRemovesOtherFiles() throws Exception
	{
		File dir = Files.createTempDirectory("restart").toFile();
		int slsPort = freePort();
		int port = freePort();
		Process first = cache(dir, port, slsPort);
		log(port, "left");
		File f = cacheFile(dir, "forward");
		waitFor(() -> records(f).size() == 1);
		first.destroy();
		first.waitFor();
		File junk = new File(dir, "lcjunk");
		Files.write(junk.toPath(), "not a cache file".getBytes());
		List<String> lines = standIn(slsPort);
		cache(dir, freePort(), slsPort);
		waitFor(() -> printed(lines, "left"));
		waitFor(() -> records(f).isEmpty());
		assertFalse(junk.exists());
	}

	@Test
	public void noCachingLogsStraightToTheServer() throws Exception
	{
		LogEventConfig.logEnginePort = freePort();
		assertEquals(LogEvent.LE_ERR_COMMUNICATION_ERROR, new LogEvent().LogOpenSimple("direct", CREDENTIALS, LogEvent.LE_NO_CACHING));
		List<String> lines = standIn(LogEventConfig.logEnginePort);
		waitForPort(LogEventConfig.logEnginePort);
		LogEvent le = new LogEvent();
		assertEquals(0, le.LogOpenSimple("direct", CREDENTIALS, LogEvent.LE_NO_CACHING));
		assertTrue(le.LogEventText("straight", 1, 2, 3, "object", "user"));
		le.LogClose();
		waitFor(() -> printed(lines, "straight"));
	}
}
