/*
 * Implements an Rx Subscription whose whole state is one AtomicReference. It holds the action to
 * run on unsubscribe, or the shared EMPTY_ACTION marker once unsubscribed. unsubscribe swaps the
 * marker in and calls the previous action, so the action runs at most once.
 */
package n9;

import rx.Subscription;
import rx.functions.Action0;

import java.util.concurrent.atomic.AtomicReference;

public final class BooleanSubscription implements Subscription {

    static final Action0 EMPTY_ACTION = new Action0() {
        @Override
        public void call() {
            // Do nothing. (this is the empty action)
        }
    };

    /**
     * Wraps {@code action}, which is called at most once during unsubscription.
     *
     * @param action to call during unsubscription
     * @return a new subscription
     */
    public static BooleanSubscription create(Action0 action) {
        return new BooleanSubscription(action);
    }

    final AtomicReference<Action0> actionRef;

    private BooleanSubscription(Action0 action) {
        this.actionRef = new AtomicReference<Action0>(action);
    }

    public BooleanSubscription() {
        // Starts with null, so unsubscribe only marks it unsubscribed and calls nothing.
        this.actionRef = new AtomicReference<Action0>();
    }

    /**
     * Returns {@code true} if this action is unsubscribed, {@code false} otherwise.
     *
     * @return {@code true} if this action is unsubscribed, {@code false} otherwise
     */
    @Override
    public boolean isUnsubscribed() {
        return actionRef.get() == EMPTY_ACTION;
    }

    /**
     * Invokes the held action if it hasn't been invoked yet.
     */
    @Override
    public void unsubscribe() {
        // The plain read skips the swap when already unsubscribed; getAndSet then lets only one of
        // several racing callers receive the old action.
        if (actionRef.get() != EMPTY_ACTION) {
            Action0 oldAction = actionRef.getAndSet(EMPTY_ACTION);
            if (oldAction != null && oldAction != EMPTY_ACTION) {
                oldAction.call();
            }
        }
    }

}
