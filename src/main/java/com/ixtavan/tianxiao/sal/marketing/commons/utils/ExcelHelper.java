package com.ixtavan.tianxiao.sal.marketing.commons.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Writes rows (column title to value) to an .xls file; the first row's keys are the header.
 */
public final class ExcelHelper {

    private ExcelHelper() {
    }

    /** The file, named filename in the temporary folder; null when there are no rows. */
    public static File exportToExcelLocalFileFromMap(List<Map<String, String>> rows, String filename)
            throws IOException {
        if (rows == null || rows.isEmpty()) {
            return null;
        }
        List<String> titles = new ArrayList<>(rows.get(0).keySet());
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet();
        HSSFRow header = sheet.createRow(0);
        for (int i = 0; i < titles.size(); i++) {
            ExcelUtil.createCell(header, i, titles.get(i));
        }
        for (int r = 0; r < rows.size(); r++) {
            HSSFRow row = sheet.createRow(r + 1);
            for (int i = 0; i < titles.size(); i++) {
                ExcelUtil.createCell(row, i, rows.get(r).get(titles.get(i)));
            }
        }
        File file = new File(System.getProperty("java.io.tmpdir"), filename);
        try (OutputStream out = new FileOutputStream(file)) {
            workbook.write(out);
        }
        return file;
    }
}
