package n9;

import a9.k_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subscription that can contain multiple other Subscriptions and offers remove/add support
 */
public final class b_2 implements k_2 {

    private Set<k_2> a;
    private volatile boolean b;

    public void a(final k_2 s) {
        if (s.isUnsubscribed()) {
            return;
        }
        if (!b) {
            synchronized (this) {
                if (!b) {
                    if (a == null) {
                        a = new HashSet<k_2>(4);
                    }
                    a.add(s);
                    return;
                }
            }
        }
        // call after leaving the synchronized block so we're not holding a lock while executing this
        s.unsubscribe();
    }

    public void b(final k_2 s) {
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
            Set<k_2> subs;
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

    private static void c(Collection<k_2> subscriptions) {
        if (subscriptions == null) {
            return;
        }
        List<Throwable> es = null;
        for (k_2 s : subscriptions) {
            try {
                s.unsubscribe();
            } catch (Throwable e) {
                if (es == null) {
                    es = new ArrayList<Throwable>();
                }
                es.add(e);
            }
        }
        d9.b_2.d(es);
    }
}
