package com.ixtavan.tianxiao.sqlbuilder.util;

/**
 * Name conversions between Java properties and table columns.
 */
public final class VariableChangeUtils {

    private VariableChangeUtils() {
    }

    /**
     * orgId -> org_id; a name without capitals is returned unchanged.
     */
    public static String camelToUnderline(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(name.length() + 4);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c)) {
                if (i > 0) {
                    sb.append('_');
                }
                sb.append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
