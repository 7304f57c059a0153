package com.novell.naudit;

import com.novell.naudit.logevent.LogEventException;
import com.novell.naudit.logevent.Monitor;

/**
 * Thin wrapper that forwards every call to a logevent LogEvent handle and narrows each long
 * argument to int. A long outside the int range keeps only its low 32 bits, so 4294967297L arrives
 * as 1.
 */
public class LogEvent {
	/**
	 * Only LogOpen or LogOpenSimple assigns this. Every other method dereferences it, so calling
	 * one of them first throws NullPointerException.
	 */
	private com.novell.naudit.logevent.LogEvent logHandle;

	/**
	 * Severity codes, running from LE_EMERGENCY (1) to LE_DEBUG (8).
	 */
	public static final long LE_EMERGENCY = 1;
	public static final long LE_ALERT = 2;
	public static final long LE_CRITICAL = 3;
	public static final long LE_ERROR = 4;
	public static final long LE_WARNING = 5;
	public static final long LE_NOTICE = 6;
	public static final long LE_INFO = 7;
	public static final long LE_DEBUG = 8;

	/**
	 * Open flags are distinct powers of two, so they can be OR'ed together: LE_NO_BLOCKING |
	 * LE_NO_CACHING gives 3. All of them fit in the int that LogOpen passes on.
	 */
	public static final long LE_NO_BLOCKING = 1;
	public static final long LE_NO_CACHING = 2;
	public static final long LE_FILE_CREDENTIALS = 4;
	public static final long LE_PASSWORD_CREDENTIALS = 8;
	public static final long LE_ASN1_CREDENTIALS = 16;
	public static final long LE_SIGNED_CHAIN = 32;
	public static final long LE_TRUNCATE_OVERSIZED = 64;

	/**
	 * Error codes to compare against the nonzero status returned by LogOpen and LogOpenSimple.
	 * That status is taken from the caught LogEventException.
	 */
	public static final long LE_ERR_STRING_TOO_LONG = 1;
	public static final long LE_ERR_DATA_TOO_LARGE = 2;
	public static final long LE_ERR_COMPONENT_TOO_LONG = 3;
	public static final long LE_ERR_WRONG_SERVER_VERSION = 4;
	public static final long LE_ERR_BAD_SERVER_CREDENTIALS = 5;
	public static final long LE_ERR_COMMUNICATION_ERROR = 6;
	public static final long LE_ERR_BUFFER_TOO_SMALL = 7;
	public static final long LE_ERR_NOT_ENOUGH_MEMORY = 8;
	public static final long LE_ERR_LOGSERVER_OFFLINE = 9;
	public static final long LE_ERR_BAD_INSTANCE = 10;
	public static final long LE_ERR_NOT_LOGGED_COMM_ERR = 11;
	public static final long LE_ERR_NOT_LOGGED_REMOTE_ERR = 12;
	public static final long LE_ERR_LOGGED_TO_CACHE = 13;
	public static final long LE_ERR_CANNOT_LOAD_CERTIFICATE = 14;
	public static final long LE_ERR_CANNOT_LOAD_PRIVATEKEY = 15;
	public static final long LE_ERR_INVALID_CERTIFICATE = 16;
	public static final long LE_ERR_INVALID_PRIVATEKEY = 17;
	public static final long LE_ERR_FAILED_TLS_SWITCH = 18;
	public static final long LE_ERR_FAILED_SSL_INIT = 19;
	public static final long LE_ERR_FAILED_SSL_HANDSHAKE = 20;

	/*
	 * MIME Definitions
	 */
	public static final long MIME_UNKNOWN = 0;
	/**
	 * Codes 1 to 4 are the common types. The rest are grouped in blocks of a hundred per top-level
	 * type (1xx text, 2xx message, 3xx application, 4xx image, 5xx audio, 6xx video), so a new
	 * subtype belongs in its family's block.
	 */
	public static final long MIME_TEXT_PLAIN = 1;
	public static final long MIME_TEXT_HTML = 2;
	public static final long MIME_TEXT_XML = 3;
	public static final long MIME_APPLICATION_OCTET_STREAM = 4;

	public static final long MIME_TEXT_RICHTEXT = 100;
	public static final long MIME_TEXT_ENRICHED = 101;
	public static final long MIME_TEXT_TAB_SEPARATED_VALUES = 102;
	public static final long MIME_TEXT_SGML = 103;
	public static final long MIME_TEXT_XML_EXTERNAL_PARSED_ENTITY = 104;
	public static final long MIME_TEXT_RTF = 105;
	public static final long MIME_TEXT_T140 = 106;
	public static final long MIME_TEXT_DIRECTORY = 107;
	public static final long MIME_TEXT_CALENDAR = 108;

	public static final long MIME_MESSAGE_RFC822 = 200;
	public static final long MIME_MESSAGE_PARTIAL = 201;
	public static final long MIME_MESSAGE_EXTERNAL_BODY = 202;
	public static final long MIME_MESSAGE_NEWS = 203;
	public static final long MIME_MESSAGE_HTTP = 204;
	public static final long MIME_MESSAGE_DELIVERY_STATUS = 205;
	public static final long MIME_MESSAGE_DISPOSITION_NOTIFICATION = 206;
	public static final long MIME_MESSAGE_S_HTTP = 207;

	public static final long MIME_APPLICATION_POSTSCRIPT = 300;
	public static final long MIME_APPLICATION_MSWORD = 301;
	public static final long MIME_APPLICATION_PDF = 302;
	public static final long MIME_APPLICATION_ZIP = 303;
	public static final long MIME_APPLICATION_SGML = 304;
	public static final long MIME_APPLICATION_PGP_KEYS = 305;

	public static final long MIME_IMAGE_JPEG = 400;
	public static final long MIME_IMAGE_GIF = 401;
	public static final long MIME_IMAGE_TIFF = 402;
	public static final long MIME_IMAGE_G3FAX = 403;
	public static final long MIME_IMAGE_CGM = 404;
	public static final long MIME_IMAGE_PNG = 405;

	public static final long MIME_AUDIO_BASIC = 500;
	public static final long MIME_AUDIO_MPEG = 501;
	public static final long MIME_AUDIO_32KADPCM = 502;
	public static final long MIME_AUDIO_L16 = 503;
	public static final long MIME_AUDIO_TONE = 504;
	public static final long MIME_AUDIO_PARITYFEC = 505;
	public static final long MIME_AUDIO_MP4A_LATM = 506;
	public static final long MIME_AUDIO_G_722_1 = 507;
	public static final long MIME_AUDIO_MPA_ROBUST = 508;
	public static final long MIME_AUDIO_L20 = 509;
	public static final long MIME_AUDIO_L24 = 510;

	public static final long MIME_VIDEO_MPEG = 600;
	public static final long MIME_VIDEO_QUICKTIME = 601;
	public static final long MIME_VIDEO_POINTER = 602;
	public static final long MIME_VIDEO_PARITYFEC = 603;

	/**
	 * This value lies outside every hundred block, so it cannot collide with a family's range.
	 */
	public static final long MIME_APPLICATION_X_NETADDRESS = 30000;

/**
* Opens the log for the application.<br>
* Returns 0 on success, otherwise the error code of the failure.
*
* @param<b>applicationName</b><i>(String)</i> = Name for the application. <br>
* @param<b>subdirectory</b><i>(String)</i> = location with the directory.<br>
* @param<b>flags</b><i>(long)</i> = For logging options, such as LE_NO_BLOCKING.<br>
* @return status<i>(long)</i><br>
*/
	public long LogOpen (String applicationName, String subdirectory, long flags) {
		// The result stays 0 unless logOpen throws LogEventException. Any other exception
		// propagates to the caller.
		long status = 0;
		try
		{
			// A new handle replaces the old one even if the open below fails. After a failed open
			// the wrapper therefore holds an unopened handle, not null.
			logHandle = new com.novell.naudit.logevent.LogEvent ();
			logHandle.logOpen (applicationName, subdirectory, (int)flags);
		}
		catch (LogEventException lee)
		{
			status = lee.getErrorCode ();
		}
		return (status);
	}

	/**
	* Opens the log for the application.<br>
	* Returns 0 on success, otherwise the error code of the failure.
	*
	* @param<b>applicationName</b><i>(String)</i> = Name for the application. <br>
	* @param<b>subdirectory</b><i>(String)</i> = location with the directory.<br>
	* @param<b>flags</b><i>(long)</i> = For logging options, such as LE_NO_BLOCKING.<br>
	* @return status<i>(long)</i><br>
	*
	* */
	public long LogOpenSimple (String applicationName, String subdirectory, long flags) {
		long status = 0;

		try
		{
			// The same replacement rule as in LogOpen applies here; only the open call differs.
			logHandle = new com.novell.naudit.logevent.LogEvent ();
			logHandle.logOpenSimple (applicationName, subdirectory, (int)flags);
		}
		catch (LogEventException lee)
		{
			status = lee.getErrorCode ();
		}
		return (status);
	}

	/**
	 * Requires a prior LogOpen or LogOpenSimple; see logHandle.
	 */
	public void LogClose ()
	{
		logHandle.logClose ();
	}

	/**
	* This gets the status of the most recent log call.
	*
	* @return status<i>(long)</i><br>
	*/
	public long LogGetError ()
	{
		return (logHandle.logGetError ());
	}

    public boolean LogEventDirect (String sourceName, long/*int*/ event, long/*int*/ eventType, long/*int*/ severity, long/*int*/ encoding, 
    								String objectValue, String userValue, long/*int*/ objectReference, long/*int*/ data_flag, long/*int*/ logTime, 
    								long/*int*/ rawDataLength, byte[] rawData) {
      	// No component, component data, format string or credential is sent; those slots go as
      	// null or 0.
      	return (logHandle.logEventExt (sourceName, (int)event, (int)eventType, (int)severity, (int)encoding, /*component*/null, 0,/*componentData*/null, 
           		0, /*formatString*/null, objectValue, userValue, null, (int)objectReference, (int)data_flag, 0, (int)logTime, (int)rawDataLength, 
           		rawData));
    }
    

   /**
	* Logs the event with additional components.   <br>
	*/ 
   public boolean LogEventExt (String sourceName,
               long/*int*/     event,
               long/*int*/     encoding,
               long/*int*/     severity,
               long/*int*/     dataFlag,
               String component,
               long/*int*/     componentLength,
               String componentData,
               long/*int*/     objectValueLength,
               String formatString ,
               String objectValue,
               String userValue,
               String credentialValue,
               long/*int*/     detailsValue,
               long/*int*/     captureTime,
               long/*int*/     severityFlag,
               long/*int*/     formatStringFlag,
               long/*int*/     bufferLength,     
               byte[]        data ) {
           // Every argument is passed through in the same order, so each slot means what it means
           // to logEventExt itself.
           return (logHandle.logEventExt ( sourceName,
                                     (int)event,
                                     (int)encoding,
                                     (int)severity,
                                     (int)dataFlag,
                                     component,
                                     (int)componentLength,
                                     componentData,
                                     (int)objectValueLength,
                                     formatString,
                                     objectValue,
                                     userValue,
                                     credentialValue,
                                     (int)detailsValue,
                                     (int)captureTime,
                                     (int)severityFlag,
                                     (int)formatStringFlag,
                                     (int)bufferLength,
                                     data));
       }

   	public boolean LogEventText ( String sourceName,
	    					long/*int*/     encoding,               // Encode
	    					long/*int*/     severity,               // EventInfo
	    					long/*int*/     formatStringFlag,       // dataFmt
	    					String ObjectValue,
	    					String UserValue) {
		// Only the source, object and user values and three numeric codes reach logEventExt. No
		// component, format string, credential, details value or raw data is sent.
		return (logHandle.logEventExt(sourceName,(int)encoding,(int)severity,0,(int)formatStringFlag,null,0,null,0,null,ObjectValue,UserValue,null,0,0,0,0,0,null));

	} 				

   	public boolean LogEventNameValue ( String sourceName,
	    					long/*int*/     encoding,
	    					long/*int*/     severity,
	    					long/*int*/     formatStringFlag,
	    					String ObjectValue,
	    					long/*int*/     value) {
		// value travels in the detailsValue slot, and no user value is sent.
		return (logHandle.logEventExt(sourceName,(int)encoding,(int)severity,0,(int)formatStringFlag,null,0,null,0,null,ObjectValue,null,null,(int)value,0,0,0,0,null));

	} 				

   /**
	* Logs the event to the event log with integer data.  <br>
	* 
	* @param<b>sourceName</b><i>(String)</i> = The name for this event. <br>
	* @param<b>encoding</b><i>(long)</i> = See log event [Values]. <br>
    * @param<b>severity</b><i>(long)</i> = See log event [Values]. <br>
    * @param<b>eventType</b><i>(long)</i> = See log event [Values]. <br>
	* @param<b>value1</b><i>(long)</i> = Data field one. <br>
	* @param<b>value2</b><i>(long)</i> = Data field two. <br>
	* @return result<i>(boolean)</i><br>
	*/
   public boolean LogEventLong (String sourceName, long/*int*/ encoding,long/*int*/ severity,long/*int*/ eventType,long/*int*/ value1,long/*int*/ value2) {
	   // value1 and value2 go in the detailsValue and captureTime slots. No string other than
	   // sourceName is sent.
	   return (logHandle.logEventExt(sourceName,(int)encoding,(int)severity,0,(int)eventType,null,0,null,0,null,null,null,null,(int)value1,(int)value2,0,0,0,null));      
   }
   
   /**
	* Logs the event to the event log with raw data.  <br>
	* 
	* @param<b>sourceName</b><i>(String)</i> = The name for this event. <br>
	* @param<b>encoding</b><i>(long)</i> = See log event [Values]. <br>
    * @param<b>severity</b><i>(long)</i> = See log event [Values]. <br>
    * @param<b>eventType</b><i>(long)</i> = See log event [Values]. <br>
	* @param<b>value1</b><i>(long)</i> = Data field one. <br>
	* @param<b>dataLength</b><i>(long)</i> = Length of the raw data. <br>
	* @param<b>data</b><i>(byte[])</i> = The raw data. <br>
	* @return result<i>(boolean)</i><br>
	*/
   public boolean LogEventRaw (String sourceName, long/*int*/ encoding, long/*int*/ severity, long/*int*/ eventType, long/*int*/ value1, long/*int*/ dataLength, byte [] data) {
       // value1 fills the formatStringFlag slot. dataLength is passed as given alongside data.
       return (logHandle.logEventExt(sourceName,(int)encoding,(int)severity,0,(int)eventType,null,0,null,0,null,null,null,null,0,0,0,(int)value1,(int)dataLength,data));
   }
   
   /**
    * Each monitor call narrows EventID to int, so IDs beyond the int range alias lower ones.
    */
   public boolean LogAddMonitor (long/*int*/ EventID) {
	   return (logHandle.logAddMonitor((int)EventID));
   }
   public boolean LogRemoveMonitor (long/*int*/ EventID) {
	   return (logHandle.logRemoveMonitor((int)EventID));
   }
   public boolean LogRemoveMonitorList ( ) {
	   return (logHandle.logRemoveMonitorList());
   }

   /*
    * Event ID and count of a single monitor.
    */
   public class MonitorList {
	  /**
	   * This is an inner, non-static class, so outside code must create it through an enclosing
	   * instance, as in wrapper.new MonitorList(e, c).
	   */
	  private long EventID;
	  private long Count;

	  public MonitorList(long e,long c){
		  this.EventID = e;
		  this.Count = c;
	  } 
	  public long getEventID() {
		  return (EventID);
	  }
	  public long getCount() {
		  return (Count);
	  }
	  public void setMonitorValues (long e,long c) {
		  EventID = e;
		  Count = c;
	  }
   }

    /*
	 * Fills logmonitorList from the monitor chain; if logmonitorList is null,
	 * stores the monitor count in monitorCount[0] instead.
	 */
   public boolean LogRequestMonitors (long/*int*/[] monitorCount, MonitorList[] logmonitorList) { 
	   // Only the count path can return false; the list path always returns true.
	   boolean returnval = true;
	   Monitor monptr;
	   int i;
	   if (logmonitorList != null) {
		   // Walks the linked Monitor chain and stops at whichever ends first, the chain or the
		   // array. Slots past the chain's end keep their old contents, and monitors past the
		   // array's end are dropped.
		   monptr = logHandle.logRequestMonitors();
		   for (i = 0; (i < logmonitorList.length) && (monptr != null); i++, monptr = monptr.getNext()) {
			   logmonitorList[i] = new MonitorList(monptr.getEventID(),monptr.getCount());
		   }
	   }
	   else
		   try {
			   // Any exception here, including one from a null or empty monitorCount, yields false
			   // instead of propagating.
			   monitorCount[0] = logHandle.logRequestMonitorCount();
		   } catch (Exception e){
			   returnval = false;
		   }
	   return returnval;
   }
}
