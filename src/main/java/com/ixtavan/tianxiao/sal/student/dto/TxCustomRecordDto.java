package com.ixtavan.tianxiao.sal.student.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A follow-up record filled from a template: the template and, per key, the value written.
 */
@Data
public class TxCustomRecordDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long templateId;
    private String templateName;
    private List<Item> items = new ArrayList<>();

    /** One key of the template and its value (null when not filled). */
    @Data
    public static class Item implements Serializable {

        private static final long serialVersionUID = 1L;

        private Long keyId;
        private String keyName;
        private String value;
    }
}
