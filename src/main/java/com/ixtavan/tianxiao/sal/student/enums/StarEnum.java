/*
 * Five star levels, each with a minimum price threshold, plus a lookup that picks the highest
 * level whose threshold a price reaches.
 */
package com.ixtavan.tianxiao.sal.student.enums;

public enum StarEnum {

    Star_1(1, 0, "星级1"),
    Star_2(2, 3000, "星级2"),
    Star_3(3, 6000, "星级3"),
    Star_4(4, 10000, "星级4"),
    Star_5(5, 15000, "星级5"),
    ;

    private int    code;
    private double price;
    private String message;

    public int getCode() {
        return code;
    }

    public double getPrice() {
        return price;
    }

    public String getMessage() {
        return message;
    }

    StarEnum(int code, double price, String message) {
        this.code = code;
        this.price = price;
        this.message = message;
    }

    /**
     * Scans from Star_5 down, relying on ascending declaration order, and returns the first
     * threshold at or below the price: 7500 skips 15000 and 10000 and stops at 6000, giving
     * Star_3; negative prices fall back to Star_1.
     */
    public static StarEnum getStarByPrice(double price) {
        for (int i = StarEnum.values().length -1; i >= 0; i --){
            if (price >= StarEnum.values()[i].getPrice()) {
                return StarEnum.values()[i];
            }
        }
        return Star_1;
    }

}
