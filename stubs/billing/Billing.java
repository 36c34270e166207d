/*
 * Stand-in for the app store's billing service, which is not rebuilt here. Every purchase answers
 * unpaid; only a test's own call to setPaid makes purchases go through.
 */
package billing;

public final class Billing {
    private static boolean paid;

    private Billing() {
    }

    /** Buys one item; true when it was paid for. */
    public static boolean purchase(String item) {
        return paid;
    }

    /** For tests only. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }
}
