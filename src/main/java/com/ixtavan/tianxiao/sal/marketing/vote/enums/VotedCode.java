package com.ixtavan.tianxiao.sal.marketing.vote.enums;

/**
 * Outcome of a vote. The codes share DrawCode's numbers (a vote also answers DrawCode's UN_BIND,
 * LIMIT_COUNT and INFO_LOSE); REPEAT_VOTE is the vote's own.
 */
public enum VotedCode {
    SUCCESS(1),
    NOT_START(2),
    IS_END(3),
    CLOSED(7),
    ERROR(8),
    DELETE(10),
    REPEAT_VOTE(12);

    public int code;

    VotedCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
