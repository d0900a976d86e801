/*
 * Carries an organisation's comment audit figures; Lombok generates the accessors except the
 * hand-written setOrgScore.
 */
package com.ixtavan.tianxiao.sal.comment.dto;

import com.ixtavan.tianxiao.sal.comment.constant.OrgScoreDesc;

import lombok.Data;

@Data
public class OrgCommentAuditDto {
    private Double orgScore;
    private String orgDesc;
    private Integer rank;
    private String date;
    private String areaName;
    private Integer studentCommentCount;
    private Integer teacherCommentCount;
    private Double studentCommentRate;//好评率
    private Double studentLowRate;
    private Double teacherCommentRate;

    /**
     * Also derives orgDesc from the score through OrgScoreDesc, keeping the two in step; a later
     * setOrgDesc call overrides it.
     */
    public void setOrgScore(Double orgScore) {
        this.orgScore = orgScore;
        this.orgDesc = OrgScoreDesc.getorgDescByScore(orgScore);
    }
}
