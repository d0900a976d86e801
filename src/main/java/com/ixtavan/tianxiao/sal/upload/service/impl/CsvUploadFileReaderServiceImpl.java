package com.ixtavan.tianxiao.sal.upload.service.impl;

import com.ixtavan.tianxiao.sal.upload.service.UploadFileReaderService;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Reads the rows of an uploaded CSV file (UTF-8, comma separated, fields may be quoted with "), each row as
 * an array of its texts. The first row read is the header; the rows after it have as many cells as the
 * header (missing cells ""). Rows with no value are left out.
 */
public class CsvUploadFileReaderServiceImpl implements UploadFileReaderService {

    private final MultipartFile csvFile;
    private final boolean skipFirstLine;
    private List<Object[]> rows;
    private int currentIndex;

    /**
     * @param skipFirstLine true when the file's first line is not the header (e.g. a title line)
     */
    public CsvUploadFileReaderServiceImpl(MultipartFile csvFile, boolean skipFirstLine) {
        Preconditions.checkArgument(csvFile != null && !csvFile.isEmpty(), "csv file is not exist");
        this.csvFile = csvFile;
        this.skipFirstLine = skipFirstLine;
    }

    private synchronized List<Object[]> rows() throws IOException {
        if (rows == null) {
            String text;
            try (InputStream in = csvFile.getInputStream()) {
                text = new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8);
            }
            if (text.startsWith("\uFEFF")) {
                text = text.substring(1);
            }
            List<Object[]> parsed = parse(text);
            if (skipFirstLine && !parsed.isEmpty()) {
                parsed.remove(0);
            }
            List<Object[]> result = new ArrayList<Object[]>();
            for (Object[] row : parsed) {
                if (!isBlank(row)) {
                    result.add(result.isEmpty() ? row : fit(row, result.get(0).length));
                }
            }
            rows = result;
        }
        return rows;
    }

    private static boolean isBlank(Object[] row) {
        for (Object cell : row) {
            if (StringUtils.isNotBlank((String) cell)) {
                return false;
            }
        }
        return true;
    }

    private static Object[] fit(Object[] row, int length) {
        Object[] fitted = Arrays.copyOf(row, length);
        for (int i = row.length; i < length; i++) {
            fitted[i] = "";
        }
        return fitted;
    }

    /** Splits the text into rows and cells; a quoted cell may hold commas, line breaks and "" for a quote. */
    private static List<Object[]> parse(String text) {
        List<Object[]> result = new ArrayList<Object[]>();
        List<Object> row = new ArrayList<Object>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (quoted) {
                if (ch == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    cell.append('"');
                    i++;
                } else if (ch == '"') {
                    quoted = false;
                } else {
                    cell.append(ch);
                }
            } else if (ch == '"') {
                quoted = true;
            } else if (ch == ',') {
                row.add(cell.toString());
                cell.setLength(0);
            } else if (ch == '\n' || ch == '\r') {
                if (ch == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    i++;
                }
                row.add(cell.toString());
                cell.setLength(0);
                result.add(row.toArray());
                row = new ArrayList<Object>();
            } else {
                cell.append(ch);
            }
        }
        if (cell.length() > 0 || !row.isEmpty()) {
            row.add(cell.toString());
            result.add(row.toArray());
        }
        return result;
    }

    @Override
    public int getDataLength() throws IOException {
        return rows().size();
    }

    @Override
    public synchronized Object[] readData() throws IOException {
        List<Object[]> all = rows();
        return currentIndex < all.size() ? all.get(currentIndex++) : null;
    }

    @Override
    public List<Object[]> readDatas() throws IOException {
        return new ArrayList<Object[]>(rows());
    }

    @Override
    public void close() {
        rows = null;
    }
}
