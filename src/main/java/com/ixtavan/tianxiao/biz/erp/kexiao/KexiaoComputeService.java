/*
 * Contract for computing kexiao for one organization from a collection of change-log entries.
 */
package com.ixtavan.tianxiao.biz.erp.kexiao;

import com.ixtavan.tianxiao.dal.org.po.KexiaoChangeLog;

import java.util.Collection;

public interface KexiaoComputeService {

    void computeKexiao(Long orgId, Collection<KexiaoChangeLog> logs);
}
