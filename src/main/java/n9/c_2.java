package n9;

import rx.Subscription;

/**
 * Subscription that hands added subscriptions to an inner state and unsubscribes through it.
 */
public final class c_2 implements Subscription {

    final h9.a_2 a;

    public c_2() {
        a = new h9.a_2();
    }

    /**
     * Passes a subscription to the inner state.
     *
     * @param subscription the subscription to add
     * @throws IllegalArgumentException if {@code subscription} is null
     */
    public void a(Subscription subscription) {
        if (subscription == null) {
            throw new IllegalArgumentException("Subscription can not be null");
        }
        a.a(subscription);
    }

    /**
     * Returns {@code true} if the inner state has been unsubscribed.
     *
     * @return {@code true} if the inner state has been unsubscribed
     */
    @Override
    public boolean isUnsubscribed() {
        return a.isUnsubscribed();
    }

    /**
     * Unsubscribes the inner state.
     */
    @Override
    public void unsubscribe() {
        a.unsubscribe();
    }

}
