/**
 * Base of the tests that read what the server stand-in got: bounded waits for a condition or a
 * request.
 */
abstract class RequestWaits {
	static StubServer server;

	interface Cond {
		boolean ok();
	}

	static boolean await(Cond c) throws InterruptedException {
		return await(c, 100);
	}

	static boolean await(Cond c, int tries) throws InterruptedException {
		for (int i = 0; i < tries && !c.ok(); i++)
			Thread.sleep(50);
		return c.ok();
	}

	/* a request starting with prefix has come, without waiting */
	static boolean has(String prefix) {
		return asked(prefix, 0, false);
	}

	static boolean asked(String request) throws InterruptedException {
		return asked(request, 0);
	}

	/* waits for this request among those from index from on */
	static boolean asked(final String request, final int from) throws InterruptedException {
		return await(new Cond() { public boolean ok() { return asked(request, from, true); } });
	}

	static boolean asked(String r, int from, boolean exact) {
		synchronized (server.requests) {
			for (int i = from; i < server.requests.size(); i++) {
				String q = (String) server.requests.elementAt(i);
				if (exact ? q.equals(r) : q.startsWith(r))
					return true;
			}
		}
		return false;
	}
}
