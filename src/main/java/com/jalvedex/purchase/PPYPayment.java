package com.jalvedex.purchase;

/**
 * An item the user pays for in papayas.
 *
 * @see com.jalvedex.social.PPYSocial#addPayment(android.content.Context, PPYPayment)
 */
public class PPYPayment {

	// --------------------------------------------------
	// Delegate
	public interface PaymentDelegate {

		/** Called when the payment is paid. */
		public void onPaymentFinished(PPYPayment payment);

		/** Called when the payment is not paid. */
		public void onPaymentFailed(PPYPayment payment, String error);

	}

	private final String name;
	private final String description;
	private final int papayas;
	private final PaymentDelegate paymentDelegate;

	public PPYPayment(String name, String description, int papayas, PaymentDelegate paymentDelegate) {
		this.name = name;
		this.description = description;
		this.papayas = papayas;
		this.paymentDelegate = paymentDelegate;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getPapayas() {
		return papayas;
	}

	public PaymentDelegate getPaymentDelegate() {
		return paymentDelegate;
	}

}
