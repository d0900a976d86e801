/*
 * Declares a public class with no fields or methods.
 */
package com.ixtavan.tianxiao.biz.erp.service;

public class ErpStudentImportService {

}
