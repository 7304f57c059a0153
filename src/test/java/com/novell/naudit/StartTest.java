package com.novell.naudit;

import static com.novell.naudit.TestSupport.*;
import static org.junit.Assert.*;

import com.novell.naudit.lcache.LCache;
import com.novell.naudit.util.Log;
import com.novell.naudit.util.LogEventConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class StartTest
{
	@Test
	public void diagnosticsGoToTheLogFileAndTheRedirectedConsole() throws Exception
	{
		File dir = Files.createTempDirectory("start").toFile();
		File log = new File(dir, "diag.log"), out = new File(dir, "out.txt"), err = new File(dir, "err.txt");
		Process cache = java("-Dna.logfile=" + log, "-Dna.loglevel=DEBUG", "-Dna.console=true", "-Dna.redirect.stdout=" + out,
			"-Dna.redirect.stderr=" + err, "com.novell.naudit.lcache.LCache", "-dir:" + dir + "/cache", "-port:" + freePort());
		try
		{
			waitFor(() -> read(log).contains("[jlcache]:\tinitLogList()") && read(out).contains("[jlcache]:\tinitLogList()"));
			assertTrue(err.exists());
			assertTrue(new File(dir, "cache").isDirectory());
		}
		finally
		{
			cache.destroy();
		}
	}

	@Test
	public void unreadableConfigurationEndsTheService() throws Exception
	{
		File dir = Files.createTempDirectory("start").toFile();
		Log.logfile = new File(dir, "diag.log").getPath();
		LogEventConfig.LOGEVENT_CONFIG_FILE = new File(dir, "missing.conf").getPath();
		LCache.main(new String[0]);
		assertTrue(read(new File(Log.logfile)).contains("[jlcache]:\tError reading configuration file."));
	}
}
