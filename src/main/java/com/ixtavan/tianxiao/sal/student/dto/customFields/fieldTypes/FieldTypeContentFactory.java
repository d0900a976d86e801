package com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes;

import com.ixtavan.tianxiao.dal.roster.po.CustomField;
import com.ixtavan.tianxiao.dal.roster.po.TXCustomOption;
import com.ixtavan.tianxiao.sal.student.enums.CustomFieldType;

import java.util.List;

/**
 * The initial value of a field from its default options.
 */
public final class FieldTypeContentFactory {

    private FieldTypeContentFactory() {
    }

    /**
     * A single choice takes its first default option, a multiple choice all of them; other types and
     * fields without default options have no initial value (null).
     */
    public static Object getContent(CustomField customField, List<TXCustomOption> defaultOptions) {
        if (defaultOptions == null || defaultOptions.isEmpty()) {
            return null;
        }
        CustomFieldType type = CustomFieldType.getCustomFieldType(customField.getType());
        if (type == CustomFieldType.SINGLE_CHOICE) {
            TXCustomOption option = defaultOptions.get(0);
            return new SingleChoiceFieldType(option.getId().intValue(), option.getLabel());
        }
        if (type == CustomFieldType.MULTI_CHOICE) {
            MultiChoiceFieldTypeWrapper wrapper = new MultiChoiceFieldTypeWrapper();
            for (TXCustomOption option : defaultOptions) {
                wrapper.getOptions().add(new MultiChoiceFieldType(option.getId(), option.getLabel()));
            }
            return wrapper;
        }
        return null;
    }
}
