package com.ixtavan.tianxiao.sal.student.enums;

import com.ixtavan.tianxiao.dal.roster.po.CustomFieldValue;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The types of a custom field (tx_custom_field.type). A value is stored as JSON: text {content},
 * single choice {id, value}, multiple choice {options:[{id, value}]}, date {content: epoch millis},
 * integer and float {content}, position {address, latitude, longitude}.
 */
public enum CustomFieldType {
    TEXT(1), SINGLE_CHOICE(2), MULTI_CHOICE(3), DAY_DATE(4), INTEGER(5), FLOAT(6), POSITION(7);

    private final int type;

    CustomFieldType(int type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

    /** The type of the code, or null. */
    public static CustomFieldType getCustomFieldType(Integer type) {
        if (type != null) {
            for (CustomFieldType t : values()) {
                if (t.type == type) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The codes of the types that have options. */
    public static List<Integer> getChoiceType() {
        return new ArrayList<>(Arrays.asList(SINGLE_CHOICE.type, MULTI_CHOICE.type));
    }

    /**
     * Sets the value's searchValue: the text shown for its stored JSON (choices by their labels, joined
     * with commas; a date as yyyy-MM-dd), null for an empty value.
     */
    @SuppressWarnings("unchecked")
    public static void buildSearchValue(CustomFieldValue fieldValue) {
        Map<String, Object> map = new Gson().fromJson(fieldValue.getValue(), Map.class);
        CustomFieldType type = getCustomFieldType(fieldValue.getFieldType());
        String text = null;
        if (map != null && type != null) {
            switch (type) {
                case SINGLE_CHOICE:
                    text = map.get("value") == null ? null : map.get("value").toString();
                    break;
                case MULTI_CHOICE:
                    List<Map<String, Object>> options = (List<Map<String, Object>>) map.get("options");
                    if (options != null) {
                        List<String> labels = new ArrayList<>();
                        for (Map<String, Object> option : options) {
                            labels.add(String.valueOf(option.get("value")));
                        }
                        text = String.join(",", labels);
                    }
                    break;
                case DAY_DATE:
                    Object content = map.get("content");
                    if (content != null && !content.toString().isEmpty()) {
                        long millis = new java.math.BigDecimal(content.toString()).longValue();
                        text = new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
                    }
                    break;
                case INTEGER:
                    text = map.get("content") == null ? null
                            : String.valueOf(new java.math.BigDecimal(map.get("content").toString()).longValue());
                    break;
                case POSITION:
                    text = map.get("address") == null ? null : map.get("address").toString();
                    break;
                default:
                    text = map.get("content") == null ? null : map.get("content").toString();
                    break;
            }
        }
        fieldValue.setSearchValue(text == null || text.isEmpty() ? null : text);
    }
}
