package com.novell.naudit.lcache;

/**
 * A pipe connection object.
 */
public class Connection {

    // log list entry to which this pipe is attached
    LogList logListEntry = null;

}
