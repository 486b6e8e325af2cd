package n9;

import rx.Subscription;
import rx.functions.Action0;

import java.util.concurrent.atomic.AtomicReference;

public final class a_2 implements Subscription {

    static final Action0 b = new Action0() {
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
    public static a_2 a(Action0 action) {
        return new a_2(action);
    }

    final AtomicReference<Action0> a;

    private a_2(Action0 action) {
        this.a = new AtomicReference<Action0>(action);
    }

    public a_2() {
        this.a = new AtomicReference<Action0>();
    }

    /**
     * Returns {@code true} if this action is unsubscribed, {@code false} otherwise.
     *
     * @return {@code true} if this action is unsubscribed, {@code false} otherwise
     */
    @Override
    public boolean isUnsubscribed() {
        return a.get() == b;
    }

    /**
     * Invokes the held action if it hasn't been invoked yet.
     */
    @Override
    public void unsubscribe() {
        if (a.get() != b) {
            Action0 oldAction = a.getAndSet(b);
            if (oldAction != null && oldAction != b) {
                oldAction.call();
            }
        }
    }

}
