/*
 * Implements both statistics queries as single aggregate SQL statements over
 * yunying.org_signup_info, run through the named-parameter JDBC template. Each method binds
 * startTime and endTime as a half-open range, counts the matching paid rows and sums total_prices
 * divided by 100. It then copies the one aggregate row into a fresh YunyingData.
 */
package com.ixtavan.tianxiao.dal.fee.dao.impl;

import com.ixtavan.tianxiao.dal.fee.dao.YunyingStatisticsDao;
import com.ixtavan.tianxiao.dal.fee.dto.YunyingData;
import com.ixtavan.tianxiao.dal.fee.po.TxFeeStudentDay;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class YunyingStatisticsDaoImpl extends JdbcTemplateDaoSupport<TxFeeStudentDay> implements YunyingStatisticsDao{
    @Override
    public YunyingData getOfflineData(Date startTime, Date endTime){
        StringBuilder sql = new StringBuilder();
        // An aggregate without group by returns exactly one row, so num is 0 and the sum is NULL
        // when nothing matches.
        sql.append("select count(1) as num, sum(total_prices)/100 as pay_money from yunying.org_signup_info ");
        sql.append("where pay_time >= :startTime and pay_time < :endTime ");
        sql.append("and purchase_status=1 and pay_type=4 ");
        // Keeps only organisations with a non-deleted sub-account whose own org_id or parent pid
        // belongs to a tx_account with account_type 1, status 1 and isdel 0.
        sql.append("and org_id in (");
        sql.append(" select org_id from yunying.org_sub_account where isdel = 0 ");
        sql.append("and (org_id in (");
        sql.append("select org_id from yunying.tx_account where account_type =1 and status =1 and isdel=0) ");
        sql.append("or pid in (");
        sql.append("select org_id from yunying.tx_account where account_type =1 and status =1 and isdel=0");
        sql.append(")))");


        Map<String,Object> param = new HashMap<>();
        param.put("startTime",startTime);
        param.put("endTime",endTime);

        YunyingData result = new YunyingData();

        // The mapper writes into the captured result and returns null, and the list that query
        // returns is ignored. JDBC getDouble reads a NULL sum as 0.0.
        getNamedJdbcTemplate().query(sql.toString(),param, new RowMapper<Object>() {

            @Override
            public Object mapRow(ResultSet resultSet, int i) throws SQLException {
                result.setNum(resultSet.getInt("num"));
                result.setPayMoney(resultSet.getDouble("pay_money"));
                return null;
            }
        });
        return result;
    }

    @Override
    public YunyingData getOnlineData(Date startTime, Date endTime){
        StringBuilder sql = new StringBuilder();

        sql.append("select count(1) as num,sum(total_prices)/100 as pay_money from yunying.org_signup_info ");
        sql.append("where pay_time >= :startTime and pay_time < :endTime ");
        // Unlike the offline query, there is no organisation filter: any pay_type other than 4
        // counts unless source_type is 1, and SQL != also drops rows where either column is NULL.
        sql.append("and purchase_status=1 and pay_type!=4 and source_type!=1 ");

        Map<String,Object> param = new HashMap<>();
        param.put("startTime",startTime);
        param.put("endTime",endTime);

        YunyingData result = new YunyingData();
        getNamedJdbcTemplate().query(sql.toString(),param, new RowMapper<Object>() {

            @Override
            public Object mapRow(ResultSet resultSet, int i) throws SQLException {
                result.setNum(resultSet.getInt("num"));
                result.setPayMoney(resultSet.getDouble("pay_money"));
                return null;
            }

        });
        return result;
    }

}
