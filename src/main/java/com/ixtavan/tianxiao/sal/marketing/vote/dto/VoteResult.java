package com.ixtavan.tianxiao.sal.marketing.vote.dto;

import lombok.Data;

/**
 * Either the outcome of one vote (a VotedCode/DrawCode code; for a fan who does not follow the
 * account, the QR code and its reply keyword) or one row of a vote's result: the option's number
 * (1 for the first option), name and vote count.
 */
@Data
public class VoteResult {
    private int code;
    private String qrcodeUrl;
    private String keyWord;
    private Integer number;
    private String name;
    private Integer count;
}
