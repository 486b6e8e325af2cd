package n9;

import a9.k_2;

import java.util.concurrent.atomic.AtomicReference;

public final class a_2 implements k_2 {

    static final e9.a_2 b = new e9.a_2() {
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
    public static a_2 a(e9.a_2 action) {
        return new a_2(action);
    }

    final AtomicReference<e9.a_2> a;

    private a_2(e9.a_2 action) {
        this.a = new AtomicReference<e9.a_2>(action);
    }

    public a_2() {
        this.a = new AtomicReference<e9.a_2>();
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
            e9.a_2 oldAction = a.getAndSet(b);
            if (oldAction != null && oldAction != b) {
                oldAction.call();
            }
        }
    }

}
