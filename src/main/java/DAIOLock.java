/**
 * Monitor for sharing the static manager in DataIOApplet.init.
 */
class DAIOLock 
{
	private boolean lock;
	
	DAIOLock()	{
		lock = false;
	}
	
	public synchronized void Checklock()	{	lock = true; }
	public synchronized void Unlock()	{ lock = false; }

}
