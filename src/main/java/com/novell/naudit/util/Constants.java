/*
 * Gathers the values that the log engine protocol, event flags, size limits, severities, error
 * codes and MIME type codes share, as static final fields that implementing classes see
 * unqualified. Every field except FILE_PATH_SEPARATOR is a constant expression, which Java inlines
 * into compiled callers, so a changed value only takes effect once the code using it is
 * recompiled. Values from different groups overlap: 1 is LE_NO_BLOCKING, LE_SYNCHRONOUS,
 * LE_CMD_OK, LE_EMERGENCY, LE_ERR_STRING_TOO_LONG and MIME_TEXT_PLAIN, so a bare number means
 * something only once its group is known.
 */
package com.novell.naudit.util;

/**
 * Sets a number of global public NSure Audit product-wide constants.
 */
public interface Constants
{
	/**
	 * Read from the running JVM's file.separator property when the interface is initialized, so
	 * unlike the other fields it is not inlined and can differ from platform to platform.
	 */
	public static final String  FILE_PATH_SEPARATOR = System.getProperty("file.separator");

	  public static final int    MAX_WELCOME_SIZE = 65536;
	  public static final int    MAX_HOST_SIZE = 256;
	  public static final int    LOG_EVENT_SIZE = 4120;
	  public static final int    MONITOR_SLEEP_TIME = 5;
	  /**
	   * The log engine and log cache use two different port numbers, 289 and 288, so the two
	   * services can listen side by side on one host.
	   */
	  public static final int    LOGENGINE_PORT = 289;
	  public static final int    LOGCACHE_PORT = 288;

	  //----------------------------------------------------------------------------
	  // LogEngine Protocol Version

	  public static final int    LE_PROTOCOL_VERSION = 1;
	  /**
	   * The cache protocol carries its own 32-bit version, separate from LE_PROTOCOL_VERSION (1),
	   * so either can change without touching the other.
	   */
	  public static final int    LE_CACHE_PROTOCOL_VERSION = 0x0100474C;
	  
	  //----------------------------------------------------------------------------
	  // LogEngine and LogCache Constants
	  
	  public static final int    MAX_LOGEVENT_COMPONENT_SIZE    = 255;
	  
	  // Flags LE_LOG_EVENT

	  public static final int    LE_NO_BLOCKING = 0x00000001;
	  /**
	   * Each LE_LOG_EVENT flag, from LE_NO_BLOCKING above to LE_DONT_TRUNCATE, is a distinct
	   * single bit between 0x01 and 0x40, so flags combine with | and are tested with &; for
	   * example LE_NO_BLOCKING | LE_DONT_TRUNCATE is 0x41.
	   */
	  public static final int    LE_NO_CACHING = 0x00000002;
	  public static final int    LE_FILE_CREDENTIALS = 0x00000004;
	  public static final int    LE_PASSWORD_CREDENTIALS = 0x00000008;
	  public static final int    LE_ASN1_CREDENTIALS = 0x00000010;
	  public static final int    LE_SIGNED_CHAIN = 0x00000020;
	  public static final int    LE_DONT_TRUNCATE = 0x00000040;
	  
	  
	  // Flags LE_SET_EVENT_LOGGING
	  
	  public static final int    LE_SYNCHRONOUS = 0x00000001;
	  /**
	   * LE_SET_EVENT_LOGGING flags reuse the low bits: LE_SYNCHRONOUS equals LE_NO_BLOCKING (0x01)
	   * and LE_CONSOLE equals LE_NO_CACHING (0x02), so a word from one set cannot be read with the
	   * other set's names.
	   */
	  public static final int    LE_CONSOLE = 0x00000002;
	  
	  // Timers
	  
	  public static final int    INITIAL_TIMEOUT = 180000;

	  
	  // Commands
	  
	  public static final byte   LE_CMD_EVENT = 0x45;
	  /**
	   * Command codes are distinct bytes, all between 0x41 and 0x58 and so below 0x80; widening
	   * one to int keeps it positive, and a new code has to avoid every value already taken.
	   */
	  public static final byte   LE_CMD_EVENT_EXT = 0x56;
	  public static final byte   LE_CMD_TERMINATE = 0x51;
	  public static final byte   LE_CMD_STARTTLS = 0x54;
	  public static final byte   LE_CMD_PERFORM_AUTH = 0x41;   // Authenticating client credentials
	  public static final byte   LE_CMD_STOPTLS = 0x4E;
	  public static final byte   LE_CMD_ADD_MONITOR = 0x44;
	  public static final byte   LE_CMD_REMOVE_MONITOR = 0x58;
	  public static final byte   LE_CMD_RESET_MONITOR = 0x53;
	  public static final byte   LE_CMD_GET_MONITORS = 0x4D;
	  public static final byte   LE_CMD_WAIT_OK = 0x57;
	  public static final byte   LE_CMD_GET_CONFIG = 0x43;
	  public static final byte   LE_CMD_GET_SCHEMA = 0x47;

	  
	  // Log Event Flags
	  //
	  public static final int    LE_FLAG_HAVE_TEXT1 = 0x00000001;           // true if text1 present
	  /**
	   * Per-event flags are single bits from 0x01 to 0x400, and LE_FLAG_FILTER_DEBUG further down
	   * takes the top bit 0x80000000, which as an int is negative (Integer.MIN_VALUE), so test it
	   * with (flags & LE_FLAG_FILTER_DEBUG) != 0, never with > 0.
	   */
	  public static final int    LE_FLAG_HAVE_TEXT2 = 0x00000002;           // true if text2 present
	  public static final int    LE_FLAG_HAVE_SIGNATURE = 0x00000004;       // true if signature present
	  public static final int    LE_FLAG_HAVE_DATA = 0x00000010;            // true if data present
	  public static final int    LE_FLAG_SYNCHRONOUS = 0x00000020;          // true if synchronous processing required
	  public static final int  	 LE_FLAG_BIG_DATA = 0x00000040;				// true if data buffer length 32bit number
	 
	  public static final int  	 LE_FLAG_HAVE_ORIGINATOR = 0x00000080;		//true if have originator present
	  public static final int    LE_FLAG_HAVE_TARGET = 0x00000100;			//true if have target present
	  public static final int	 LE_FLAG_HAVE_SUB_TARGET = 0x00000200;		//true if have sub-target present
	  public static final int    LE_FLAG_HAVE_TEXT3 = 0x00000400;           // true if text3 present
	  
	  // Log Event size limits
	  
	  public static final int    MAX_LOGEVENT_TEXT_SIZE = 255;
	  /**
	   * The data limit is 3072 (3 * 1024), the signature limit is 184, and the text limit above
	   * equals MAX_LOGEVENT_COMPONENT_SIZE at 255; each limit is checked on its own.
	   */
	  public static final int    MAX_LOGEVENT_DATA_SIZE = 3072;
	  public static final int    MAX_LOGEVENT_SIGNATURE_SIZE = 184;


	  // Commands

	  public static final int    LE_CMD_OK = 1;
	  /**
	   * These int replies, 1, 2, 4, 64 and 128, are each a single bit and share no value with the
	   * byte command codes above; LE_CMD_FILTER_DEBUG (128) is a different value from
	   * LE_FLAG_FILTER_DEBUG (0x80000000).
	   */
	  public static final int    LE_CMD_ERR = 2;
	  public static final int    LE_CMD_TLS_OK = 4;
	  public static final int    LE_CMD_SIGNED_EVENTS = 64;
	  public static final int    LE_CMD_FILTER_DEBUG = 128;

	  // LogEngine Event Log Severities

	  public static final int    LE_EMERGENCY = 1;                        // System is unusable
	  /**
	   * Severities run from 1 to 8, with smaller numbers more severe, so "at least as severe as X"
	   * means value <= X: against LE_WARNING (5), LE_ERROR (4) qualifies and LE_NOTICE (6) does
	   * not.
	   */
	  public static final int    LE_ALERT = 2;                            // Action must be taken immediately
	  public static final int    LE_CRITICAL = 3;                         // Critical conditions
	  public static final int    LE_ERROR = 4;                            // Error
	  public static final int    LE_WARNING = 5;                          // Warning
	  public static final int    LE_NOTICE = 6;                           // Normal but significant condition
	  public static final int    LE_INFO = 7;                             // Informational
	  public static final int    LE_DEBUG = 8;                            // Debug-level message

	  // LogEngine Library and Client Constants

	  public final static int    LE_ERR_STRING_TOO_LONG = 1;
	  /**
	   * Error codes run from 1 to 20 with no gaps and no repeats, so the next free code is 21.
	   */
	  public final static int    LE_ERR_DATA_TOO_LARGE = 2;
	  public final static int    LE_ERR_COMPONENT_TOO_LONG = 3;
	  public final static int    LE_ERR_WRONG_SERVER_VERSION = 4;
	  public final static int    LE_ERR_BAD_SERVER_CREDENTIALS = 5;
	  public final static int    LE_ERR_COMMUNICATION_ERROR = 6;
	  public final static int    LE_ERR_BUFFER_TOO_SMALL = 7;
	  public final static int    LE_ERR_NOT_ENOUGH_MEMORY = 8;
	  public final static int    LE_ERR_LOGSERVER_OFFLINE = 9;
	  public final static int    LE_ERR_BAD_INSTANCE = 10;
	  public final static int    LE_ERR_NOT_LOGGED_COMM_ERR = 11;
	  public final static int    LE_ERR_NOT_LOGGED_REMOTE_ERR = 12;
	  public final static int    LE_ERR_LOGGED_TO_CACHE = 13;

	  /**
	   * From 14 on, the codes cover loading and checking the certificate and private key and
	   * switching to TLS or SSL.
	   */
	  public final static int    LE_ERR_CANNOT_LOAD_CERTIFICATE = 14;
	  public final static int    LE_ERR_CANNOT_LOAD_PRIVATEKEY = 15;
	  public final static int    LE_ERR_INVALID_CERTIFICATE = 16;
	  public final static int    LE_ERR_INVALID_PRIVATEKEY = 17;
	  public final static int    LE_ERR_FAILED_TLS_SWITCH = 18;
	  public final static int    LE_ERR_FAILED_SSL_INIT = 19;
	  public final static int    LE_ERR_FAILED_SSL_HANDSHAKE = 20;
  
  // MIME types
	  
	  public static final int MIME_UNKNOWN = 0;
	  
	  /**
	   * MIME codes start with a few common types at 1 to 4 and then use blocks of a hundred: 100s
	   * text, 200s message, 300s application, 400s image, 500s audio, 600s video. The family
	   * cannot be read from value / 100 alone: MIME_AUDIO_MPEG 501 / 100 gives 5, but
	   * MIME_TEXT_HTML (2) and MIME_APPLICATION_OCTET_STREAM (4) both give 0, as MIME_UNKNOWN
	   * does.
	   */
	  public static final int MIME_TEXT_PLAIN = 1;
	  public static final int MIME_TEXT_HTML = 2;
	  public static final int MIME_TEXT_XML = 3;
	  public static final int MIME_APPLICATION_OCTET_STREAM = 4;
	  
	  public static final int MIME_TEXT_RICHTEXT = 100;
	  public static final int MIME_TEXT_ENRICHED = 101;
	  public static final int MIME_TEXT_TAB_SEPARATED_VALUES = 102;
	  public static final int MIME_TEXT_SGML  = 103;
	  public static final int MIME_TEXT_XML_EXTERNAL_PARSED_ENTITY = 104;
	  public static final int MIME_TEXT_RTF = 105;
	  public static final int MIME_TEXT_T140 = 106;
	  public static final int MIME_TEXT_DIRECTORY = 107;
	  public static final int MIME_TEXT_CALENDAR = 108;

	  
	  public static final int MIME_MESSAGE_RFC822 = 200;
	  public static final int MIME_MESSAGE_PARTIAL = 201;
	  public static final int MIME_MESSAGE_EXTERNAL_BODY = 202;
	  public static final int MIME_MESSAGE_NEWS = 203;
	  public static final int MIME_MESSAGE_HTTP = 204;
	  public static final int MIME_MESSAGE_DELIVERY_STATUS = 205;
	  public static final int MIME_MESSAGE_DISPOSITION_NOTIFICATION = 206;
	  public static final int MIME_MESSAGE_S_HTTP = 207;
	  
	  public static final int MIME_APPLICATION_POSTSCRIPT = 300;
	  public static final int MIME_APPLICATION_MSWORD = 301;
	  public static final int MIME_APPLICATION_PDF    = 302;
	  public static final int MIME_APPLICATION_ZIP    = 303;
	  public static final int MIME_APPLICATION_SGML   = 304;
	  public static final int MIME_APPLICATION_PGP_KEYS = 305;

	  
	  public static final int MIME_IMAGE_JPEG = 400;
	  public static final int MIME_IMAGE_GIF  = 401;
	  public static final int MIME_IMAGE_TIFF = 402;
	  public static final int MIME_IMAGE_G3FAX = 403;
	  public static final int MIME_IMAGE_CGM  = 404;
	  public static final int MIME_IMAGE_PNG  = 405;

	  
	  public static final int MIME_AUDIO_BASIC   = 500;
	  public static final int MIME_AUDIO_MPEG    = 501;
	  public static final int MIME_AUDIO_32KADPCM = 502;
	  public static final int MIME_AUDIO_L16      = 503;
	  public static final int MIME_AUDIO_TONE     = 504;
	  public static final int MIME_AUDIO_PARITYFEC = 505;
	  public static final int MIME_AUDIO_MP4A_LATM = 506;
	  public static final int MIME_AUDIO_G_722_1   = 507;
	  public static final int MIME_AUDIO_MPA_ROBUST = 508;
	  public static final int MIME_AUDIO_L20 = 509;
	  public static final int MIME_AUDIO_L24 = 510;

	  
	  public static final int MIME_VIDEO_MPEG = 600;
	  public static final int MIME_VIDEO_QUICKTIME = 601;
	  public static final int MIME_VIDEO_POINTER   = 602;
	  public static final int MIME_VIDEO_PARITYFEC = 603;



	  /**
	   * Sits at 30000, far above the hundred blocks, so a block can grow within its hundred slots
	   * without reaching it.
	   */
	  public static final int MIME_APPLICATION_X_NETADDRESS = 30000;
	  
	  public final static int    LE_MAGIC = 654645623;
	  /**
	   * 86400 seconds is 24 hours and 60 seconds is one minute; INITIAL_TIMEOUT carries no unit
	   * here, so check where it is used before comparing it with these two.
	   */
	  public final static int    CONNECTION_TIMEOUT = 86400;         // Seconds
	  public final static int    UNAUTHORIZED_TIMEOUT = 60;          // Seconds

	  // For filter debug flag add
	  
	  public static final int    LE_FLAG_FILTER_DEBUG = 0x80000000;
	  
	  // Socket affinity of a command
	  public final static int SOCKET_PRIMARY = 0;
	  /**
	   * SOCKET_PRIMARY (0) and SOCKET_CACHE (1) are the only two values, marking which of two
	   * sockets a command belongs to.
	   */
	  public final static int SOCKET_CACHE = 1;
}
