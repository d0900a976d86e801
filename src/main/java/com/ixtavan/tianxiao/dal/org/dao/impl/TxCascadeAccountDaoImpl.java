/*
 * Reads and writes cascade account rows in yunying.tx_cascade_account on top of a generic JDBC
 * support base bound to TXCascadeAccount. Most lookups set criteria on a SingleSqlBuilder by
 * entity property name and run them through the base's queryList, uniqueResult or queryForObject
 * helpers. Filtered listing and counting across several orgs instead build named-parameter SQL by
 * hand that joins the credential table on credential_id. Rows are never removed: deletes set
 * isdel=1, and most reads keep only rows whose isdel is the NORMAL value. Every write also
 * increments account_version and stamps update_time with the application's current time.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.constant.TXCascadeAccountStatus;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class TxCascadeAccountDaoImpl extends JdbcTemplateDaoSupport<TXCascadeAccount> implements TXCascadeAccountDao {

    private static final Logger log = LoggerFactory.getLogger(TxCascadeAccountDaoImpl.class);

    /**
     * Passes the entity class to the base support, which the builders and query helpers created
     * below work against.
     */
    public TxCascadeAccountDaoImpl() {
        super(TXCascadeAccount.class);
    }

    /**
     * Counts non-deleted accounts of one org whatever their status, unlike getCountByOrgIds(List),
     * which also requires VALID.
     */
    @Override
    public Integer getCountByOrgId(Integer orgId) {
        SingleSqlBuilder<TXCascadeAccount> builder = createSqlBuilder();
        builder.count("id");
        builder.eq("orgId", orgId);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());

        Integer result =  queryForObject(builder,Integer.class);
        return result;
    }

    /**
     * props is handed to createSqlBuilder to choose the selected properties; the row must also be
     * non-deleted and VALID, so an invalid account with a matching id and org is not returned.
     */
    @Override
    public TXCascadeAccount getByIdAndOrgId(Integer id, Integer orgId, String... props) {
        SingleSqlBuilder<TXCascadeAccount> builder = createSqlBuilder(props);
        builder.eq("orgId", orgId);
        builder.eq("id", id);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        builder.eq("status", TXCascadeAccountStatus.VALID.getCode());
        return uniqueResult(builder);
    }

    /**
     * Lists a page of non-deleted accounts of the given orgs, newest first, optionally narrowed by
     * account type and by substrings of the joined credential's mobile and name. A null or empty
     * orgIds returns a new empty list without querying.
     */
    @Override
    public List<TXCascadeAccount> getByOrgIds(List<Integer> orgIds, String mobile, String name, Integer type, PageDto pageDto){
        String sql = "select tca.id as id ,tca.credential_id as credential_id," +
                "tca.account_type as account_type, " +
                " tca.org_id as org_id ,tca.title as title ,tca.status as status,tca.isdel as isdel,tca.update_time as update_time " +
                " ,tca.create_time as create_time from yunying.tx_cascade_account tca, yunying.tx_cascade_credential tcc " +
                " where tca.credential_id=tcc.id ";
        final Map<String,Object> paramMap = Maps.newHashMap();

        if(CollectionUtils.isNotEmpty(orgIds)){
            sql += " and tca.org_id in ( :orgIds ) ";
            paramMap.put("orgIds", orgIds);

            if(null != type){
                sql += " and tca.account_type=:type ";
                paramMap.put("type",type);
            }
            // isNotBlank skips null, empty and whitespace-only input; a match is a substring, so
            // mobile "138" becomes the pattern "%138%".
            if(StringUtils.isNotBlank(mobile)){
                sql += " and tcc.mobile like :mobile ";
                paramMap.put("mobile","%"+mobile+"%");
            }
            if(StringUtils.isNotBlank(name)){
                sql += " and tcc.name like :name ";
                paramMap.put("name","%"+name+"%");
            }
            // The isdel filter and the ordering are appended after every optional filter and
            // before any limit or offset, because the paging clauses must come last in the
            // statement.
            sql += " and tca.isdel=0 order by tca.create_time desc ";

            // limit is added only when pageSize is set. An explicit curPageCount is used as the
            // offset ahead of pageNum; otherwise the offset is derived from pageNum when both are
            // present, e.g. pageNum 3 and pageSize 20 give offset 40.
            if(null != pageDto){
                Integer pageSize = pageDto.getPageSize();
                Integer curPageCount = pageDto.getCurPageCount();
                Integer pageNum = pageDto.getPageNum();
                if(null != pageSize){
                    sql += " limit :pageSize ";
                    paramMap.put("pageSize",pageSize);
                }
                if(null != curPageCount){
                    sql += " offset :curPageCount ";
                    paramMap.put("curPageCount",curPageCount);
                }else{
                    if(null != pageNum && null != pageSize){
                        sql += " offset :offSet ";
                        paramMap.put("offSet",(pageNum-1)*pageSize);
                    }
                }
            }


        } else{
            return Lists.newArrayList();
        }
        // Logs the assembled SQL at info level, though the parameter values in paramMap are not
        // logged.
        log.info("getByOrgIds input param is orgIds:{},pageDto:{},sql:{}",orgIds,pageDto,sql);
        List<TXCascadeAccount> accounts = this.getNamedJdbcTemplate().query(sql,paramMap,new RowMapper<TXCascadeAccount>(){

            @Override
            public TXCascadeAccount mapRow(ResultSet rs, int rowNum) throws SQLException {
                TXCascadeAccount txa = new TXCascadeAccount();
                txa.setId(rs.getInt("id"));
                txa.setCredentialId(rs.getInt("credential_id"));
                txa.setAccountType(rs.getInt("account_type"));
                txa.setOrgId(rs.getInt("org_id"));
                txa.setTitle(rs.getString("title"));
                txa.setStatus(rs.getInt("status"));
                txa.setIsdel(rs.getInt("isdel"));
                // getTimestamp yields a java.sql.Timestamp, so the time of day of update_time and
                // create_time is carried into the entity.
                txa.setUpdateTime(rs.getTimestamp("update_time"));
                txa.setCreateTime(rs.getTimestamp("create_time"));
                return txa;
            }

        });
        // Overwrites curPageCount with the number of rows just returned, e.g. 20. If the same
        // PageDto is passed again, that 20 is then used directly as the offset and pageNum is
        // ignored.
        if(null != pageDto){
            pageDto.setCurPageCount(accounts.size());
        }
        log.debug("the length of txCascadeAccount result is:{}",accounts.size());
        return accounts;
    }

    /**
     * Counts accounts of all given orgs that are both non-deleted and VALID.
     */
    @Override
    public Integer getCountByOrgIds(List<Integer> orgIds) {
        SingleSqlBuilder<TXCascadeAccount> builder = createSqlBuilder();
        builder.count("id");
        builder.in("orgId", orgIds);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        builder.eq("status", TXCascadeAccountStatus.VALID.getCode());

        Integer result =  queryForObject(builder,Integer.class);
        return result;
    }

    /**
     * Gives a total with the same join and the same orgs, type, mobile and name filters as
     * getByOrgIds, plus an optional exact status. It returns 0 without querying when orgIds is
     * null or empty.
     */
    @Override
    public Integer getCountByOrgIds(List<Integer> orgIds, String mobile, String name, Integer type, Integer status) {
        String sql = "select count(1) from yunying.tx_cascade_account tca, yunying.tx_cascade_credential tcc " +
                " where tca.credential_id=tcc.id ";
        final Map<String,Object> paramMap = Maps.newHashMap();
        Integer count = 0;
        if(CollectionUtils.isNotEmpty(orgIds)){
            sql += " and tca.org_id in ( :orgIds ) ";
            paramMap.put("orgIds", orgIds);

            if(null != status){
                sql += " and tca.status=:status ";
                paramMap.put("status",status);
            }

            if(null != type){
                sql += " and tca.account_type=:type ";
                paramMap.put("type",type);
            }
            if(StringUtils.isNotBlank(mobile)){
                sql += " and tcc.mobile like :mobile ";
                paramMap.put("mobile","%"+mobile+"%");
            }
            if(StringUtils.isNotBlank(name)){
                sql += " and tcc.name like :name ";
                paramMap.put("name","%"+name+"%");
            }
            sql += " and tca.isdel=0 ";

            count = getNamedJdbcTemplate().queryForObject(sql, paramMap, int.class);
        }
        else{
            return 0;
        }

        return count == null? 0: count;
    }

    /**
     * Returns all non-deleted accounts of the credential in the org, of any status.
     */
    @Override
    public List<TXCascadeAccount> getByCIdAndOrgId(Integer orgId, Integer credentialId) {
        SingleSqlBuilder<TXCascadeAccount> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("credentialId", credentialId);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        return queryList(builder);
    }

    /**
     * Returns only non-deleted VALID accounts of the org.
     */
    @Override
    public List<TXCascadeAccount> getTXCascadeAccountListByOrgId(Long orgId){
        SingleSqlBuilder<TXCascadeAccount> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("status", TXCascadeAccountStatus.VALID.getCode());
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        return queryList(builder);
    }

    /**
     * Applies no isdel or status filter, so soft-deleted and invalid accounts of the org are
     * included.
     */
    @Override
    public List<TXCascadeAccount> allTXCascadeAccountListByOrgId(Long orgId) {
        SingleSqlBuilder<TXCascadeAccount> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        return queryList(builder);
    }

    /**
     * Collects ids of non-deleted accounts, with the given values appended straight into the SQL
     * text instead of bound as parameters. A null argument drops its condition, so passing null
     * for both lists every non-deleted id in the table.
     */
    @Override
    public List<Integer> listIdByAccountType(Integer orgId, Integer accountType) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT id FROM yunying.tx_cascade_account WHERE isdel=0");
        if(orgId != null) {
            builder.append(" AND org_id=").append(orgId);
        }
        if(accountType != null) {
            builder.append(" AND account_type=").append(accountType);
        }
        // The extractor walks the whole result set and returns the ids in the order the database
        // returns them, or an empty list when no row matches.
        return this.getNamedJdbcTemplate().query(builder.toString(), new ResultSetExtractor<List<Integer>>() {
            @Override
            public List<Integer> extractData(ResultSet rs) throws SQLException, DataAccessException {
                List<Integer> appIds = new ArrayList<>();
                while(rs.next()) {
                    Integer appId = rs.getInt("id");
                    appIds.add(appId);
                }
                return appIds;
            }
        });
    }

    /**
     * Picks the first non-deleted VALID account for the credential in the org and returns null
     * when there is none. When several rows match, the builder sets no ordering, so which one
     * comes first is up to the database.
     */
    @Override
    public TXCascadeAccount getByCredentialIdAndOrgId(Integer orgId, Integer credentialId) {
        SingleSqlBuilder<TXCascadeAccount> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("credentialId", credentialId);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        builder.eq("status", TXCascadeAccountStatus.VALID.getCode());
        List<TXCascadeAccount> list = queryList(builder);
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * When status is null, accounts of every status are returned, but deleted ones are still
     * excluded.
     */
    @Override
    public List<TXCascadeAccount> getTXCascadeAccountListByOrgId(Long orgId, Integer status) {
        SingleSqlBuilder<TXCascadeAccount> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        if (status != null) {
            builder.eq("status", status);
        }
        return queryList(builder);
    }

    /**
     * status is a primitive, so it is always filtered on. The row with id cascadeId is left out
     * only when GenericsUtils.notNullAndEmpty accepts cascadeId.
     */
    @Override
    public List<TXCascadeAccount> getTXCascadeAccountListByStatusAndOrgId(Integer cascadeId, int status, Integer orgId) {
        SingleSqlBuilder<TXCascadeAccount> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (GenericsUtils.notNullAndEmpty(cascadeId)) {
            builder.ne("id", cascadeId);
        }
        builder.eq("status", status);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        return queryList(builder);
    }

    @Override
    public List<TXCascadeAccount> getTXCascadeAccountListByOrgIds(Collection<Integer> orgIds) {
        SingleSqlBuilder<TXCascadeAccount> builder = createSqlBuilder();

        builder.in("orgId", orgIds);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());

        return queryList(builder);
    }

    @Override
    public List<TXCascadeAccount> getByCredentialId(Integer credentialId) {
        SingleSqlBuilder<TXCascadeAccount> builder = createSqlBuilder();
        builder.eq("credentialId", credentialId);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        return queryList(builder);
    }

    /**
     * When cascadeId is non-null, it is compared with credentialId, not with id, and rows with
     * that credential are excluded; only non-deleted VALID rows remain.
     */
    @Override
    public List<TXCascadeAccount> listIdByOrgId(Long orgId, Integer cascadeId) {
        SingleSqlBuilder<TXCascadeAccount> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (cascadeId != null) {
            builder.ne("credentialId", cascadeId);
        }
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        builder.eq("status", TXCascadeAccountStatus.VALID.getCode());
        return queryList(builder);
    }

    /**
     * Returns only the credential's non-deleted VALID accounts, across all orgs.
     */
    @Override
    public List<TXCascadeAccount> getValidAccountsByCredentialId(Integer credentialId) {
        SingleSqlBuilder<TXCascadeAccount> builder = createSqlBuilder();
        builder.eq("credentialId", credentialId);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        builder.eq("status", TXCascadeAccountStatus.VALID.getCode());
        return queryList(builder);
    }

    /**
     * Sets no filters, so deleted and invalid rows are paged through too; the paging itself comes
     * from builder.setPage.
     */
    @Override
    public List<TXCascadeAccount> getAllByPageDto(PageDto pageDto) {
        SingleSqlBuilder<TXCascadeAccount> builder = createSqlBuilder();
        builder.setPage(pageDto);
        return queryList(builder);
    }

    /**
     * Bumps the version of every row of the org in one statement. This includes soft-deleted rows,
     * since there is no isdel condition.
     */
    @Override
    public void incrVersionByOrgId(int orgId) {
        String sql = "update yunying.tx_cascade_account set account_version=account_version+1, update_time=:updateTime where org_id=:orgId";
        Map<String, Object> param = new HashMap<>();
        param.put("orgId", orgId);
        param.put("updateTime", new Date());
        getNamedJdbcTemplate().update(sql, param);
    }

    /**
     * Works like incrVersionByOrgId, but matches every row of the credential across orgs.
     */
    @Override
    public void incrVersionByCredentialId(int credentialId) {
        String sql = "update yunying.tx_cascade_account set account_version=account_version+1, update_time=:updateTime where credential_id=:credentialId";
        Map<String, Object> param = new HashMap<>();
        param.put("credentialId", credentialId);
        param.put("updateTime", new Date());
        getNamedJdbcTemplate().update(sql, param);
    }

    /**
     * Soft delete: the row stays in the table, and queries that filter on the NORMAL isdel value
     * stop returning it. allTXCascadeAccountListByOrgId and getAllByPageDto still return it. The
     * version bump happens in the same statement.
     */
    @Override
    public void deleteById(int cascadeId) {
        String sql = "update yunying.tx_cascade_account set isdel=1, account_version=account_version+1, update_time=:updateTime where id=:cascadeId";
        Map<String, Object> param = new HashMap<>();
        param.put("cascadeId", cascadeId);
        param.put("updateTime", new Date());
        getNamedJdbcTemplate().update(sql, param);
    }

    /**
     * Soft-deletes every row of the org at once, including rows that were already deleted, whose
     * version is bumped again.
     */
    @Override
    public void deleteByOrgId(int orgId) {
        String sql = "update yunying.tx_cascade_account set isdel=1, account_version=account_version+1, update_time=:updateTime where org_id=:orgId";
        Map<String, Object> param = new HashMap<>();
        param.put("orgId", orgId);
        param.put("updateTime", new Date());
        getNamedJdbcTemplate().update(sql, param);
    }

    /**
     * Returns non-deleted accounts of the given orgs; when status is null, all statuses are kept.
     */
    @Override
    public List<TXCascadeAccount> getTXCascadeAccountListByStatusAndOrgIds(Collection<Integer> orgIds, Integer status) {
        SingleSqlBuilder<TXCascadeAccount> builder = createSqlBuilder();

        builder.in("orgId", orgIds);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        if (status != null) {
            builder.eq("status", status);
        }
        return queryList(builder);
    }

    /**
     * Selects only the accountType property and returns null when no row has that id. Deleted rows
     * are not excluded.
     */
    @Override
    public Integer getAccountTypeById(Long id) {
        SingleSqlBuilder<TXCascadeAccount> builder = createSqlBuilder("accountType");
        builder.eq("id", id);
        TXCascadeAccount account = uniqueResult(builder);
        return account == null ? null : account.getAccountType();
    }
}
