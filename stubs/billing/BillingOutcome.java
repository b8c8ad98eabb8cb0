// Stand-in for Play Billing's result (a billing service, not served): its response code, 0 for OK.
package billing;

public class BillingOutcome {
    public final int responseCode;

    public BillingOutcome(int responseCode) { this.responseCode = responseCode; }
}
