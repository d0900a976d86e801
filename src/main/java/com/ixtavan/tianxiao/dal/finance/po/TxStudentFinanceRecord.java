/*
 * Maps one row of yunying.tx_student_finance_record, a single change to a student's balance and
 * frozen money, with amounts in cents recorded before and after the operation. The sqlbuilder
 * annotations bind each field to its column and mark the id as generated, and Lombok @Data
 * supplies the accessors.
 */
package com.ixtavan.tianxiao.dal.finance.po;

import com.ixtavan.tianxiao.dto.BaseDto;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

@Data
@Entity
@Table(name = "tx_student_finance_record", catalog = "yunying")
public class TxStudentFinanceRecord extends BaseDto {
    @Id
    @Column(name = "id")
    @GeneratedValue
    private Integer id;//主键，标识记录
    @Column(name = "org_id")
    private Long orgId;//机构id
    @Column(name = "student_id")
    private Long studentId; //学生id
    @Column
    private Long signupPurchaseId;
    /**
     * The four balance and freeze fields start at 0L, so a record built without setting them
     * carries zero rather than null.
     */
    @Column(name = "pre_balance")
    private Long preBalance = 0L;//变更前流水中的学生余额（单位分）
    @Column(name = "curr_balance")
    private Long currBalance = 0L;//变更后流水中的学生余额（单位分）
    @Column(name = "pre_freeze_money")
    private Long preFreezeMoney = 0L ;//变更前流水的冻结金额(单位分)
    /**
     * Lombok names the accessors getCurrfreezeMoney and setCurrfreezeMoney, following this
     * spelling.
     */
    @Column(name = "curr_freeze_money")
    private Long currfreezeMoney = 0L;//变更后流水的冻结金额(单位分)   
    @Column(name = "op_type")
    private Integer opType;//流水操作类型
    @Column(name = "op_money")
    private Long opMoney;//流水操作的金额(单位分)
    @Column(name = "op_to")
    private Integer opTo;//流水操作人主体，学生或者员工
    @Column(name = "op_info")
    private String opInfo;//流水的基本信息
    @Column(name = "remark")
    private String remark;//备注
    @Column(name = "cascade_id")
    private Integer cascadeId;//关联记录的id
    @Column(name = "is_show")
    private Integer isShow = 0;//是否显示
    @Column(name = "create_time")
    private Date createTime;//流水创建时间
    @Column(name = "update_time")
    private Date updateTime;//流水更新时间


}
