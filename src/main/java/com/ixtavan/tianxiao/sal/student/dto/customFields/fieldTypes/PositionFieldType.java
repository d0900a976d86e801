/*
 * Holds a POSITION value and reads and writes its JSON with Gson as this class;
 * CustomFieldTypeFactory keeps one instance of it as the position type's reader and writer.
 */
package com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes;

import com.ixtavan.tianxiao.sal.student.enums.CustomFieldType;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The value of a position field: {address, latitude, longitude}.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class PositionFieldType extends AbstractCustomFieldType<PositionFieldType> {

    /**
     * Only the address becomes the stored value's search text; a null or empty address leaves
     * none.
     */
    private String address;
    private String latitude;
    private String longitude;

    @Override
    public String objToJson(PositionFieldType obj) {
        return toJson(obj);
    }

    @Override
    public PositionFieldType jsonToObj(String jsonStr) {
        return fromJson(jsonStr);
    }

    @Override
    public CustomFieldType matchFieldType() {
        return CustomFieldType.POSITION;
    }

    @Override
    public CustomFieldTypeInterface<PositionFieldType> instance() {
        return new PositionFieldType();
    }
}
