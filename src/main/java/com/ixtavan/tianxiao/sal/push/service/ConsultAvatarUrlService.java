/*
 * Declares one lookup that returns an organization's consult avatar URL and name for customer-side
 * users.
 */
package com.ixtavan.tianxiao.sal.push.service;

import com.ixtavan.tianxiao.sal.push.dto.ConsultAvatarUrlAndNameDto;

public interface ConsultAvatarUrlService {

    /**
     * 为c端用户提供组件头像URL
     *
     * @param orgId
     * @return
     */
    public ConsultAvatarUrlAndNameDto getConsultAvatarUrl(Long orgId);

}
