package n9;

import rx.Subscription;

/**
 * Subscription that hands added subscriptions to an inner state and unsubscribes through it.
 */
public final class c_2 implements Subscription {

    final h9.a_2 state;

    public c_2() {
        state = new h9.a_2();
    }

    /**
     * Passes a subscription to the inner state.
     *
     * @param subscription the subscription to add
     * @throws IllegalArgumentException if {@code subscription} is null
     */
    public void set(Subscription subscription) {
        if (subscription == null) {
            throw new IllegalArgumentException("Subscription can not be null");
        }
        state.a(subscription);
    }

    /**
     * Returns {@code true} if the inner state has been unsubscribed.
     *
     * @return {@code true} if the inner state has been unsubscribed
     */
    @Override
    public boolean isUnsubscribed() {
        return state.isUnsubscribed();
    }

    /**
     * Unsubscribes the inner state.
     */
    @Override
    public void unsubscribe() {
        state.unsubscribe();
    }

}
