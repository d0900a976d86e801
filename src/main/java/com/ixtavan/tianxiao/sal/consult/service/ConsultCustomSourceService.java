package com.ixtavan.tianxiao.sal.consult.service;

import com.ixtavan.tianxiao.sal.consult.dto.ConsultCustomSourceDto;

import java.util.List;

/**
 *
 * 咨询线索来源
 *
 */
public interface ConsultCustomSourceService {

	/**
	 * 添加自定义咨询线索来源
	 * @param agencyId
	 * @param label
	 * @return
	 */
	ConsultCustomSourceDto add(Long agencyId, String label);

	/**
	 * 删除自定义咨询线索来源
	 * @param agencyId
	 * @param id
	 */
	void del(Long agencyId, Long id);

	/**
	 * 修改自定义咨询线索来源
	 * @param agencyId
	 * @param id
	 * @param label
	 * @return
	 */
	ConsultCustomSourceDto edit(Long agencyId, Long id, String label);

	/**
	 * 暂停自定义咨询线索来源
	 * @param agencyId
	 * @param id
	 * @param isPaused
	 * @return
	 */
	ConsultCustomSourceDto pause(Long agencyId, Long id, Integer isPaused);

	/**
	 * 排序自定义咨询线索来源
	 * @param agencyId
	 * @param sort
	 */
	void sort(Long agencyId, String sort);

	/**
	 * 查看自定义咨询线索列表
	 * 参数非法时后台处理,不影响服务可用性
	 * @param agencyId
	 * @param scope (0系统,1自定义,其他全部)
	 * @param isPaused (0或1)
	 * @return
	 */
	List<ConsultCustomSourceDto> list(Long agencyId, Integer scope, Integer isPaused);

	/**
	 *
	 * 根据咨询来源ID获取咨询来源名称
	 *  @param sourceId
	 *  @return
	 */
	String getConsultSourceStr(Long sourceId);
}
