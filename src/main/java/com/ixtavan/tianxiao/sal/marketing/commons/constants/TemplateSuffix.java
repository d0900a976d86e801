/*
 * Joins category name, template id and uppercased extension with '_'; e.g. X, 7, "png" gives
 * "X_7_PNG", and a null extension gives "X_7_".
 */
package com.ixtavan.tianxiao.sal.marketing.commons.constants;

import com.ixtavan.tianxiao.sal.marketing.commons.enums.TemplateTypeCategory;

public class TemplateSuffix {

    public static String getSuffixKey(TemplateTypeCategory templateType, Number templateId, String ext) {
        return templateType.name() + "_" + templateId + "_" + (ext == null ? "" : ext).toUpperCase();
    }

}
