package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.sal.organization.constant.CascadeSearchSource;
import com.ixtavan.tianxiao.sal.organization.org.dto.AccountSelectionDto;
import com.ixtavan.tianxiao.sal.organization.org.dto.TxCascadeCredentialDto;
import com.ixtavan.tianxiao.sal.organization.org.dto.TxCascadeCredentialSelectionDto;
import com.ixtavan.tianxiao.sal.organization.todo.dto.HeadTeacherRespDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface TxCascadeCredentialService {
    /**
     * Both this and the next method return names keyed by Long for one org.
     */
    Map<Long,String> getByTxCasCadeIds(Long orgId);

    Map<Long,String> getByTxCasCadeIdWithDelete(Long orgId);

    TxCascadeCredentialDto getByTxCasCade(Long id, Integer orgNumber);

    /**
     * orgId is a Long here, while getByTxCasCade takes an Integer orgNumber.
     */
    List<TxCascadeCredentialDto> getTxCascadeCredentialList(Long orgId);

    boolean isShowMobile(Long orgId, Integer cascadeId);

    List<TxCascadeCredentialDto> getTxCascadeCredentialList(Long orgId, Integer hdTeacherId);

    /**
     * 获取所有可用的同工信息.
     *
     * @param orgId
     * @param studentId
     * @param source
     * @param requestDto 选择条件
     * @return
     */
    List<TxCascadeCredentialSelectionDto> getTxCascadeCredentialList(Integer orgId, Long studentId, CascadeSearchSource source, AccountSelectionDto requestDto);

    /**
     * 设置cascade 头像
     * @param orgId
     * @param cascadeId
     * @param userId
     * @param picUrl
     */
	void setAvatar(Long orgId, Integer cascadeId, Long userId, String picUrl);

	/**
	 * orgId and campusId are both Long, keyword narrows the results, and pageDto pages them.
	 */
	List<HeadTeacherRespDto> listPcHeadTeacher(Long orgId, String keyword, Long campusId, PageDto pageDto);

	/**
	 * Looks up by the mobile string alone, with no organization id.
	 */
	TXCascadeCredential getByMobile(String mobile);

    /**
     * Returns a TXCascadeCredential rather than nothing.
     */
    TXCascadeCredential modifyPassword(Integer accountId, String password);

    /**
     * Keys are Integer account ids, while getCascadeIdsLikeName returns Long ids.
     */
    Map<Integer,String> getNameMapByAccountIds(Collection<Integer> accountIds);

    List<Long> getCascadeIdsLikeName(long orgId, String names);

    /** The signed teacher of the org whose mobile is the staff account's, or null. */
    OrgTeacher getTeacherByAccount(Long orgId, int cascadeId);
}
