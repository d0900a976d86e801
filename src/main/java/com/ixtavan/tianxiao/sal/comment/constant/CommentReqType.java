/*
 * Three comment request kinds with codes 1 to 3, each carrying a display label; there is no
 * reverse lookup by code.
 */
package com.ixtavan.tianxiao.sal.comment.constant;

public enum CommentReqType {
    LOW_SCORE(1, "差评"), WITH_PIC(2, "有图"), HIGN_SCORE(3, "超预期");
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    CommentReqType(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
