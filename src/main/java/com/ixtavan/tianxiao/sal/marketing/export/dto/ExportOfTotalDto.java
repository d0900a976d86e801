/*
 * Holds one organization's row of aggregated export figures as a flat mutable bean; Lombok
 * generates its accessors, equality and string form, and the primitive fields start at zero or
 * false until set.
 */
package com.ixtavan.tianxiao.sal.marketing.export.dto;

import lombok.Data;

@Data
public class ExportOfTotalDto {

    private String orgName;
    private Integer orgId;

    private int backlogTotal;
    private int backlogFinish;
    private int backlogExpire;

    private int clueTotal;
    private int clueWechat;
    private int clueReserve;
    private int clueCall;

    private int consultUserTotal;
    private int studentTotal;
    private int wechatFansTotal;
    
    private int courseTotal;
    private int arrangedClassTotal;
    private int lessonTotal;
    private int courseSmsTotal;
    
    /**
     * The two sums are double so they can hold fractional amounts, unlike the int counters around
     * them.
     */
    private double incomeSum;
    private int incomeTotal;
    
    private int signLessonTotal;
    private int signStudentTotal;
    private double cashPurchaseSum;
    
    private int commentByStudent;
    private int commentByTeacher;
    
    private int teacherTotal;
    private int roomTotal;

    private int activityTotal;
    private int activityAccessTotal;
    private int activityEnrollTotal;

    private int drawActivityTotal;
    private int drawAttendTotal;
    private int drawWinnerTotal;
    
    private int voteActivityTotal;
    private int voteAccessTotal;
    private int voteTotal;
    
    private int referralActivityTotal;
    private int referralAccessTotal;
    private int brokerTotal;
    private int referralTotal;
    
    private int groupMsgTotal;
    private int msgReceiverTotal;

    /**
     * For this boolean field Lombok derives isUseHomePage() and setUseHomePage(), so the
     * hand-written pair below adds getIsUseHomePage and setIsUseHomePage alongside them.
     */
    private boolean isUseHomePage;
    private int uvTotal;
    private int pvTotal;
    private int loginTotal;
    
    private int wechatAuthorizerOfStudentTotal;
    private int smsTotal;
    
  /**
   * Lombok still generates its own setter here, because this name differs from the one it derives.
   */
  public void setIsUseHomePage(boolean isUseHomePage) {
      this.isUseHomePage = isUseHomePage;
  }

    public boolean getIsUseHomePage(){
        return isUseHomePage;
    }

}
