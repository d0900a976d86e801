/*
 * Names of the Solr collections for students, student courses, consult users and classrooms, kept
 * in one place.
 */
package com.ixtavan.tianxiao.dal.solr.constant;

public class SolrConstant {
    public static final String CRM_STUDENT_COLLECTION = "crm_students";
    public static final String STUDENT_COURSE_COLLECTION = "student_course";
    public static final String CRM_CONSULT_USER_COLLECTION = "crm_consultor";
    public static final String ERP_CLASS_ROOM_COLLECTION = "erp_classroom";
}
