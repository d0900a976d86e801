/*
 * Maps yunying.tx_fee_student_day rows, one per org, user and day. createDay is stored as
 * yyyy-MM-dd text, so comparisons on it are string comparisons in that format. orgName carries no
 * @Column.
 */
package com.ixtavan.tianxiao.dal.fee.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

/**
 * Per student and day: signups (studentimes) and whether the student counts (studentCounts).
 */
@Data
@Entity
@Table(name = "tx_fee_student_day", catalog = "yunying")
public class TxFeeStudentDay {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;
    @Column(name = "org_id")
    private Long orgId;
    @Column(name = "user_id")
    private Long userId;
    /** yyyy-MM-dd */
    @Column(name = "create_day")
    private String createDay;
    @Column(name = "student_counts")
    private Integer studentCounts;
    /**
     * The field is spelled studentimes while the column is student_times; builders refer to fields
     * by name, so queries must use this spelling.
     */
    @Column(name = "student_times")
    private Integer studentimes;
    /** filled by the ranking queries */
    private String orgName;
}
