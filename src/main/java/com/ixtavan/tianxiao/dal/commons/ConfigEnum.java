package com.ixtavan.tianxiao.dal.commons;

/**
 * A configured choice with a numeric value and a display label.
 */
public interface ConfigEnum {

    int getValue();

    String getLabel();
}
