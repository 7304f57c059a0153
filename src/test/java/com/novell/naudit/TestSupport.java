/*
 * Helpers for tests that run the program as child Java processes and inspect their output and the
 * cache files they leave. freePort and waitForPort choose a port and then wait for a listener on
 * it through waitFor's polling. java starts a child JVM, lines gathers its output in the
 * background, and cacheFile, records and source locate a cache file and split it into events.
 */
package com.novell.naudit;

import static org.junit.Assert.assertTrue;

import com.novell.naudit.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

class TestSupport
{
	static final String CREDENTIALS = "stubs/credentials";

	static int freePort() throws IOException
	{
		// Port 0 lets the system pick a free port; the socket closes on return, leaving the port
		// for the caller to bind.
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// Polls up to 300 times, 100 ms apart, so about 30 seconds; the final assertion checks
		// once more and fails the test if the condition never held.
		for (int i = 0; i < 300 && !condition.call(); i++)
			Thread.sleep(100);
		assertTrue(condition.call());
	}

	static void waitForPort(int port) throws Exception
	{
		waitFor(() -> {
			try (Socket s = new Socket("127.0.0.1", port))
			{
				return true;
			}
			catch (IOException e)
			{
				// A refused connection means nothing listens yet, so false keeps waitFor polling.
				return false;
			}
		});
	}

	static String read(File f) throws IOException
	{
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	static Process java(String... args) throws IOException
	{
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
			"-Dna.logfile=" + System.getProperty("na.logfile")));
		command.addAll(Arrays.asList(args));
		// Merging standard error into standard output lets lines see both streams in one list.
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	/** The lines that a process prints, as they come. */
	static List<String> lines(Process p)
	{
		// Copy-on-write because the reader thread appends while the test reads.
		List<String> lines = new CopyOnWriteArrayList<>();
		new Thread(() -> new BufferedReader(new InputStreamReader(p.getInputStream())).lines().forEach(lines::add)).start();
		return lines;
	}

	/** The cache file of an application of this host with the test credentials: lc + MD5. */
	static File cacheFile(File dir, String app) throws Exception
	{
		MessageDigest md = MessageDigest.getInstance("MD5");
		// A missing credential file reads as "", and the order of these four inputs fixes the
		// digest; the name becomes "lc" plus 32 hex digits.
		for (String s : new String[] { app, "127.0.0.1", read(new File(CREDENTIALS, "cert.pem")), read(new File(CREDENTIALS, "key.pem")) })
			md.update(s.getBytes("UTF-8"));
		StringBuilder name = new StringBuilder("lc");
		for (byte b : md.digest())
			name.append(String.format("%02x", b));
		return new File(dir, name.toString());
	}

	/** The records of a cache file after its header: message type and data length (little-endian), then the payload. */
	static List<ByteBuffer> records(File f) throws IOException
	{
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.nativeOrder());
		// The int at offset 0 gives where the first record starts; each record is then an int
		// length followed by that many bytes.
		b.position(b.getInt(0));
		List<ByteBuffer> list = new ArrayList<>();
		while (b.remaining() > 0)
		{
			byte[] r = new byte[b.getInt()];
			b.get(r);
			list.add(ByteBuffer.wrap(r).order(ByteOrder.LITTLE_ENDIAN));
		}
		return list;
	}

	/** The zero-terminated text at the start of a record's payload: the event's source name. */
	static String source(ByteBuffer record)
	{
		// Offset 8 skips the 4-byte type and 4-byte length.
		return Util.parseString(8, -1, record.array());
	}
}
