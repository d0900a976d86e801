/*
 * Declares a single no-argument, no-result sync operation for implementers to provide.
 */
package com.ixtavan.tianxiao.sal.common.syncTask;

public interface SignupCourseClassIdSyncTaskService {
    void sync();
}
