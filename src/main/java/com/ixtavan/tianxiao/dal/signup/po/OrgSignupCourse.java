/*
 * Maps one row of yunying.org_signup_course: a course a student signed up for within a signup
 * purchase, with its prices, discounts, lesson counts and removal or deletion flags. Lombok @Data
 * supplies the accessors, and getTotalPayPrice is the one derived value, built from the three
 * money columns.
 */
package com.ixtavan.tianxiao.dal.signup.po;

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
@Table(name = "org_signup_course", catalog = "yunying")
public class OrgSignupCourse extends BaseDto {
    /**
     * Adds the two paid amounts and the carried-over amount; e.g. payPrice 100, studentPayPrice 50
     * and transferPurchaseMoney 30 give 180. Any of them set to null makes unboxing throw
     * NullPointerException.
     */
    public Long getTotalPayPrice() {
        return payPrice + studentPayPrice + getTransferPurchaseMoney();
    }

    @Id
    @GeneratedValue
    private Long id;
    @Column(name="org_id")
    private Long orgId;
    @Column(name="user_id")
    private Long userId;//学生id
    @Column(name="signup_purchase_id")
    private Long signupPurchaseId;
    @Column(name="org_course_id")
    private Long orgCourseId;
    @Column(name="class_id")
    private Long classId;//班级id
    @Column(name="org_course_number")
    private Long orgCourseNumber;//机构课程编号
    @Column(name="origin_price")
    private Integer originPrice;
    @Column(name="course_discount")
    private Integer courseDiscount;
    @Column
    private Integer realDiscount = -1;//报名的实际折扣
    @Column(name="preferential")
    private Integer preferential;//优惠金额
    @Column
    private Integer count;//获取的课次个数
    @Column
    private Integer lessonCount;//课程总课次数
    @Column
    private Integer chargeUnit = -1;//课程售卖单位，-1表示未初始化
    @Column(name="kexiao_time")
    private Date kexiaoTime;//课消时间
    @Column(name="kexiao_cascade_id")
    private Integer kexiaoCascadeId;
    @Column(name="create_time")
    private Date createTime;
    @Column(name="update_time")
    private Date updateTime;
    /**
     * Defaults to 0L, like the next two money fields, so getTotalPayPrice works on a freshly built
     * object.
     */
    @Column(name="pay_price")
    private Long payPrice = 0L;
    @Column(name="student_pay_price")
    private Long studentPayPrice = 0L;
    @Column(name="transfer_purchase_money")
    private Long transferPurchaseMoney = 0L;//结转金额
    @Column
    private Integer status;//移除状态，0为正常，1为转班移除，2为转课移除
    @Column
    private Integer isDel;//是否删除，0表示有效数据，1表示删除的数据
    @Column(name = "sync_lesson_count")
    private Integer syncLessonCount;
    private Integer sqlCount;
    private Integer supplement;
    private Long lessonPrice;
}
