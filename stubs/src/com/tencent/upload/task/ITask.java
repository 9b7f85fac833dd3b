/*
 * Stand-in for com.tencent.upload.task.ITask (Tencent cloud upload SDK, not served by any registry).
 * Only the task state enum the app names.
 */
package com.tencent.upload.task;

public interface ITask {

    enum TaskState {
        WAITING, CONNECTING, SENDING, SUCCEED, FAILED, PAUSED, CANCEL
    }
}
