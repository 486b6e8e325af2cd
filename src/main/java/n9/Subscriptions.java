package n9;

import rx.Subscription;
import rx.functions.Action0;

/**
 * Factory methods for subscription instances.
 */
public final class Subscriptions {

    /**
     * Returns the shared subscription that is always unsubscribed.
     * @return the shared no-op instance
     */
    public static Subscription unsubscribed() {
        return UNSUBSCRIBED;
    }

    /**
     * Constructs a subscription that calls {@code action} during unsubscription.
     *
     * @param action
     *            the action to call during unsubscription
     * @return a new subscription
     */
    public static Subscription create(Action0 action) {
        return BooleanSubscription.create(action);
    }

    private static final Unsubscribed UNSUBSCRIBED = new Unsubscribed();

    static final class Unsubscribed implements Subscription {
        @Override
        public boolean isUnsubscribed() {
            return true;
        }

        @Override
        public void unsubscribe() {
        }
    }
}
