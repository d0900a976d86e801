package com.ixtavan.tianxiao.dal.activity.po.SmsGroupSend;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.sql.Timestamp;
import java.util.Calendar;

import lombok.Data;

/**
 * Group-SMS quota of an org for one month (sendMonth).
 */
@Data
@Entity
@Table(name = "tx_sms_account", catalog = "yunying")
public class SmsAccount {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "send_month")
    private Timestamp sendMonth;

    @Column(name = "count_limit")
    private Integer countLimit;

    @Column(name = "total_count")
    private Integer totalCount;

    /** The first instant of the current month: the sendMonth of this month's row. */
    public static Timestamp createDataMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new Timestamp(calendar.getTimeInMillis());
    }

    /** This month's row of the org, nothing sent yet. */
    public static SmsAccount newInstance(Long orgId) {
        SmsAccount account = new SmsAccount();
        account.setOrgId(orgId);
        account.setSendMonth(createDataMonth());
        account.setTotalCount(0);
        return account;
    }
}
