/*
 * An example of the client library: an application's part, against jlcache on its port.
 * Run from the project's root: java -cp target/jlcache.jar examples/LogEventExample.java stubs/credentials
 * The argument is the directory of the application's cert.pem and key.pem.
 */

import com.novell.naudit.LogEvent;

public class LogEventExample
{
	static final long EVENT_ID = 1000;

	public static void main(String[] args)
	{
		LogEvent le = new LogEvent();
		long status = le.LogOpen("LogEventExample", args[0], 0);
		System.out.println("LogOpen: " + status);
		if (status != 0)
			return;

		report(le, "LogAddMonitor", le.LogAddMonitor(EVENT_ID));
		report(le, "LogEventText", le.LogEventText("example text", 1, LogEvent.LE_INFO, 0, "object", "user"));
		report(le, "LogEventNameValue", le.LogEventNameValue("example name value", 1, LogEvent.LE_INFO, 0, "counter", 42));
		report(le, "LogEventLong", le.LogEventLong("example long", 1, LogEvent.LE_INFO, 0, 7, 8));
		report(le, "LogEventRaw", le.LogEventRaw("example raw", 1, LogEvent.LE_INFO, 0, 0, 4, new byte[] { 1, 2, 3, 4 }));
		report(le, "LogEventDirect", le.LogEventDirect("example direct", EVENT_ID, 0, LogEvent.LE_NOTICE, 1, "object", "user", 0, 0, 0, 0, null));
		report(le, "LogEventExt", le.LogEventExt("example ext", EVENT_ID, 1, LogEvent.LE_WARNING, 0, "component", 9, "component data", 6,
			"format", "object", "user", "credential", 0, 0, 0, 0, 2, new byte[] { 5, 6 }));

		long[] count = new long[1];
		report(le, "LogRequestMonitors (count)", le.LogRequestMonitors(count, null));
		System.out.println("  " + count[0] + " monitor(s)");
		LogEvent.MonitorList[] list = new LogEvent.MonitorList[(int)count[0]];
		report(le, "LogRequestMonitors (list)", le.LogRequestMonitors(null, list));
		for (LogEvent.MonitorList monitor : list)
			System.out.println("  event ID " + monitor.getEventID() + ": " + monitor.getCount() + " event(s) logged");

		le.LogClose();
		System.out.println("LogClose");
	}

	static void report(LogEvent le, String call, boolean result)
	{
		System.out.println(call + ": " + result + (result ? "" : ", LogGetError " + le.LogGetError()));
	}
}
