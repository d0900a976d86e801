/*
 * Names where an error arises. Each side carries a fixed integer code, with CLIENT 1, SERVER 2 and
 * UNKNOW 0.
 */
package com.ixtavan.tianxiao.enums;

/**
 * 错误发生地
 */
public enum ErrorSide {
    UNKNOW(0), SERVER(2), CLIENT(1);
    
    private int code;
    
    private ErrorSide(int code){
        this.code = code;
    }
    
    public int getErrorSideCode(){
        return this.code;
    }
}
