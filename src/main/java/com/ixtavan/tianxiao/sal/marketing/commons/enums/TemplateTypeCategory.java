package com.ixtavan.tianxiao.sal.marketing.commons.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity kinds. type is the category kept with activity users and access logs; typeId is the
 * template type id kept with the activities and in tx_activity_common (vote 201, draw 99 as the
 * callers pass them).
 */
public enum TemplateTypeCategory {
    COMMON_TYPE(1, 1),
    DRAW_TYPE(2, 99),
    VOTE_TYPE(3, 201),
    REFERRAL_TYPE(4, 301);

    private int type;

    private int typeId;

    TemplateTypeCategory(int type, int typeId) {
        this.type = type;
        this.typeId = typeId;
    }

    public int getType() {
        return type;
    }

    public int getTypeId() {
        return typeId;
    }

    public static List<Integer> getTypeIdList() {
        List<Integer> ids = new ArrayList<>();
        for (TemplateTypeCategory category : values()) {
            ids.add(category.typeId);
        }
        return ids;
    }

    /** The category of the type, or null. */
    public static TemplateTypeCategory getTemplateTypeCategoryByType(Integer type) {
        for (TemplateTypeCategory category : values()) {
            if (type != null && category.type == type) {
                return category;
            }
        }
        return null;
    }
}
