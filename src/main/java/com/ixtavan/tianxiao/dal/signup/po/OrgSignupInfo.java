/*
 * Maps one row of yunying.org_signup_info, a signup purchase, onto fields through the sqlbuilder
 * annotations. Lombok generates the accessors and an equals/hashCode that leaves out BaseDto's
 * fields. Three fields without @Column carry the purchase's courses, request headers and times
 * card next to the row. checkIsExpired is the only logic: it rejects a purchase that is cancelled
 * or marked deleted.
 */
package com.ixtavan.tianxiao.dal.signup.po;

import com.ixtavan.tianxiao.constants.signup.PayResult;
import com.ixtavan.tianxiao.dto.BaseDto;
import com.ixtavan.tianxiao.enums.SignupErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.http.Header;

/**
 * A signup purchase (order) of an org. Amounts are in cents.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Entity
@Table(name = "org_signup_info", catalog = "yunying")
public class OrgSignupInfo extends BaseDto {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;
    @Column(name = "org_id")
    private Long orgId;
    @Column(name = "org_number")
    private Long orgNumber;
    @Column(name = "user_id")
    private Long userId;
    @Column(name = "student_id")
    private Long studentId;
    @Column(name = "signup_purchase_id")
    private Long signupPurchaseId;
    @Column(name = "pay_purchase_id")
    private Long payPurchaseId;
    @Column(name = "trade_no")
    private Long tradeNo;
    @Column(name = "student_name")
    private String studentName;
    @Column(name = "mobile")
    private String mobile;
    @Column(name = "total_prices")
    private Long totalPrices;
    /** Part paid from the student's balance. */
    @Column(name = "student_pay_price")
    private Long studentPayPrice;
    @Column(name = "transfer_class_money")
    private Long transferClassMoney;
    @Column(name = "transfer_refund_money")
    private Long transferRefundMoney;
    @Column(name = "pay_type")
    private Integer payType;
    @Column(name = "pay_time")
    private Date payTime;
    /** PayStatus code. */
    @Column(name = "purchase_status")
    private Integer purchaseStatus;
    /** SplitCourseResult code. */
    @Column(name = "split_result")
    private Integer splitResult;
    @Column(name = "status")
    private Integer status;
    @Column(name = "is_del")
    private Integer isDel;
    @Column(name = "cascade_id")
    private Integer cascadeId;
    /** TransferClassOrder code. */
    @Column(name = "order_type")
    private Integer orderType;
    /** SignupType code. */
    @Column(name = "signup_type")
    private Integer signupType;
    @Column(name = "source_type")
    private Integer sourceType;
    @Column(name = "sms_send")
    private Integer smsSend;
    @Column(name = "finance_sync")
    private Integer financeSync;
    @Column(name = "sync_fee")
    private Integer syncFee;
    @Column(name = "operator")
    private String operator;
    @Column(name = "remark")
    private String remark;
    @Column(name = "create_time")
    private Date createTime;
    @Column(name = "update_time")
    private Date updateTime;

    private List<OrgSignupCourse> orgSignupCourses;
    /**
     * Apache HttpClient headers kept with the purchase object; they have no column.
     */
    private Collection<Header> headers;
    private TxPurchaseTimescard txPurchaseTimescard;

    /**
     * A (transfer) order that was cancelled or deleted has expired: throws TRANSFER_EXPIRED.
     */
    public void checkIsExpired() {
        // Both fields are null-checked first, so a null status or null isDel counts as not
        // cancelled and not deleted. isDel treats any non-zero value as deleted: isDel 1 throws
        // even when purchaseStatus is null.
        if ((purchaseStatus != null && purchaseStatus == PayResult.CANCEL.getCode())
                || (isDel != null && isDel != 0)) {
            throw new BussinessException(SignupErrorCode.TRANSFER_EXPIRED);
        }
    }
}
