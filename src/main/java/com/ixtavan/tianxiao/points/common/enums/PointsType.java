package com.ixtavan.tianxiao.points.common.enums;

/**
 * How a points record moves the balance: PRODUCT adds, CONSUME (exchange) and DEDUCT take away. An exchange
 * rule is kept per type too.
 */
public enum PointsType {

    PRODUCT(1, "获得"), CONSUME(2, "兑换"), DEDUCT(3, "扣除");

    private final int type;
    private final String label;

    private PointsType(int type, String label) {
        this.type = type;
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The type of this value, or null.
     */
    public static PointsType get(int type) {
        for (PointsType pointsType : values()) {
            if (pointsType.type == type) {
                return pointsType;
            }
        }
        return null;
    }
}
