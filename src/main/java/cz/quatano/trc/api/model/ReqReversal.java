/*
 * Payment request sent as a reversal: it sets transactionId and carries a pass hash in a transient
 * field, overriding getPassHash.
 */
package cz.quatano.trc.api.model;

public class ReqReversal extends ReqPayment {

	private transient String passHash;

	public ReqReversal(String retrievalToken,
			double amount, String cardNumber, String serial, long waiterId,
			String currency, long transactionId, String passHash) {
		// The epinTpc argument is fixed to 0, so epinTPC is sent as "0".
		super(retrievalToken, amount, cardNumber, serial, waiterId, currency, 0);
		this.transactionId = transactionId;
		this.passHash = passHash;
	}
	
	public String getPassHash() {
		return passHash;
	}
}
