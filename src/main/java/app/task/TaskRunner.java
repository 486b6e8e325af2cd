/*
 * A one-method contract: run gets the file description and the finished transfer to convert.
 */
package app.task;

import app.download.TransferTask;

/**
 * The converter of a finished download (merging or remuxing its parts), loaded by class name. descr lists the
 * files to work on.
 */
public interface TaskRunner {
    void run(String descr, TransferTask task);
}
