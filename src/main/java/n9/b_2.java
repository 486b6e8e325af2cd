package n9;

import rx.Subscription;
import rx.exceptions.Exceptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subscription that can contain multiple other Subscriptions and offers remove/add support
 */
public final class b_2 implements Subscription {

    private Set<Subscription> a;
    private volatile boolean b;

    public void a(final Subscription s) {
        if (s.isUnsubscribed()) {
            return;
        }
        if (!b) {
            synchronized (this) {
                if (!b) {
                    if (a == null) {
                        a = new HashSet<Subscription>(4);
                    }
                    a.add(s);
                    return;
                }
            }
        }
        // call after leaving the synchronized block so we're not holding a lock while executing this
        s.unsubscribe();
    }

    public void b(final Subscription s) {
        if (b) {
            return;
        }
        boolean unsubscribe = false;
        synchronized (this) {
            if (b || a == null) {
                return;
            }
            unsubscribe = a.remove(s);
        }
        if (unsubscribe) {
            // if we removed successfully we then need to call unsubscribe on it (outside of the lock)
            s.unsubscribe();
        }
    }

    @Override
    public boolean isUnsubscribed() {
        return b;
    }

    @Override
    public void unsubscribe() {
        if (!b) {
            Set<Subscription> subs;
            synchronized (this) {
                if (b) {
                    return;
                }
                b = true;
                subs = a;
                a = null;
            }
            // we will only get here once
            c(subs);
        }
    }

    private static void c(Collection<Subscription> subscriptions) {
        if (subscriptions == null) {
            return;
        }
        List<Throwable> es = null;
        for (Subscription s : subscriptions) {
            try {
                s.unsubscribe();
            } catch (Throwable e) {
                if (es == null) {
                    es = new ArrayList<Throwable>();
                }
                es.add(e);
            }
        }
        Exceptions.throwIfAny(es);
    }
}
