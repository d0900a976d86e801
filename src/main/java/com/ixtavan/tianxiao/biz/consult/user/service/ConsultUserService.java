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
	 * @param keepConsultSource
	 * @return 线索ID
	 * @throws BussinessException 
	 * @see ConsultUserService#mergeCosulter(MergeConsulterRequestDto, Long, Long)
	 */
	Long saveConsultUser(Long orgId, ConsulterRequestDto request, Boolean keepConsultSource) throws BussinessException;

	/**
	 * 获取
	 * 
	 * @param orgId
	 * @param cascadeId
	 * @param consulterId
	 * @param showComments
	 * @return
	 * @throws NonConsultUserException
	 */
	ConsulterResponseDto getConsultUser(Long orgId, Long cascadeId, Long consulterId, Integer showComments)
			throws NonConsultUserException;

	/**
	 * Takes the same values as getConsultUser, with the consulter id first, but declares no checked
	 * exception and returns a different response type.
	 */
	ConsultUserResponse getConsultUserInfo(Long consultId, Long cascadeId, Long orgId, Integer showComments);

	/**
	 * 
	 * @param orgId
	 * @param consultUserId
	 * @param userNumber
	 * @return
	 * @throws NonConsultUserException
	 */
	GetConsulterInfoResponseDto getExistStudentId(Long orgId, Long consultUserId, Long userNumber)
			throws NonConsultUserException;

	/**
	 * 查询线索列表
	 */
	List<SimpleConsulterInfoResponseDto> searchConsulterInfos(Integer type, Long orgId, ListConsulterRequestDto request,
			PageDto pageDto);

	/**
	 * 
	 * @param consulterId
	 * @param mobile
	 * @param orgId
	 * @param cascadeId
	 * @return
	 * @throws NonConsultUserException
	 */
	CallStudentInfoResponseDto getCallStudentInfoByMobile(Long consulterId, String mobile, Long orgId,
			Integer cascadeId) throws NonConsultUserException;

	/**
	 * 
	 * @param consulterId
	 * @param studentId
	 * @param mobile
	 * @param callUserType
	 * @param orgId
	 * @return
	 * @throws NonConsultUserException
	 */
	BidirectionalCallResponse callStudent(Long consulterId, Long studentId, String mobile, CallUserType callUserType,
			Long orgId) throws NonConsultUserException;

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
	void mergeCosulter(MergeConsulterRequestDto request,Long orgId,Long cascadeId) throws BussinessException;

	/**
	 * The birthday is matched by a date format and a value as strings, and results are paged by pageDto.
	 */
	List<TxConsultUser> searchHasMobileConsulter(PageDto pageDto, String format, String value);
	
	// 销售约课时注册线索
	Long regConsulter(Long orgId, String openId, String showName, Long studentId);
	
	// 删除线索
	void delConsulter(Long consulterId, Long orgId);
	
	// 添加线索，消息队列推送队列
	void addSysBacklog(Long orgId, Long consultUserId);
	
	// 更新线索，消息队列推送队列
	void updateSysBacklog(Long orgId, Long consultUserId);
	
	// 线索分配
	void assign(Long orgId, Long cascadeId, Long consulterId);
	
	// 抓取线索
	TxConsultUser pull(Long orgId, Long cascadeId, Long consulterId, boolean checkRule);
	
	// 批量抓取线索
	List<TxConsultUser> batchPull(Long orgId, Long cascadeId, Collection<Long> consultUserIds, boolean checkRule, Integer confirm);
	
	// 放回线索
	void push(Long orgId, Long cascadeId, Long consulterId);
	
	// 批量放回线索
	void batchPush(Long orgId, Long cascadeId, Collection<Long> consultUserIds, Integer confirm);
	
	// 线索转交
	void passto(Long orgId, Long cascadeIdFrom, Long cascadeIdTo, Long consultUserId);
	
	// 线索批量转交
	void batchPassto(Long orgId, Long cascadeIdFrom, Long cascadeIdTo, Collection<Long> consultUserIds, Integer confirm);
	
	// 线索转化
	Long convertToStudent(Long orgId, Long cascadeId, Long consulterId, Integer confirm);
	
	// 线索批量转化
	List<Long> batchConvertToStudent(Long orgId, Long cascadeId, Collection<Long> consultUserIds, Integer confirm);
	
	// 线索转咨询
	void changeStatus(Long orgId, Long cascadeId, Long consulterId, Integer targetStatus, String note);
	
	// 线索批量转咨询
	void batchChangeStatus(Long orgId, Long cascadeId, Collection<Long> consultUserIds, Integer newStatus, String note, Integer confirm);
	
	// 线索转来源
	void changeSource(Long orgId, Long cascadeId, Long consulterId, Integer type);
	
	// 重新定义线索可转化(改销售线索规则)
	void changeConsultStatus(Long orgId, Long cascadeId, Long consulterId, Integer consultStatus);
	
	// 修改下次提醒时间
	void changeNextRemindTime(Long orgId, Long cascadeId, Long consulterId, Long remindTime);
	
	// 线索转出
	List<OutLineDto> getOutLine(Long orgId, Long cascadeId);
	
	// 列出线索
	List<ConsulterListDto> listConsulter(Long orgId, Long cascadeId, ConsulterListQueryParam queryParam, PageDto page);
	
	// 列出通话记录
	List<ConsultCallRecordDto> listConsultCallRecord(Long orgId, Long cascadeId, Long studentId, Long consulterId);
	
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
	 * Takes Integer arguments, while the rest of the interface uses Long.
	 */
	TxConsultUser testTransaction(Integer vaule, Integer throwsException);

	// 保存接口
	Long saveConsultUserInfoAndCustomFieldValues(ConsultUserInfo consultUserInfo, Long orgId, Boolean keepConsultSource);
}
