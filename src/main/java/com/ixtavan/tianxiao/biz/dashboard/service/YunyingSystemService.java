package com.ixtavan.tianxiao.biz.dashboard.service;

/**
 * Operations jobs: the daily operations mail and the daily app-open counts from Galaxy analytics.
 */
public interface YunyingSystemService {

    /** Builds the per-org operations data, writes it to an .xls and mails it (erp.properties yyemail.*). */
    void excelEmail();

    /** Stores the count of campuses that opened the app on the day (yyyyMMdd; yesterday when blank). */
    void syncOpenAppCount(String dateStr);
}
