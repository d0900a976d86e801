package com.ixtavan.tianxiao.sal.push.service;

import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.sal.push.dto.ConsultUserCacheDto;
import com.ixtavan.tianxiao.sal.push.dto.OrgCacheDto;

/**
 * Id types vary: getOrgNumber and getKefuId return Integer, the user and student lookups return
 * Long, and ids are boxed except in the kefu pair, which takes primitive long.
 */
public interface UserCacheService {

    /**
     * 查询机构信息
     *
     * @param number
     * @return
     */
    public OrgCacheDto getOrg(Long number);

    /**
     * 查询机构tx_number
     *
     * @param orgId
     * @return
     */
    public Integer getOrgNumber(Long orgId);

    /**
     * 查询但是短信用户信息
     *
     * @param consultUser
     * @return
     */
    public ConsultUserCacheDto getConsultUser(TxConsultUser consultUser);

    /**
     * 根据短线用户id查询用户id，并设置缓存
     *
     * @param consultUserId
     * @return
     */
    public Long getUserIdFromDb(Long consultUserId);


    /**
     * 根据短线用户id查询学生id，并设置缓存，注意学生id和用户id不能混用
     *
     * @param consultUserId
     * @param orgId
     * @return
     */
    public Long getStudentIdFromDb(Long consultUserId, Long orgId);

    /**
     * 查询机构下用户的类型
     *
     * @param consultUser
     * @return
     */
    public Integer getUserRole(TxConsultUser consultUser);

    /**
     * 查询机构下默认客服id
     *
     * @param consultUserId
     * @return
     */
    public Integer getKefuId(long consultUserId);

    /**
     * 设置机构下默认客服id
     *
     * @param consultUserId
     * @param kefuId
     */
    public void setKefuId(long consultUserId, Integer kefuId);

}
