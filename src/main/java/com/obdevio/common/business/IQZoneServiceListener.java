package com.obdevio.common.business;

import com.obdevio.common.business.task.ObdevioTask;

/**
 * A service that sends tasks through QZoneBusinessLooper: it is called on the looper's thread when
 * a task's answer has come, or when the task failed.
 */
public interface IQZoneServiceListener {
    /**
     * This is called on failure too, so check task.succeeded() before reading the answer.
     */
    void onTaskResponse(ObdevioTask task);
}
