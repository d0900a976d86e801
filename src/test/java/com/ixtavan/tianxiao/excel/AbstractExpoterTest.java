/*
 * Tests the exporter that turns objects into Excel header and value cells, either from the
 * @ExcelColumn fields of an @ExcelExporterDto class or from comma-separated header and field-name
 * lists that pair by position.
 */
package com.ixtavan.tianxiao.excel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Date;

import lombok.Data;

import org.junit.jupiter.api.Test;

class AbstractExpoterTest {

    @Data
    @ExcelExporterDto
    public static class Row {
        @ExcelColumn("姓名")
        private String name;
        @ExcelColumn(value = "报名时间", excelType = ExcelType.DATE, dataFormat = "yyyy-MM-dd")
        private Date signupTime;
        private String note;
    }

    @Test
    void exportsAnnotatedFieldsAsHeadAndValueCells() {
        AbstractExpoter<Row> exporter = AbstractExpoter.putIfAbs(Row.class);
        assertArrayEquals(new Object[] {"姓名", "报名时间"},
            Arrays.stream(exporter.exportRowName()).map(ExcelCell::getValue).toArray());

        Row row = new Row();
        row.setName("Li Lei");
        row.setSignupTime(new Date(0));
        row.setNote("not exported");
        ExcelCell[] cells = exporter.exportRowValue(row);
        assertEquals(2, cells.length);
        assertEquals("Li Lei", cells[0].getValue());
        // The date cell keeps the Date value, and its style carries the dataFormat from the
        // annotation.
        assertEquals(new Date(0), cells[1].getValue());
        assertEquals("yyyy-MM-dd", cells[1].getStyle().getDataFormat());
    }

    @Test
    void anExporterBuiltFromHeadAndFieldNamesExportsTheValues() {
        Row row = new Row();
        row.setName("Li Lei");
        row.setNote("a note");
        // "姓名" pairs with name and "备注" with note, so note is exported here even without an
        // annotation.
        ExcelCell[] cells = new AbstractExpoter<Row>("姓名,备注", "name,note").exportRowValue(row);
        assertArrayEquals(new Object[] {"Li Lei", "a note"}, Arrays.stream(cells).map(ExcelCell::getValue).toArray());
    }

    @Test
    void headsAndFieldsMustPair() {
        // Two heads against one field throw, as does a class without the exporter annotations.
        assertThrows(IllegalArgumentException.class, () -> new AbstractExpoter<Row>("a,b", "name"));
        assertThrows(IllegalArgumentException.class, () -> AbstractExpoter.putIfAbs(String.class));
    }
}
