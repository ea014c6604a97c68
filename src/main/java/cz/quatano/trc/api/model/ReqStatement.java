/*
 * Statement request with an optional waiter id; the no-argument constructor leaves it null.
 */
package cz.quatano.trc.api.model;

public class ReqStatement {
	Long waiterId;
	
	public ReqStatement() {
	}
	
	public ReqStatement(long waiterId) {
		this.waiterId = waiterId;
	}

}
