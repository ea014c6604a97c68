/*
 * Waiter request that also holds a waiter id, in a transient field that getWaiterId reads.
 */
package cz.quatano.trc.api.model;

public class ReqWaiterEdit extends ReqWaiter {

	public ReqWaiterEdit(String name, String passHash, long waiterId) {
		super(name, passHash);
		this.waiterId = waiterId;
	}

	private transient long waiterId;

	public long getWaiterId() {
		return waiterId;
	}
}
