/*
 * Defines two comment score levels, each with a fixed display message.
 */
package com.ixtavan.tianxiao.constant;

public enum CommentScoreDes {

    low("低分"),

    high("超预期");

    private String message;

    CommentScoreDes(String des) {
        this.message = des;
    }

    /**
     * Returns the text passed to the constructor.
     */
    public String getMessage() {
        return message;
    }
}
