/**
 * Boolean lock: Checklock waits until the lock is free and then takes it; Unlock frees it and
 * wakes all waiters.
 */
class DAIOLock 
{
	private boolean lock;
	
	DAIOLock()	{
		lock = false;
	}
	
	public synchronized void Checklock()	{
		while (lock)
			try { wait(); } catch (InterruptedException e) {}
		lock = true;
	}
	public synchronized void Unlock()	{ lock = false; notifyAll(); }

}
