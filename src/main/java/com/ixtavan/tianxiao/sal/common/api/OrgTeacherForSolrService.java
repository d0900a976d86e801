/*
 * Declares how teacher search documents are built and written: build OrgTeacherDocument maps for
 * an org over a date range, then hand the documents to add or update, or remove all of an org's
 * documents.
 */
package com.ixtavan.tianxiao.sal.common.api;

import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.dal.solr.dto.OrgTeacherDocument;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface OrgTeacherForSolrService {

	public Map<Long, OrgTeacherDocument> createOrgTeacherDocuments(Long orgId, Collection<OrgTeacher> orgTeachers, Date beginDate, Date endDate, boolean isSaveOrUpdate);
	
	public void addNewDocument(Collection<OrgTeacherDocument> docs);
	
	public void updateDocument(Collection<OrgTeacherDocument> docs);
	
	public void delByOrgId(Long orgId);

	/**
	 * Overload of the builder that takes teacher user ids instead of OrgTeacher records, with the
	 * same date range and isSaveOrUpdate flag.
	 */
	public Map<Long, OrgTeacherDocument> createOrgTeacherDocuments(Long orgId, List<Long> teacherUserIds, Date beginDate,Date endDate, boolean isSaveOrUpdate);

}
