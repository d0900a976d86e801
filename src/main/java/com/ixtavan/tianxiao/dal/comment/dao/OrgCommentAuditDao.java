/*
 * Declares data access for per-org comment audit rows on top of CommonDao: single and multi org id
 * lookups whose props name the properties to load, an in-area rank, a batch update keyed by org id
 * and an update-time setter.
 */
package com.ixtavan.tianxiao.dal.comment.dao;

import com.ixtavan.tianxiao.dal.comment.po.OrgCommentAudit;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface OrgCommentAuditDao extends CommonDao<OrgCommentAudit> {
    public OrgCommentAudit getCommentAuditByOrgId(Long orgId, String... props);
    public int getRank(Long orgId, Boolean isSystem);
    public List<OrgCommentAudit> getCommentAuditByOrgIds(Collection<Long> orgIds, String... props);
    public Map<Long, OrgCommentAudit> getCommentAuditMapByOrgIds(Collection<Long> orgIds, String... props);
    public void updateAllByOrgId(Collection<OrgCommentAudit> audits);
    public void updateAuditTime(Collection<Long> orgIds, Date updateTime);
}
