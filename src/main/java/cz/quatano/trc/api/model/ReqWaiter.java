/*
 * Request naming a waiter, with a pass hash kept by ReqPassHash; ReqWaiterEdit extends it.
 */
package cz.quatano.trc.api.model;

public class ReqWaiter extends ReqPassHash {

	public ReqWaiter(String name, String passHash) {
		super(passHash);
		this.name = name;
	}

	private String name;
}
