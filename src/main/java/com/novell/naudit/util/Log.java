/*
 * Appends timestamped lines to the file named by the na.logfile system property, by default
 * /nproduct.log, and can echo them to standard output. The static initializer runs once at class
 * load: it first redirects System.err and System.out when properties name files, then reads the
 * level and console switches. log() reopens the file in append mode on every call and closes it
 * before it returns.
 */
package com.novell.naudit.util;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Calendar;

/**
 * A class responsible for logging.
 */
public class Log {
	
	   public static final int 	NONE = 0;
	   public static final int 	ADMIN = 1;
	   public static final int 	ADMIN_VERBOSE = 2;
	   public static final int 	DEBUG = 3;
	   public static final int 	DEBUG_VERBOSE = 4;
	   public static int 		loglevel = NONE;
	   public static String 	logfile = "/nproduct.log";
	   private static boolean 	logconsole = false;
		
	   static {
		   
		   /* Redirecting System.out and System.err to different files if enabled via system properties */
		   try {
			   // Both redirects share one try, so if opening the stderr file throws, the stdout
			   // redirect is skipped, and the exception is dropped without a message.
			   String file;
			   file = System.getProperty("na.redirect.stderr");
			   if (file != null) {
				   System.setErr(new PrintStream(new FileOutputStream(file)));
			   }
			   file = System.getProperty("na.redirect.stdout");
			   if (file != null) {
				   System.setOut(new PrintStream(new FileOutputStream(file)));
			   }
		   } catch (Exception e) {
			   // ignored
		   }
		   
		   String ll			= System.getProperty("na.loglevel", "NONE");
		   logfile				= System.getProperty("na.logfile", logfile);
		   logconsole 			= Boolean.getBoolean("na.console");
		   
		   loglevel = NONE;
		   
		   // Matching is exact and case-sensitive, so "debug" or any unlisted value passes every
		   // branch and keeps the NONE set just above.
		   if (		ll.equals("NONE") ) 				{ loglevel = NONE;		}
		   else if (ll.equals("ADMIN")) 				{ loglevel = ADMIN;		}
		   else if (ll.equals("ADMIN_VERBOSE")) 		{ loglevel = ADMIN_VERBOSE;		}
		   else if (ll.equals("DEBUG")) 				{ loglevel = DEBUG;		}
		   else if (ll.equals("DEBUG_VERBOSE")) 		{ loglevel = DEBUG_VERBOSE; }
		   
		   
	   }
	   
	   private static FileWriter log;
	   /**
	    * Calendar.MONTH counts from 0, so it indexes MONTHS directly, while DAY_OF_WEEK runs from
	    * 1 (SUNDAY) to 7, which is why DAYS_OF_WEEK has an empty slot at 0.
	    */
	   private static String[] MONTHS = {"January", "February", "March",
			   								"April", "May", "June", "July",
			   								"August", "September", "October",
			   								"November", "December" };
	   
	   private static String[] DAYS_OF_WEEK = {"", "Sunday", "Monday", "Tuesday",
														"Wednesday", "Thursday",
														"Friday", "Saturday" };
	   
   
   /**
    * Writes every entry without consulting loglevel, so filtering by level is left to the caller.
    * Callers are serialized, as they share one writer.
    */
   public static synchronized void log(String type, String message) {
	   try {
		   // The writer is opened for each entry and closed at the end, so no file handle stays
		   // open between calls.
		   log = new FileWriter(logfile, true);

		   Calendar currentTime = Calendar.getInstance();
		   int hour = currentTime.get(Calendar.HOUR_OF_DAY);
		   int min = currentTime.get(Calendar.MINUTE);
		   int sec = currentTime.get(Calendar.SECOND);
		   int day = currentTime.get(Calendar.DAY_OF_MONTH);
		   int year = currentTime.get(Calendar.YEAR);
		   String month = MONTHS[currentTime.get(Calendar.MONTH)];
		   String dayofweek = DAYS_OF_WEEK[currentTime.get(Calendar.DAY_OF_WEEK)];
		   
		   // Time fields are not zero-padded, so 9:05:03 is written as 9:5:3.
		   log.write	(
				   		 "[" + dayofweek + ", "+month+" "+day+", "+year+
				   		 ",  "+ hour +":"+min+":"+sec+"]" +
				   		 " [" + type + "]:\t" + message + "\r\n"
				   	 );
		   
		   if (logconsole)
			   System.out.println(	"[" + dayofweek + ", "+month+" "+day+", "+year+
				   		 			",  "+ hour +":"+min+":"+sec+"]" +
				   		 			" [" + type + "]:\t" + message + "\r\n");
		   
		   log.close();
	   } catch (IOException ex) {
		   System.err.println("Error writing to log file: " + ex.getMessage());
		   // If opening the file threw, log still refers to the previous call's writer, which is
		   // already closed, and closing it again has no effect.
		   try {
			   if (log != null)
				   log.close();
		   } catch (IOException e) {
		   }
	   }
   }

}
