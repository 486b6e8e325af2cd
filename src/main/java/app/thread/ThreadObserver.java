/*
 * Observer specialised to Thread values, giving the generic Observer a named type for threads.
 */
package app.thread;

import app.common.Observer;

public interface ThreadObserver extends Observer<Thread> {
}
