/*
 * Payment request built from card and amount data; only the last four characters of the card
 * number are kept, as pan.
 */
package cz.quatano.trc.api.model;

public class ReqPayment {

	public ReqPayment(String retrievalToken, double amount,
					  String cardNumber, String serial, long waiterId, String currency, int epinTpc) {
		this.amount = amount;
		// cardNumber must be non-null and at least four characters long, or substring throws; for
		// example, 123456789012 gives the pan 9012.
		int length = cardNumber.length();

		this.pan = cardNumber.substring(length - 4);
		this.serial = serial;
		// -1 means no waiter, and in that case waiterId stays null rather than holding -1.
		if(waiterId != -1) {
			this.waiterId = waiterId;
		}
		this.currency = currency;
		this.retrievalToken = retrievalToken;
		this.epinTPC = String.valueOf(epinTpc);
	}

	private double amount;
	private String pan;
	private String serial;
	private Long waiterId;
	private String currency;
	private String retrievalToken;
	private String epinTPC;

	protected Long transactionId; // if not null, than request is treated as reversal

	public String getPassHash() {
		return null; // default implementation doesn't need login
	}
}
