/*
 * Reads an uploaded spreadsheet one row at a time for the import task. The constructor opens the
 * workbook and its second sheet (index 1), and each readData call walks forward from row 1,
 * skipping rows that have no cells or only blank values. The first row it returns sets the column
 * width for every later row. The cursor state (currentIndex, count, isComplete) lives in the
 * instance, so one reader serves one pass; the workbook is closed once reading completes or fails,
 * or on close().
 */
package com.ixtavan.tianxiao.sal.upload.service.impl;

import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.excel.ExcelExporterUtils;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.upload.service.UploadFileReaderService;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

public class ExcelUploadFileReaderServiceImpl implements UploadFileReaderService {

    private static final Logger log = LoggerFactory.getLogger(ExcelUploadFileReaderServiceImpl.class);

    private MultipartFile excelFile;
    /**
     * Row 0 is never read by readData; scanning starts at row 1.
     */
    private int currentIndex = 1;
    private Sheet sheet;
    private Workbook wb;

    /**
     * Set once the cursor reaches the end or a read fails; it stops initReader from reopening the
     * file and makes readData close the workbook.
     */
    private boolean isComplete;

    /**
     * Starts as the sheet's row count (last row index plus one) and drops by one for each
     * blank-valued row that is skipped.
     */
    private int count;
    /**
     * Width taken from the first non-empty row, e.g. a header whose last cell is at index 4 gives
     * 5; every array returned has this length.
     */
    private int headerCount;

    public ExcelUploadFileReaderServiceImpl(MultipartFile excelFile) {
        Preconditions.checkArgument(excelFile != null && !excelFile.isEmpty(), "excel file is not exist");
        this.excelFile = excelFile;
        initReader();
    }

    @SuppressWarnings("resource")
    private synchronized void initReader() {
        if (sheet == null && !isComplete) {
            log.info("init to reader excel:{}", excelFile.getOriginalFilename());
            InputStream in = null;
            try {
                in = excelFile.getInputStream();
                // The pushback buffer lets WorkbookFactory peek at the leading bytes to detect the
                // workbook format.
                wb = WorkbookFactory.create(new PushbackInputStream(in, 8));
                sheet = wb.getSheetAt(1);
                count = sheet.getLastRowNum() + 1;
                log.info("init read excel:{} complete", excelFile);
            } catch (IllegalArgumentException e) {
                IOUtils.closeQuietly(wb);
                IOUtils.closeQuietly(in);
                log.warn("read excel catch exception:{}", e);
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "excel版本不匹配");
            } catch (Exception e) {
                IOUtils.closeQuietly(wb);
                IOUtils.closeQuietly(in);
                log.error("read excel catch exception:", e);
                throw new RuntimeException("read excel exception - ", e);
            }
        }
    }

    @Override
    public int getDataLength() throws IOException {
        // Re-initialises only when nothing has been counted and reading has not finished.
        if (count == 0 && !isComplete) {
            initReader();
            count = sheet.getLastRowNum() + 1;
        }
        return count;
    }

    @Override
    public synchronized Object[] readData() throws IOException {
        Object[] rowObj = null;
        try {
            initReader();
            // Empty and blank rows are skipped by this loop, not by a call per row that a long
            // run of them would overflow the stack with.
            while (true) {
                Row row = sheet.getRow(currentIndex);
                // A row with no cells reports first cell number -1; such rows are skipped until
                // the index passes the last row, when null signals the end of data.
                if (row == null || row.getFirstCellNum() < 0) {
                    if (currentIndex <= sheet.getLastRowNum()) {
                        currentIndex++;
                        continue;
                    } else {
                        return null;
                    }
                }
                if (headerCount == 0) {
                    headerCount = row.getLastCellNum();
                }
                rowObj = new Object[headerCount];
                boolean hasValueRow = false;
                // Cells before the row's first cell stay null, and cells beyond the header width
                // are ignored.
                for (int c = row.getFirstCellNum(); c < headerCount; c++) {
                    Cell cell = row.getCell(c);
                    rowObj[c] = ExcelExporterUtils.getValueFromCell(cell);
                    if (!hasValueRow && StringUtils.isNoneBlank(rowObj[c].toString().trim())) {
                        hasValueRow = true;
                    }
                }
                currentIndex++;
                // Reaching the last row number marks the reader complete, so the finally block
                // closes the workbook after this call.
                if (currentIndex >= sheet.getLastRowNum()) {
                    isComplete = true;
                }
                if (hasValueRow) {
                    return rowObj;
                } else {
                    // A row whose cells are all blank is dropped from the count and the loop moves
                    // on to the next row.
                    count--;
                }
            }
        } catch (Exception e) {
            log.error("read data get error:", e);
            // Marking the reader complete on failure makes the finally block close the workbook
            // before the exception is rethrown.
            isComplete = true;
            throw e;
        } finally {
            if (isComplete) {
                IOUtils.closeQuietly(wb);
            }
        }
    }

    @Override
    public List<Object[]> readDatas() throws IOException {
        // Reads every row in one pass through ExcelExporterUtils, without using the row cursor,
        // and resets count to the number of rows returned.
        List<Object[]> datas = ExcelExporterUtils.read(excelFile.getInputStream(), 0);
        count = datas.size();
        return datas;
    }

    @Override
    public void close() {
        IOUtils.closeQuietly(wb);
    }

}
