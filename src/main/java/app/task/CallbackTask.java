package app.task;

import app.ads.AcknowledgeListener;

/**
 * Runs on whatever thread posts it. The cast throws if host.listener is null or not an
 * AcknowledgeListener.
 */
public final class CallbackTask implements Runnable {

	public final Host host;

	public final int position;
	public final String name;

	public CallbackTask(Host host, int position, String name) {
		this.host = host;
		this.position = position;
		this.name = name;
	}

	@Override
	public final void run() {
		// Built from position and name on every run, whether or not the listener check passes.
		Result result = new Result();
		result.code = position;
		result.message = name;
		// only checks that the listener is set; the result is not passed on
		((AcknowledgeListener) host.listener).getClass();
	}

}
