package n9;

import rx.Subscription;
import rx.functions.Action0;

/**
 * Factory methods for subscription instances.
 */
public final class d_2 {

    /**
     * Returns the shared subscription that is always unsubscribed.
     * @return the shared no-op instance
     */
    public static Subscription b() {
        return a;
    }

    /**
     * Constructs a subscription that calls {@code action} during unsubscription.
     *
     * @param action
     *            the action to call during unsubscription
     * @return a new subscription
     */
    public static Subscription a(Action0 action) {
        return n9.a_2.a(action);
    }

    private static final a_2 a = new a_2();

    static final class a_2 implements Subscription {
        @Override
        public boolean isUnsubscribed() {
            return true;
        }

        @Override
        public void unsubscribe() {
        }
    }
}
