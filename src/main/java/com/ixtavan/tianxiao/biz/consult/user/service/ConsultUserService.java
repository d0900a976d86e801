package com.ixtavan.tianxiao.biz.consult.user.service;

import com.ixtavan.tianxiao.biz.consult.dto.request.MergeConsulterRequestDto;
import com.ixtavan.tianxiao.biz.consult.dto.response.ConsultCallRecordDto;
import com.ixtavan.tianxiao.biz.consult.enums.CallUserType;
import com.ixtavan.tianxiao.biz.consult.user.dto.ConsultUserInfo;
import com.ixtavan.tianxiao.biz.consult.user.dto.ConsultUserResponse;
import com.ixtavan.tianxiao.biz.consult.user.dto.ConsulterDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.request.ConsulterRequestDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.request.ListConsulterRequestDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.CallStudentInfoResponseDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.ConsulterResponseDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.GetConsulterInfoResponseDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.OutLineDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.SimpleConsulterInfoResponseDto;
import com.ixtavan.tianxiao.biz.consult.user.exception.NonConsultUserException;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListDto;
import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListQueryParam;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.callservice.dto.BidirectionalCallResponse;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Consult user (clue) operations: saving, queries, calling, assignment, pull and push, transfer,
 * conversion to student and status changes. Several methods declare a checked
 * NonConsultUserException or BussinessException that callers must handle.
 */
public interface ConsultUserService {

	/**
	 * 保存线索,可能会报错，请注意接行处理
	 * @param orgId
	 * @param request
	 * @param isPublic
	 * @return 线索ID
	 * @throws BussinessException 
	 * @see ConsultUserService#mergeCosulter(MergeConsulterRequestDto, Long, Long)
	 */
	Long saveConsultUser(Long orgId, ConsulterRequestDto request, Boolean isPublic) throws BussinessException;

	/**
	 * 获取
	 * 
	 * @param orgId
	 * @param consultUserId
	 * @param operatetType
	 * @param operatorUserId
	 * @return
	 * @throws NonConsultUserException
	 */
	ConsulterResponseDto getConsultUser(Long orgId, Long consultUserId, Long operatetType, Integer operatorUserId)
			throws NonConsultUserException;

	/**
	 * Takes the same arguments as getConsultUser but declares no checked exception and returns a
	 * different response type.
	 */
	ConsultUserResponse getConsultUserInfo(Long orgId, Long consultUserId, Long operatetType, Integer operatorUserId);

	/**
	 * 
	 * @param orgId
	 * @param consultUserId
	 * @param operatorUserId
	 * @return
	 * @throws NonConsultUserException
	 */
	GetConsulterInfoResponseDto getExistStudentId(Long orgId, Long consultUserId, Long operatorUserId)
			throws NonConsultUserException;

	/**
	 * 查询线索列表
	 */
	List<SimpleConsulterInfoResponseDto> searchConsulterInfos(Integer type, Long orgId, ListConsulterRequestDto request,
			PageDto pageDto);

	/**
	 * 
	 * @param orgId
	 * @param mobile
	 * @param operatetType
	 * @param operatorUserId
	 * @return
	 * @throws NonConsultUserException
	 */
	CallStudentInfoResponseDto getCallStudentInfoByMobile(Long orgId, String mobile, Long operatetType,
			Integer operatorUserId) throws NonConsultUserException;

	/**
	 * 
	 * @param orgId
	 * @param consultUserId
	 * @param mobile
	 * @param callUserType
	 * @param userId
	 * @return
	 * @throws NonConsultUserException
	 */
	BidirectionalCallResponse callStudent(Long orgId, Long consultUserId, String mobile, CallUserType callUserType,
			Long userId) throws NonConsultUserException;

	/**
	 * 
	 * @param orgId
	 * @param consultUserId
	 * @return
	 * @throws NonConsultUserException
	 */
	ConsulterDto getConsultUserBaseInfo(Long orgId, Long consultUserId) throws NonConsultUserException;

	/**
	 * 合并线索，可能会抛出业务异常，请注意接行处理
	 * @param request
	 * @throws BussinessException 
	 */
	void mergeCosulter(MergeConsulterRequestDto request,Long orgId,Long userId) throws BussinessException;

	/**
	 * Date bounds come in as strings, and results are paged by pageDto.
	 */
	List<TxConsultUser> searchHasMobileConsulter(PageDto pageDto, String startdate, String enddate);
	
	// 销售约课时注册线索
	Long regConsulter(Long orgId, String name, String mobile, Long operatorId);
	
	// 删除线索
	void delConsulter(Long orgId, Long id);
	
	// 添加线索，消息队列推送队列
	void addSysBacklog(Long orgId, Long consultUserId);
	
	// 更新线索，消息队列推送队列
	void updateSysBacklog(Long orgId, Long consultUserId);
	
	// 线索分配
	void assign(Long orgId, Long consultUserId, Long assignedId);
	
	// 抓取线索
	TxConsultUser pull(Long orgId, Long consultUserId, Long userId, boolean force);
	
	// 批量抓取线索
	List<TxConsultUser> batchPull(Long orgId, Long userId, Collection<Long> consultUserIds, boolean force, Integer way);
	
	// 放回线索
	void push(Long orgId, Long consultUserId, Long userId);
	
	// 批量放回线索
	void batchPush(Long orgId, Long userId, Collection<Long> consultUserIds, Integer way);
	
	// 线索转交
	void passto(Long orgId, Long userId, Long passToUserId, Long consultUserId);
	
	// 线索批量转交
	void batchPassto(Long orgId, Long userId, Long passToUserId, Collection<Long> consultUserIds, Integer way);
	
	// 线索转化
	Long convertToStudent(Long orgId, Long consultUserId, Long userId, Integer isPublic);
	
	// 线索批量转化
	List<Long> batchConvertToStudent(Long orgId, Long userId, Collection<Long> consultUserIds, Integer isPublic);
	
	// 线索转咨询
	void changeStatus(Long orgId, Long consultUserId, Long userId, Integer targetStatus, String note);
	
	// 线索批量转咨询
	void batchChangeStatus(Long orgId, Long consultUserId, Collection<Long> consultUserIds, Integer newStatus, String note, Integer way);
	
	// 线索转来源
	void changeSource(Long orgId, Long consultUserId, Long statusId, Integer type);
	
	// 重新定义线索可转化(改销售线索规则)
	void changeConsultStatus(Long orgId, Long consultUserId, Long orgSaleClueRuleId, Integer isNotConvertToStudent);
	
	// 修改下次提醒时间
	void changeNextRemindTime(Long orgId, Long consultUserId, Long userId, Long remindTime);
	
	// 线索转出
	List<OutLineDto> getOutLine(Long orgId, Long consultUserId);
	
	// 列出线索
	List<ConsulterListDto> listConsulter(Long orgId, Long studentId, ConsulterListQueryParam queryParam, PageDto page);
	
	// 列出通话记录
	List<ConsultCallRecordDto> listConsultCallRecord(Long orgId, Long consultUserId, Long callTimeStart, Long callTimeEnd);
	
	/**
	 * Looks up the consult user linked to a student within one org.
	 */
	TxConsultUser getConsultUserByStudetnId(Long orgId, Long studentId);

	/**
	 * Looks up by id alone, with no org scoping, unlike the overload above.
	 */
	TxConsultUser getConsultUser(Long consultUserId);
	
	/*
	 * 修改营销抓取线索的最近浏览时间
	 */
	boolean changeLastBrowseTime(Long consultUserId, Date curTime);
	
	/**
	 * 超期未联系释放到未分配
	 * @return
	 */
	int release();
	
	/**
	 * 将线索转学员ID迁移到独立线索域
	 * 如果数据量很大可以多次调用
	 * @param pageDto
	 * @return
	 */
	int syncStudentId(PageDto pageDto);
	
	/**
	 * Takes Integer ids, while the rest of the interface uses Long.
	 */
	TxConsultUser testTransaction(Integer orgId, Integer userId);

	// 保存接口
	Long saveConsultUserInfoAndCustomFieldValues(ConsultUserInfo consultUserInfo, Long userId, Boolean isNew);
}
