/*
 * Picks platform defaults for the config file path and cache directory in a static block, then
 * readConfiguration fills the public static settings, which other classes read as shared state.
 * Settings come from key=value lines in the file, or from switches when arguments are given, never
 * both. On success the cache directory is created through Util.makePath.
 */
package com.novell.naudit.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
*
* This class holds the basic configuraion values. It reads them from
* the platform specific location and makes them available via static
* values.
*/
public class LogEventConfig implements Constants
{
	public static String LOGEVENT_CONFIG_FILE = "/etc/logevent.conf";//standard location for the config file
	public static String LOGEVENT_CONFIG_FILE_WINNT = "c:\\WINNT\\logevent.cfg";
	public static String LOGEVENT_CONFIG_FILE_WINDOWS = "c:\\Windows\\logevent.cfg";

	/**
	 * logCacheDir copies this after the static block has overridden it, because static
	 * initializers run in textual order.
	 */
	public static String NAUDIT_TEMP_DIR = "/var/opt/novell/naudit/cache";// default storage location for the cache
	
    /**
     * Each platform test lowercases os.name and searches for a substring, so "Windows 2000"
     * matches "windows".
     */
    public static String os = System.getProperty("os.name");

    static 
    {
		//default storage location for the cache
		if(os.toLowerCase().indexOf("windows") != -1)
		{
			NAUDIT_TEMP_DIR = "/Program Files/Novell/Nsure Audit/cache";
		}
		else if(os.toLowerCase().indexOf("netware") != -1)
		{
			NAUDIT_TEMP_DIR = "sys:/etc/logcache";
		}
		else if(os.toLowerCase().indexOf("solaris") != -1)
		{
			NAUDIT_TEMP_DIR = "/opt/NOVLnaudit/cache";
		}

		// On Windows the path comes from SystemRoot, read by running the shell's set command and
		// scanning its output; for example "SystemRoot=C:\WINNT" gives "C:\WINNT\logevent.cfg".
		if(os.toLowerCase().indexOf("windows") != -1)
		{                                                
			try
			{
				String var = "SystemRoot";
				Process p = Runtime.getRuntime().exec("cmd /start /c set");
				BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line = null;          
				String value = null;
				while ((line = reader.readLine()) != null) 
				{       
					if(line.startsWith(var))
					{                    
						int index = line.indexOf("=");
						if(index != -1)
						{
							value = line.substring(index+1).trim();
							break;
						}
					}
				}
				reader.close();
				p.destroy();
				// With no matching line or a failed process, the path becomes null and the two
				// fixed system-folder locations are tried next.
				if(value != null)
				{
					LOGEVENT_CONFIG_FILE = value + "\\logevent.cfg";
				}
				else LOGEVENT_CONFIG_FILE = null;
			}
			catch(Exception e)
			{
				LOGEVENT_CONFIG_FILE = null;
			}

			//check if logevent config file is present in system folders
			if (LOGEVENT_CONFIG_FILE == null)
			{

				// The WINNT location is checked before the Windows one; if neither exists the
				// error is only logged, the path stays null and readConfiguration later returns
				// false.
				try
				{
					File file = new File(LOGEVENT_CONFIG_FILE_WINNT);
					if (file.exists())
						LOGEVENT_CONFIG_FILE = LOGEVENT_CONFIG_FILE_WINNT;
					else
					{
						file = new File(LOGEVENT_CONFIG_FILE_WINDOWS);
						if (file.exists())
							LOGEVENT_CONFIG_FILE = LOGEVENT_CONFIG_FILE_WINDOWS;
						else
							throw new Exception("Can't find logevent.cfg");
					}
				}
				catch(Exception e1)
				{
					Log.log("LogEventConfig","Can't find logevent.cfg: " + e1.getMessage());
				}
			}
		}
		else if(os.toLowerCase().indexOf("netware") != -1)
			LOGEVENT_CONFIG_FILE = "sys:/etc/logevent.cfg";

	}


	public static final int CONTINUE_LOGGING = 0;//the product will log automatically when happen
	public static final int STOP_LOGGING = 1;//the product won't log until the administrator sets this back to continue logging
	public static final int DROP_CACHE = 2;//the cache will be purged and wlll start increasing again

	public static String logHost = "127.0.0.1";
	/**
	 * Failover hosts come from the comma-separated LogHost value, and logFOCount counts them.
	 */
	public static String []logFOHost = new String[0];
	public static int logFOCount = 0;
	public static String logCacheCredentials;
	public static String logCacheDir = NAUDIT_TEMP_DIR;
	public static int logCachePort = LOGCACHE_PORT;
	public static int logEnginePort = LOGENGINE_PORT;
	public static boolean allowUnload = true;
	public static boolean allowSSL = true;
	public static boolean logCacheEncrypt = false;
	public static boolean allowBigData = false;
	public static boolean logLocal = false;
	/**
	 * Milliseconds; the -int: switch gives seconds and is multiplied by 1000 (-int:30 gives
	 * 30000), while the file value is stored as written.
	 */
	public static int logCheckInterval = 120000;
	/**
	 * logDebug and logSigned use -1 for never, 1 for always and 0 for server.
	 */
	public static int logDebug = 0;
	public static int logSigned = 0;
	public static int logMaxBigData = 0;
	public static boolean dropAllEvents = false;
	public static long logMaxCacheSize = -1;
	public static int logCacheLimitAction = CONTINUE_LOGGING;
	/**
	* Reads the configuration information from the storage location, or from
	* the command line arguments if the user elected to override the storage
	* file.
	*/
	public static boolean readConfiguration(String []args)
	{
		BufferedReader reader = null;
		try
		{
			// A null or empty array selects the file; otherwise only the arguments are parsed.
			if (args == null || args.length < 1)
			{
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(LOGEVENT_CONFIG_FILE)));
				while (reader.ready())
				{
					// Lines are trimmed, key prefixes are case-sensitive, and the first matching
					// branch wins.
					String line = reader.readLine().trim();
					if (line.startsWith("LogHost="))
					{
						// Substring offsets equal the key lengths ("LogHost=" is 8); "a,b,c" gives
						// logHost "a" and failover hosts "b" and "c", while "Not Configured" sets
						// dropAllEvents instead.
						line = line.substring(8).trim();
						if (line.equalsIgnoreCase("Not Configured"))
							dropAllEvents = true;
						else
						{
							String []s = line.split(",");
							logHost = s[0];
							if (s.length > 1)
							{
								logFOHost = new String[s.length-1];

								for (int i=1; i<s.length; i++)
								{
									logFOHost[i-1] = s[i];
									logFOCount++;
								}
							}
						}
					}
					else if (line.startsWith("LogCacheDir="))
					{
						logCacheDir = line.substring(12);
					}
					else if (line.startsWith("LogEnginePort="))
					{
						logEnginePort = Integer.parseInt(line.substring(14));
					}
					else if (line.startsWith("LogCachePort="))
					{
						logCachePort = Integer.parseInt(line.substring(13));
					}
					else if (line.startsWith("LogCacheUnload="))
					{
						// Only the first character after '=' counts: n or N disables unload, and
						// anything else leaves the current value.
						if (Character.toLowerCase(line.charAt(15)) == 'n')
							allowUnload = false;
					}
					else if (line.startsWith("LogCacheSecure="))
					{
						// Unlike LogCacheUnload, this sets the flag both ways: y or Y enables
						// encryption, and any other letter disables it.
						if (Character.toLowerCase(line.charAt(15)) == 'y')
							logCacheEncrypt = true;
						else logCacheEncrypt = false;
					}
					else if (line.startsWith("LogReconnectInterval="))
					{
						logCheckInterval = Integer.parseInt(line.substring(21));
					}
					else if (line.startsWith("LogDebug="))
					{
						line = line.substring(9).trim();
						if (line.equalsIgnoreCase("never"))
							logDebug = -1;
						else if (line.equalsIgnoreCase("always"))
							logDebug = 1;
						else if (line.equalsIgnoreCase("server"))
							logDebug = 0;
					}
					else if (line.startsWith("LogSigned="))
					{
						line = line.substring(10).trim();

						if (line.equalsIgnoreCase("never"))
							logSigned = -1;
						else if (line.equalsIgnoreCase("always"))
							logSigned = 1;
						else if (line.equalsIgnoreCase("server"))
							logSigned = 0;
					}
					else if (line.startsWith("LogLocal="))
					{
						if (Character.toLowerCase(line.charAt(9)) == 'y')
							logLocal = true;
					}
					else if (line.startsWith("LogMaxBigData="))
					{
						logMaxBigData = Integer.parseInt(line.substring(14));
						allowBigData = true;
					}
					else if (line.startsWith("LogMaxCacheSize="))
					{
						logMaxCacheSize = Long.parseLong(line.substring(16));
					}
					else if (line.startsWith("LogCacheLimitAction=stop logging"))
					{
						logCacheLimitAction = STOP_LOGGING;
					}
					else if (line.startsWith("LogCacheLimitAction=drop cache"))
					{
						logCacheLimitAction = DROP_CACHE;
					}
				}
				reader.close();
			}
			else
			{
				//new parameters will go here.
				for (int i=0; i<args.length; i++)
				{
					if (args[i].startsWith("-dir:"))
					{
						logCacheDir = args[i].substring(5);
					}
					else if (args[i].startsWith("-s") && !args[i].startsWith("-slsport:"))
					{
						logCacheEncrypt = true;
					}
					else if (args[i].startsWith("-c"))
					{
						logCacheEncrypt = false;
					}
					else if (args[i].startsWith("-int:"))
					{
						logCheckInterval = Integer.parseInt(args[i].substring(5));
						logCheckInterval *= 1000;
					}
					else if (args[i].startsWith("-port:"))
					{
						logCachePort = Integer.parseInt(args[i].substring(6));
					}
					else if (args[i].startsWith("-slsport:"))
					{
						logEnginePort = Integer.parseInt(args[i].substring(9));
					}
					else if (args[i].startsWith("-n"))
					{
						allowUnload = false;
					}
				}
			}
			// This runs for both sources, so the cache directory exists before true is returned.
			Util.makePath(LogEventConfig.logCacheDir);
			return true;
		}
		catch (Exception e)
		{
			// A parse or I/O failure stops reading, closes the reader and returns false; settings
			// assigned before the failure stay changed.
			Log.log("LogEventConfig","Exception reading configuration information: " + e.getMessage());
			try
			{
				if (reader != null)
					reader.close();
			}
			catch (Exception e1)
			{
			}
			return false;
		}
	}

}
