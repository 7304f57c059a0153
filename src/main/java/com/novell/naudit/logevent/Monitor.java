package com.novell.naudit.logevent;

/**
* One node of a handle's monitor chain: an event value and how many events
* with it were logged since the monitor was added.
*/
public class Monitor
{
	int eventID;
	int count = 0;
	Monitor next;

	Monitor(int eventID, Monitor next)
	{
		this.eventID = eventID;
		this.next = next;
	}

	public int getEventID()
	{
		return eventID;
	}

	public int getCount()
	{
		return count;
	}

	public Monitor getNext()
	{
		return next;
	}
}
