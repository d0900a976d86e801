/*
 * Declares the organization report export operations. These build per-day export rows, write Excel
 * workbooks by day or as totals for a date range, and mail weekly or monthly reports. They also
 * produce sheets for sign, group message, ERP and message-record data, plus monitor and
 * organization type data.
 */
package com.ixtavan.tianxiao.biz.marketing.export.service;

import com.ixtavan.tianxiao.sal.marketing.export.dto.ExportDto;

import java.util.Date;
import java.util.List;

public interface ExportOrgInfoService {

    List<ExportDto> getExportDtoByDay(Date beginDate, Date endDate, int type);

    void createExcel(Date begin, Date end);
    
    void createHSSFWorkbookByDay(Date beginDate, Date endDate);
    
    void createHSSFWorkbookTotal(Date beginDate, Date endDate);
    
    void createMailByWeekAndMonth(Date begin, Date end, int type);
    
    void createExcelOrgSignInfo();

    void getMonitorData(Date begin, Date end);
    
    void createExcelOrgGroupMsgInfo();
    
    void createExcelOfErpData();
    
    void createExcelOfMsgRecordData();

	void getOrgTypeInfo(Date beginDate, Date endDate);
}
