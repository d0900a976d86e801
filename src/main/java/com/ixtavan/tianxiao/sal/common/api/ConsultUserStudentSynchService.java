/*
 * Declares the operations for queuing deduplicated customer-sync tasks by mobile number, for
 * stopping the workers that run them, and for restarting those workers.
 */
package com.ixtavan.tianxiao.sal.common.api;

import com.ixtavan.tianxiao.sal.common.api.abstracts.AbstractTaskData;
import com.ixtavan.tianxiao.sal.common.enums.CustomType;

public interface ConsultUserStudentSynchService {

    public final static String SYNC_MOBILE_SAME = "SYNC_MOBILE_SAME";
    public final static String SYNC_MULIT_CONSULTER = "SYNC_MULIT_CONSULTER";

    void stopSyncTasks();

    void syncConsultAndStudentDataProplem(Long customerId, String mobile, CustomType customType, AbstractTaskData abstractTaskData);

    void resStart();
}
