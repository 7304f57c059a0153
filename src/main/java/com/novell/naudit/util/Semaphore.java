/*
 * Counting semaphore: acquire waits while the count is zero and then takes one; release adds one
 * and wakes a waiter.
 */
package com.novell.naudit.util;

public class Semaphore
{
	int allowed=0;

	public Semaphore(int i)
	{
		allowed=i;
	}

	public synchronized void acquire()
	{
		while(allowed==0)
		{
			try
			{
				wait();
			}
			catch(Exception e)
			{
			}
		}
		allowed--;
	}

	public synchronized void release()
	{
		allowed++;
		notify();
	}
}
