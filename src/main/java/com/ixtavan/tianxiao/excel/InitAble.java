package com.ixtavan.tianxiao.excel;

/**
 * An export row that fills its derived properties before it is read.
 */
public interface InitAble {

    void initProperties();
}
