/*
 * Defines the thirteen built-in form fields and converts them to and from stored data.
 * generatorCustomSystemFields turns the constants into unsaved CustomField rows for an org, and
 * getSystemField finds a constant by its exact stored name. instanceWhenGet maps a map of property
 * values to the field's typed value object (text, single choice, day date or position).
 * toObjKeyValue writes a value object back under the same keys that instanceWhenGet reads. ADDRESS
 * uses the three keys address, latitude and longitude instead of its name.
 */
package com.ixtavan.tianxiao.sal.student.enums;

import com.ixtavan.tianxiao.dal.roster.constant.PauseStatus;
import com.ixtavan.tianxiao.dal.roster.po.CustomField;
import com.ixtavan.tianxiao.sal.student.dto.customFields.FieldOption;
import com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes.CustomFieldTypeInterface;
import com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes.DayDateFieldType;
import com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes.PositionFieldType;
import com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes.SingleChoiceFieldType;
import com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes.TextFieldType;
import com.ixtavan.tianxiao.sal.student.util.SystemFieldOptionFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The fields every org's student and clue forms have (tx_custom_field rows with system_field_num >= 0).
 * A field's name is the OrgUserBaseInfo property it shows, or several joined by commas.
 */
public enum SystemFields {
    /**
     * In every constant num equals its declaration position (0 to 12). It becomes system_field_num
     * and sets the sort value, so keeping num in step with the order keeps the sort values
     * distinct and within 1 to 13. Only NAME and MOBILE are required.
     */
    NAME(0, "name", "姓名", CustomFieldType.TEXT, CustomFieldSections.BASE_INFO, true),
    MOBILE(1, "mobile", "手机号", CustomFieldType.TEXT, CustomFieldSections.BASE_INFO, true),
    SEX(2, "gender", "性别", CustomFieldType.SINGLE_CHOICE, CustomFieldSections.BASE_INFO, false),
    BIRTHDAY(3, "birthday", "生日", CustomFieldType.DAY_DATE, CustomFieldSections.BASE_INFO, false),
    RELATIONSHIP(4, "relationship", "亲属关系", CustomFieldType.SINGLE_CHOICE, CustomFieldSections.CONTACT_INFO, false),
    PARENT_NAME(5, "parentName", "家长姓名", CustomFieldType.TEXT, CustomFieldSections.CONTACT_INFO, false),
    PARENT_MOBILE(6, "parentMobile", "家长手机号", CustomFieldType.TEXT, CustomFieldSections.CONTACT_INFO, false),
    WEIXIN(7, "weixin", "微信", CustomFieldType.TEXT, CustomFieldSections.CONTACT_INFO, false),
    QQ(8, "qq", "QQ", CustomFieldType.TEXT, CustomFieldSections.CONTACT_INFO, false),
    MAIL(9, "mail", "邮箱", CustomFieldType.TEXT, CustomFieldSections.CONTACT_INFO, false),
    SCHOOL(10, "school", "公立学校", CustomFieldType.TEXT, CustomFieldSections.OTHER_INFO, false),
    DEGREE_CLASS(11, "degreeClass", "年级", CustomFieldType.TEXT, CustomFieldSections.OTHER_INFO, false),
    ADDRESS(12, "longitude,latitude,address", "详细地址", CustomFieldType.POSITION, CustomFieldSections.OTHER_INFO, false);

    private final int num;
    private final String fieldName;
    private final String label;
    private final CustomFieldType type;
    private final CustomFieldSections section;
    private final boolean required;

    SystemFields(int num, String fieldName, String label, CustomFieldType type, CustomFieldSections section, boolean required) {
        this.num = num;
        this.fieldName = fieldName;
        this.label = label;
        this.type = type;
        this.section = section;
        this.required = required;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getLabel() {
        return label;
    }

    /** The system field of the name, or null. */
    public static SystemFields getSystemField(String name) {
        for (SystemFields f : values()) {
            if (f.fieldName.equals(name)) {
                return f;
            }
        }
        return null;
    }

    /** The org's system field rows (not saved), listed first in the order above. */
    public static List<CustomField> generatorCustomSystemFields(Long orgId) {
        List<CustomField> fields = new ArrayList<>();
        // One timestamp serves as both create and update time of every row in the list.
        Date now = new Date();
        for (SystemFields f : values()) {
            CustomField field = new CustomField();
            field.setOrgId(orgId);
            field.setName(f.fieldName);
            field.setLabel(f.label);
            field.setType(f.type.getType());
            field.setSectionId(f.section.getId());
            // The sort value is values().length - num, e.g. 13 - 0 = 13 for NAME and 13 - 12 = 1
            // for ADDRESS, so the declaration order gives descending sort values.
            field.setSorted(values().length - f.num);
            field.setIsRequired(f.required ? RequireStatus.IS_REQUIRE.getStatus() : RequireStatus.NOT_REQUIRE.getStatus());
            field.setIsPaused(PauseStatus.NOT_PAUSE.getStatus());
            field.setIsUsed(UseStatus.NOT_USED.getStatus());
            field.setSystemFieldNum(f.num);
            field.setCreateTime(now);
            field.setUpdateTime(now);
            fields.add(field);
        }
        return fields;
    }

    /**
     * The value object of the field from its properties' values (keyed by property name), or null when
     * they are all empty.
     */
    public Object instanceWhenGet(Map<String, Object> valueMap) {
        if (valueMap == null) {
            return null;
        }
        // A position is built from three separate keys and counts as empty only when all three are
        // absent or null. A single present value, e.g. only an address, still yields a position
        // with null coordinates.
        if (type == CustomFieldType.POSITION) {
            PositionFieldType position = new PositionFieldType();
            position.setAddress(text(valueMap.get("address")));
            position.setLatitude(text(valueMap.get("latitude")));
            position.setLongitude(text(valueMap.get("longitude")));
            boolean empty = position.getAddress() == null && position.getLatitude() == null && position.getLongitude() == null;
            return empty ? null : position;
        }
        Object value = valueMap.get(fieldName);
        if (value == null) {
            return null;
        }
        switch (type) {
            case SINGLE_CHOICE:
                // A choice value must be a Number, such as an Integer id; any other type fails
                // with ClassCastException. It is kept only when an option from
                // SystemFieldOptionFactory for this field has the same id: id 1 returns that
                // option's label, and an unknown id returns null.
                Integer id = ((Number) value).intValue();
                for (FieldOption option : SystemFieldOptionFactory.getOptions(this)) {
                    if (option.getId().intValue() == id) {
                        return new SingleChoiceFieldType(id, option.getLabel());
                    }
                }
                return null;
            case DAY_DATE:
                // The day date is taken as a long from any Number, so a stored Integer and a
                // stored Long both work.
                return new DayDateFieldType(((Number) value).longValue());
            default:
                // Every other type (TEXT here) keeps the value's toString, so a number stored for
                // MOBILE becomes its digits as text.
                return new TextFieldType(value.toString());
        }
    }

    /** The properties' values (keyed by property name) held by a value object of this field. */
    public Map<String, Object> toObjKeyValue(CustomFieldTypeInterface<?> value) {
        Map<String, Object> map = new HashMap<>();
        if (value instanceof PositionFieldType) {
            PositionFieldType position = (PositionFieldType) value;
            map.put("address", position.getAddress());
            // Coordinates go back as Doubles. A blank string becomes null, and a non-numeric one
            // fails in Double.valueOf with NumberFormatException. instanceWhenGet later turns a
            // Double back into text, e.g. 39.9 into "39.9".
            map.put("latitude", StringUtils.isBlank(position.getLatitude()) ? null : Double.valueOf(position.getLatitude()));
            map.put("longitude", StringUtils.isBlank(position.getLongitude()) ? null : Double.valueOf(position.getLongitude()));
        } else if (value instanceof SingleChoiceFieldType) {
            map.put(fieldName, ((SingleChoiceFieldType) value).getId());
        } else if (value instanceof DayDateFieldType) {
            map.put(fieldName, ((DayDateFieldType) value).getContent());
        } else if (value instanceof TextFieldType) {
            map.put(fieldName, ((TextFieldType) value).getContent());
        } else {
            // Any other value type, including null, gives null rather than an empty map.
            return null;
        }
        return map;
    }

    /**
     * Keeps null as null so instanceWhenGet can tell an absent key from an empty string.
     */
    private static String text(Object value) {
        return value == null ? null : value.toString();
    }
}
