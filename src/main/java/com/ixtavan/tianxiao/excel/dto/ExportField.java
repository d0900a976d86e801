package com.ixtavan.tianxiao.excel.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A column of an exported sheet: header, cell data format (e.g. "@" text, "0" number), width (1/256 of a
 * character) and the POI cell type of its cells (0 numeric, 1 text).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ExportField {
    private String name;
    private String format;
    private int width;
    private int cellType;

    /** A text column. */
    public ExportField(String name, String format, int width) {
        this(name, format, width, 1);
    }
}
