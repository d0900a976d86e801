package com.ixtavan.tianxiao.sal.student.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * The clue-only form fields (status, source, intention, owner) that come with the custom fields but
 * are saved on the clue itself, never as custom field values. Their keys are ConsultFieldEnum's.
 */
public enum SpecialFieldEnum {
    CONSULT_STATUS(ConsultFieldEnum.CONSULT_STATUS), CONSULT_SOURCE(ConsultFieldEnum.CONSULT_SOURCE),
    INTENSION_LEVEL(ConsultFieldEnum.INTENSION_LEVEL), CASCADE_ID(ConsultFieldEnum.CASCADE_ID);

    private final ConsultFieldEnum field;

    SpecialFieldEnum(ConsultFieldEnum field) {
        this.field = field;
    }

    /** The keys of these fields. */
    public static List<String> getLabels() {
        List<String> keys = new ArrayList<>();
        for (SpecialFieldEnum e : values()) {
            keys.add(e.field.getKey());
        }
        return keys;
    }
}
