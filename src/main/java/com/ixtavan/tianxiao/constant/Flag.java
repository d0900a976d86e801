package com.ixtavan.tianxiao.constant;

/**
 * Int flags stored in the tables: TRUE = 1, FALSE = 0, NULL = -1 (e.g. the public-pool owner id of a clue).
 */
public enum Flag {
    TRUE(1, Boolean.TRUE),
    FALSE(0, Boolean.FALSE),
    NULL(-1, null);

    private final int value;
    private final Boolean bool;

    Flag(int value, Boolean bool) {
        this.value = value;
        this.bool = bool;
    }

    public int getInt() {
        return value;
    }

    public long getLong() {
        return value;
    }

    public Boolean getBoolean() {
        return bool;
    }

    /** True only for the int value of TRUE; null and any other number give false. */
    public static boolean getBoolean(Integer value) {
        return value != null && value == TRUE.value;
    }

    /** Whether the value is the int of TRUE or FALSE. */
    public static boolean isBooleanInt(Integer value) {
        return value != null && (value == TRUE.value || value == FALSE.value);
    }
}
