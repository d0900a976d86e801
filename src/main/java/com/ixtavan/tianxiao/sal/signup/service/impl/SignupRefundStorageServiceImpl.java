/*
 * Reads a refund's stored attachment rows, filtered by org, refund and product, and copies the id,
 * refund id, storage id and remark of each row into a DTO with no further lookups.
 */
package com.ixtavan.tianxiao.sal.signup.service.impl;

import com.ixtavan.tianxiao.dal.signup.dao.SignupRefundStorageDao;
import com.ixtavan.tianxiao.dal.signup.po.TxSignupRefundStorage;
import com.ixtavan.tianxiao.sal.signup.dto.SignupRefundStorageDto;
import com.ixtavan.tianxiao.sal.signup.service.SignupRefundStorageService;
import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SignupRefundStorageServiceImpl implements SignupRefundStorageService {

    @Autowired
    private SignupRefundStorageDao signupRefundStorageDao;

    /**
     * The refund's pictures in the order saved; a row with storage id 0 carries only the remark.
     */
    @Override
    public List<SignupRefundStorageDto> getSignupRefundStorages(Long orgId, Long refundId, Long productId,
            Long productType) {
        List<SignupRefundStorageDto> result = Lists.newArrayList();
        // The third filter argument is left null; rows keep the DAO's order, and no rows give an
        // empty list.
        for (TxSignupRefundStorage storage : signupRefundStorageDao.getTxSignupRefundStorage(orgId, refundId, null,
                productId, productType)) {
            SignupRefundStorageDto dto = new SignupRefundStorageDto();
            dto.setId(storage.getId());
            dto.setRefundId(storage.getRefundId());
            dto.setStorageId(storage.getStorageId());
            dto.setRemark(storage.getRemark());
            result.add(dto);
        }
        return result;
    }
}
