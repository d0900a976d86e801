/*
 * Manages an organization's to-do items (backlogs). It creates and edits them together with their
 * participant rows, and it deletes them, marks them finished, lists them, builds the detail and
 * home-page views, and pushes reminder notices for a scheduled task. Each backlog row holds the
 * creator's cascade id and points at a student or a consult user. Participant rows, one per
 * cascade id, hold each person's own finish flag. Creating, editing and deleting can also record
 * an entry through the student comment service. Edits to system backlogs copy the new end time to
 * the linked student or consult user as their next remind time. Read paths resolve related names
 * and avatars in batches before filling the returned DTOs.
 */
package com.ixtavan.tianxiao.sal.organization.todo.service.impl;

import com.ixtavan.tianxiao.constant.BackLogType;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.constant.OrderBy;
import com.ixtavan.tianxiao.constants.org.BizConf;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCrontabTaskDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgCrontabTaskLog;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.push.constant.NoticeType;
import com.ixtavan.tianxiao.dal.push.dto.content.NoticeMsgContent;
import com.ixtavan.tianxiao.dal.push.utils.ActionUtil;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.todo.constant.BacklogOperation;
import com.ixtavan.tianxiao.dal.todo.constant.BacklogStatus;
import com.ixtavan.tianxiao.dal.todo.dao.TxBacklogDao;
import com.ixtavan.tianxiao.dal.todo.dao.TxBacklogOperationLogDao;
import com.ixtavan.tianxiao.dal.todo.dao.TxBacklogParticipantDao;
import com.ixtavan.tianxiao.dal.todo.po.TxBacklog;
import com.ixtavan.tianxiao.dal.todo.po.TxBacklogOperationLog;
import com.ixtavan.tianxiao.dal.todo.po.TxbacklogParticipant;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.exception.PermissionException;
import com.ixtavan.tianxiao.sal.common.api.AccountApiService;
import com.ixtavan.tianxiao.sal.common.api.ConsulterAPIService;
import com.ixtavan.tianxiao.sal.common.api.OrgStudentApiService;
import com.ixtavan.tianxiao.sal.common.api.TXStudentCommentAPIService;
import com.ixtavan.tianxiao.sal.organization.org.service.impl.RequestSourceDesc;
import com.ixtavan.tianxiao.sal.organization.todo.constant.GroupType;
import com.ixtavan.tianxiao.sal.organization.todo.constant.RelatedStudentType;
import com.ixtavan.tianxiao.sal.organization.todo.constant.RemindType;
import com.ixtavan.tianxiao.sal.organization.todo.constant.TaskStatus;
import com.ixtavan.tianxiao.sal.organization.todo.constant.TodoErrorCode;
import com.ixtavan.tianxiao.sal.organization.todo.constant.param.HomepageParamExpired;
import com.ixtavan.tianxiao.sal.organization.todo.constant.param.HomepageParamUnexpired;
import com.ixtavan.tianxiao.sal.organization.todo.dto.BackLogHomePageDto;
import com.ixtavan.tianxiao.sal.organization.todo.dto.BackLogHomePageListDto;
import com.ixtavan.tianxiao.sal.organization.todo.dto.BacklogAccountDto;
import com.ixtavan.tianxiao.sal.organization.todo.dto.BacklogDto;
import com.ixtavan.tianxiao.sal.organization.todo.dto.BacklogHomepageSearchDto;
import com.ixtavan.tianxiao.sal.organization.todo.dto.BacklogListResponseDto;
import com.ixtavan.tianxiao.sal.organization.todo.dto.RelatedStudent;
import com.ixtavan.tianxiao.sal.organization.todo.dto.SaveBacklogDto;
import com.ixtavan.tianxiao.sal.organization.todo.service.TxBacklogService;
import com.ixtavan.tianxiao.sal.organization.utils.DataAuthority;
import com.ixtavan.tianxiao.sal.push.service.ConsultMessageService;
import com.ixtavan.tianxiao.sal.push.utils.PushTipFactory;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.CollectionHelper;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service whose state is only its injected DAOs and API services, so one instance can serve
 * concurrent calls. Write methods run in transactions that roll back on any exception, checked
 * ones included.
 */
@Service
public class TxBacklogServiceImpl implements TxBacklogService{
	
	private static final Logger log = LoggerFactory.getLogger(TxBacklogServiceImpl.class);
	
	/**
	 * Action key passed to ActionUtil.getAction when building a reminder notice. The backlog id
	 * goes with it as the parameter "bid".
	 */
	private static final String BACKLOG_ACTION = "backlog_info";
	
	@Autowired
	private OrgAccountDao orgAccountDao;
	@Autowired
	private TxBacklogDao txBacklogDao;
	@Autowired
	private TxConsultUserDao txConsultUserDao;
	@Autowired
	private OrgStudentDao orgStudentDao;
	@Autowired
	private OrgCrontabTaskDao orgCrontabTaskDao;
	@Autowired
	private TxBacklogParticipantDao txBacklogParticipantDao;
	@Autowired
	private TxBacklogOperationLogDao txBacklogOperationLogDao;
	/**
	 * Same DAO type as txConsultUserDao. syncStudentInfo reads the consult user through this field
	 * and writes it back through the other one.
	 */
	@Autowired
	private TxConsultUserDao consultUserDao;
	@Autowired
	private ConsultMessageService messageService;
	@Autowired
	private ConsulterAPIService consulterAPIService;
	@Autowired
	private OrgStudentApiService studentApiService;
	@Autowired
	private AccountApiService accountApiService;
	@Autowired
	private TXStudentCommentAPIService txStudentCommentAPIService;


	/**
	 * A positive backlogId selects the update path, and the backlog must belong to orgId. A null,
	 * zero or negative id creates a new backlog. The method returns the id of the saved row in
	 * both cases.
	 */
	@Override
	@Transactional(rollbackFor = {Exception.class, BussinessException.class})
	public Long saveOrUpdateBacklog(Long orgId, Long cascadeId, SaveBacklogDto saveBacklogDto) throws CloneNotSupportedException {
		Long backlogId = saveBacklogDto.getBacklogId();
		if(backlogId != null && backlogId > 0) {
			log.info("updateBacklog------saveBacklogDto={}",saveBacklogDto);
			TxBacklog txBacklogInDB = txBacklogDao.getBacklogByIdAndOrgId(backlogId, orgId);
			// The edits go onto a clone, and txBacklogInDB is later passed beside it to
			// saveByBacklogUpdate as the state before the edit.
			TxBacklog txBacklogNew = null != txBacklogInDB ? txBacklogInDB.clone() : null;
			if (null != txBacklogInDB) {
				// Order matters here. Both checks read the stored end time and related ids from
				// the clone, and backlogDto2Po overwrites those values on the next step.
				// Validation therefore has to run before any field is changed.
				verifyParamAndStatus(txBacklogNew, saveBacklogDto, cascadeId);
				syncStudentInfo(txBacklogNew, saveBacklogDto, orgId);
				backlogDto2Po(saveBacklogDto, txBacklogNew, orgId, cascadeId);
				txBacklogDao.update(txBacklogNew, true);
				// addDefault is true, so the caller is always in the new set. verifyParamAndStatus
				// has already required the caller to be the creator, so the creator can never be
				// dropped from the participants by an edit.
				List<TxbacklogParticipant> participantsNew = getParticipants(orgId, cascadeId, txBacklogNew.getId(), saveBacklogDto.getParticipants(), true);
				List<TxbacklogParticipant> participantsInDB = txBacklogParticipantDao.listByBackLogId(backlogId, null);
				//非原有，需新增participants
				List<TxbacklogParticipant> participantsAdd = new ArrayList<>();
				//原有，需delete participants
				List<Long> participantIdsDel = new ArrayList<>();
				// Participants are diffed by cascade id only. For example, stored {5, 7} and
				// requested {5, 9} add a row for 9 and delete the row of 7. The row for 5 is left
				// alone, so its finish flag survives the edit.
				boolean find = false;
				for (TxbacklogParticipant objNew : participantsNew) {
					find = false;
					for (TxbacklogParticipant objOld : participantsInDB) {
						if (objNew.getCascadeId().longValue() == objOld.getCascadeId().longValue()) {
							find = true;
						}
					}
					if (!find) {
						participantsAdd.add(objNew);
					}
				}
				for (TxbacklogParticipant objOld : participantsInDB) {
					find = false;
					for (TxbacklogParticipant objNew : participantsNew) {
						if (objNew.getCascadeId().longValue() == objOld.getCascadeId().longValue()) {
							find = true;
						}
					}
					if (!find) {
						participantIdsDel.add(objOld.getId());
					}
				}
				// Removed participants are deleted physically by row id, not flagged. Deletes run
				// before inserts.
				if (CollectionUtils.isNotEmpty(participantIdsDel)) {
					txBacklogParticipantDao.physicallyDelByIds(participantIdsDel);
				}
				if (CollectionUtils.isNotEmpty(participantsAdd)) {
					txBacklogParticipantDao.saveAll(participantsAdd, false);
				}
				// userId stays null when the backlog is linked to a consult user instead of a
				// student. The update comment is still recorded in that case.
				Long userId = null;
				if (null != txBacklogNew.getStudentId() && txBacklogNew.getStudentId() > 0) {
					OrgStudent student = orgStudentDao.getById(txBacklogNew.getStudentId());
					userId = student.getUserId();
				}
				txStudentCommentAPIService.saveByBacklogUpdate(userId, txBacklogInDB, txBacklogNew, participantsInDB, participantsNew);
				
				return txBacklogNew.getId();
			} else {
				throw new BussinessException(TodoErrorCode.BACKLOG_NOT_EXIST);
			}
		} else {
			// A new backlog gets the caller, plus every id in the participants string, as
			// participants.
			log.info("addBacklog------saveBacklogDto={}",saveBacklogDto);
			TxBacklog txBacklog = new TxBacklog();
			backlogDto2Po(saveBacklogDto, txBacklog, orgId, cascadeId);
			txBacklogDao.save(txBacklog);
			// The participant rows take the backlog id from txBacklog after save has run.
			List<TxbacklogParticipant> participants = getParticipants(orgId, cascadeId, txBacklog.getId(), saveBacklogDto.getParticipants(), true);
			txBacklogParticipantDao.saveAll(participants, false);
			// A comment is recorded only for FOLLOW_UP backlogs. A linked student wins over a
			// consult user, and a consult-user backlog passes a null user id. A backlog linked to
			// neither records nothing.
			if (txBacklog.getType() == BackLogType.FOLLOW_UP.getValue()) {
				if (null != txBacklog.getStudentId() && txBacklog.getStudentId() > 0) {
					OrgStudent student = orgStudentDao.getById(txBacklog.getStudentId());
					txStudentCommentAPIService.saveByBacklogAdd(student.getUserId(), txBacklog, participants);
				} else if (null != txBacklog.getConsultUserId() && txBacklog.getConsultUserId() > 0) {
					txStudentCommentAPIService.saveByBacklogAdd(null, txBacklog, participants);
				}
			}
			return txBacklog.getId();
		}
	}
	
	/**
	 * Builds unsaved participant rows from a comma-separated list of cascade ids. The Set drops
	 * duplicates, and blank pieces are skipped. For example, default 5 with "12, ,12,30" yields
	 * rows for 5, 12 and 30, in no guaranteed order. A piece that is not a number throws
	 * NumberFormatException.
	 */
	List<TxbacklogParticipant> getParticipants(Long orgId, Long cascadeId, Long txBacklogId, String participantsStr, boolean addDefault) {
		Set<Long> participantCascadeIds = new HashSet<>();
		if (addDefault) {
			participantCascadeIds.add(cascadeId);
		}
		if (StringUtils.isNotBlank(participantsStr)) {
			for (String obj : participantsStr.split(",")) {
				if (StringUtils.isNotBlank(obj)) {
					participantCascadeIds.add(Long.parseLong(obj));
				}
			}
		}
		
		List<TxbacklogParticipant> participants = new ArrayList<>();
		TxbacklogParticipant txbacklogParticipan = null;
		for (Long participantCascadeId : participantCascadeIds) {
			txbacklogParticipan = new TxbacklogParticipant(txBacklogId, orgId, participantCascadeId);
			participants.add(txbacklogParticipan);
		}
		return participants;
	}

	/**
	 * Removes the caller from a backlog, and soft-deletes the backlog itself when the caller is
	 * the creator of a not-yet-ended item or was its only participant.
	 */
	@Override
	@Transactional(rollbackFor = {Exception.class, BussinessException.class})
	public void delBacklog(Long orgId, Long cascadeId, Long backlogId) {
		Date now = new Date();
		// The lookup is by id alone. The org match is checked below before anything is changed.
		TxBacklog txBacklog = txBacklogDao.getById(backlogId);
		// Participants are read before the caller's row is removed. The single-participant test
		// and the comment service therefore still see the caller.
		List<TxbacklogParticipant> participants = txBacklogParticipantDao.listByBackLogId(backlogId);

		log.info("delBacklog---------backlogId={},orgId={},txBacklog={}", backlogId, orgId, txBacklog);
		if (null != txBacklog && DeleteStatus.NORMAL.getValue() == txBacklog.getDelStatus()) {
			if (null != txBacklog.getOrgId() && txBacklog.getOrgId().longValue() == orgId.longValue()) {
				// The caller's own participant row is always removed, even when the backlog row
				// itself stays.
				txBacklogParticipantDao.delBy(orgId, cascadeId, backlogId);
				boolean realDel = false;
				boolean addComment = false;
				// First rule: the creator deleting a backlog whose end time is still in the future
				// removes it for everyone, and this is the only case that records a delete
				// comment.
				if (txBacklog.getEndTime().getTime() > now.getTime()
						&& txBacklog.getCascadeId().intValue() == cascadeId.intValue()) {
					realDel = true;
					addComment = true;
				}
				// Second rule: if the caller was the sole participant, nobody is left, so the
				// backlog is removed without a comment. For example, an ended backlog by creator 5
				// with participants [5] is soft-deleted by rule two only.
				if (participants.size() == 1 && participants.get(0).getCascadeId().intValue() == cascadeId.intValue()) {
					realDel = true;
				}
				if (realDel) {
					// Soft delete: only the delStatus and updateTime columns are written.
					txBacklog.setDelStatus(DeleteStatus.DELETED.getValue());
					txBacklog.setUpdateTime(now);
					txBacklogDao.update(txBacklog, false, "delStatus", "updateTime");
				}
				if (addComment && txBacklog.getType() == BackLogType.FOLLOW_UP.getValue()) {
					if (null != txBacklog.getStudentId() && txBacklog.getStudentId() > 0) {
						OrgStudent student = orgStudentDao.getById(txBacklog.getStudentId());
						txStudentCommentAPIService.saveByBacklogDel(student.getUserId(), txBacklog, participants);
					} else if (null != txBacklog.getConsultUserId() && txBacklog.getConsultUserId() > 0) {
						txStudentCommentAPIService.saveByBacklogDel(null, txBacklog, participants);
					}
				}
			} else {
				// Reached when the backlog exists but its org id is null or belongs to another
				// organization.
				throw new BussinessException(TodoErrorCode.STUDENT_NOT_IN_ORG);
			}
		} else {
			throw new BussinessException(TodoErrorCode.BACKLOG_NOT_EXIST);
		}
	}
	
	/**
	 * Returns one page of backlogs for group type 0 to 3. Each entry has its related student or
	 * consult user filled with name and avatar.
	 */
	@DataAuthority(resourceTypes = RequestSourceDesc.BACK_LOG_LIST)
	@Override
	public BacklogListResponseDto getBacklogList(Long orgId, Long cascadeId, int groupType, PageDto page) {
		Preconditions.checkArgument(orgId != null, "orgId can not be null");
		Preconditions.checkArgument(groupType >= 0 && groupType <= 3, "groupType is illegal");
		
		// orgId is looked up as an OrgAccount id, and a missing account stops the request.
		OrgAccount account = orgAccountDao.getById(orgId);
		if (null == account) {
			throw new BussinessException(TodoErrorCode.ORG_NOT_EXIST);
		}
		BacklogListResponseDto responseDto = new BacklogListResponseDto();
		List<BacklogDto> backlogListDto = Lists.newArrayList();
		List<TxBacklog> list = Lists.newArrayList();

		responseDto.setGroupType(groupType);
		responseDto.setList(backlogListDto);
		
		// When this check grants access, cascadeId is cleared. The DAO then receives null instead
		// of the caller's id.
		boolean canAccess = RequestSourceDesc.BACK_LOG_LIST.canAccess("getBacklogList", this.getClass(), Long.class, int.class, PageDto.class);
        if(canAccess) {
        	cascadeId = null;
        }
		// The cascade id is narrowed to int for the DAO.
		list = txBacklogDao.getBacklogListByGroup(orgId, cascadeId == null ? null : cascadeId.intValue(), groupType, page);
		log.info("getBacklogList-------orgId={},groupType={},page={},list={}",orgId,GroupType.getNoteWithValue(groupType),page,list);

		List<Long> consultUserIds = new ArrayList<>();
		List<Long> studentIds = new ArrayList<>();
		if(CollectionUtils.isNotEmpty(list)) {
			
			// Each backlog goes into exactly one lookup list. It goes to the student list if its
			// student id is positive, and otherwise its consult user id is added, even when that
			// id is null or zero.
			for(TxBacklog po : list) {
				BacklogDto dto = new BacklogDto();
				backlogPo2Dto(po, dto);
				if (po.getStudentId() != null && po.getStudentId() > 0) {
					studentIds.add(po.getStudentId());
				} else {
					consultUserIds.add(po.getConsultUserId());
				}
				backlogListDto.add(dto);
			}
		}
		// Two batch lookups replace one query per row. Both maps are built even when a list is
		// empty, which yields an empty map.
		Map<Long,RelatedStudent> studentMap = buildStudents(studentIds, orgId);
		Map<Long,RelatedStudent> consultUserMap = buildConsultUsers(consultUserIds, orgId);
		for(BacklogDto dto : backlogListDto){
			RelatedStudent relatedStudent = null;
			// buildStudent returns null when neither id is positive, so such rows keep no related
			// person.
			if (dto.getRelatedStudent() == null) {
				log.warn("RelatedStudent is null!");
				continue;
			}
			if (dto.getRelatedStudent().getType() == RelatedStudentType.STUDENT.getValue()) {
				relatedStudent = studentMap.get(dto.getRelatedStudent().getStudentId());
			} else {
				relatedStudent = consultUserMap.get(dto.getRelatedStudent().getStudentId());
			}
			// If the lookup missed, the DTO keeps the bare type-and-id object that backlogPo2Dto
			// set, without name or avatar.
			if(relatedStudent!=null){
				dto.setRelatedStudent(relatedStudent);
			}else{
				log.warn("[Backlog] student is not exist.{}",dto.getRelatedStudent());
			}
		}
		return responseDto;
	}

	/**
	 * Sets the caller's finish flag on a backlog of this org and logs the change. finish is
	 * written as given, with no range check here.
	 */
	@Override
	@Transactional(rollbackFor = {Exception.class, BussinessException.class})
	public void setBacklogStatus(Long orgId, Long cascadeId, Long backlogId, int finish) {
		Preconditions.checkArgument(orgId != null, "orgId can not be null");
		Preconditions.checkArgument(backlogId != null && backlogId > 0, "backlogId is illegal");
		TxBacklog txBacklog = txBacklogDao.getBacklogByIdAndOrgId(backlogId, orgId);

		log.info("setBacklogStatus------txBacklog={}",txBacklog);
		if (null != txBacklog) {
			TxbacklogParticipant participant = txBacklogParticipantDao.getBy(orgId, cascadeId, txBacklog.getId());
			List<TxbacklogParticipant> participants = txBacklogParticipantDao.listByBackLogId(txBacklog.getId());
			
			// The backlog's own finish column changes only when the caller is the creator and
			// there is at most one participant row. Shared backlogs track completion per
			// participant instead.
			if (participants.size() <= 1 && cascadeId.longValue() == txBacklog.getCascadeId().longValue()) {
				txBacklog.setFinish(finish);
				txBacklogDao.update(txBacklog);
			}
			// The participant row is written, and an operation log is saved, only when the value
			// really changes. Repeating the same request leaves no extra log entries.
			if (participant != null && finish != participant.getFinish()) {
				participant.setFinish(finish);
				participant.setUpdateTime(new Date());
				txBacklogParticipantDao.update(participant);
				TxBacklogOperationLog operationLog = TxBacklogOperationLog.buildByFinish(backlogId, orgId, cascadeId, finish);
				txBacklogOperationLogDao.save(operationLog);
			}
		} else {
			throw new BussinessException(TodoErrorCode.BACKLOG_NOT_EXIST);
		}
	}
	
	/**
	 * Copies the fields needed for display. Blank content becomes "", and the related person
	 * carries only type and id at this point.
	 */
	private void backlogPo2Dto(TxBacklog po, BacklogDto dto) {
		dto.setIsSys(po.getIsSys());
		dto.setBacklogId(po.getId());
		dto.setContent(StringUtils.isNotBlank(po.getContent()) ? po.getContent() : "");
		dto.setFinish(po.getFinish());
		dto.setFinishString(TaskStatus.getNoteByValue(po.getFinish()));
		dto.setRelatedStudent(buildStudent(po.getConsultUserId(), po.getStudentId()));
		dto.setBacklogType(po.getType());
		if(null != po.getEndTime()) {
			dto.setEndTime(po.getEndTime().getTime());
			if(null != po.getRemindTime()) {
				// remindType is recovered from the gap between the stored remind time and the end
				// time. This reverses backlogDto2Po, which stores remindTime as endTime minus the
				// remind type's offset.
				dto.setRemindType(RemindType.getByDiff(po.getRemindTime().getTime() - po.getEndTime().getTime()).getValue());
			} else {
				dto.setRemindType(RemindType.NO_REMIND.getValue());
			}
		} else {
			// A missing end time is reported as the current time with no reminder.
			dto.setEndTime(System.currentTimeMillis());
			dto.setRemindType(RemindType.NO_REMIND.getValue());
		}
	}
	
	
	/**
	 * 构建关联的学生或者意向学员对象
	 */
	private RelatedStudent buildStudent(Long consultUserId, Long studentId) {
		// A positive student id wins over a consult user id. If neither is positive, the result is
		// null.
		RelatedStudent relatedStudent = null;
		if(null != studentId && studentId > 0) {
			relatedStudent = new RelatedStudent();
			relatedStudent.setType(RelatedStudentType.STUDENT.getValue());
			relatedStudent.setStudentId(studentId);
		} else if (null != consultUserId && consultUserId > 0) {
			relatedStudent = new RelatedStudent();
			relatedStudent.setType(RelatedStudentType.CONSULT.getValue());
			relatedStudent.setStudentId(consultUserId);
		}
		log.info("buildStudent------relatedStudent={}",relatedStudent);
		return relatedStudent;
	}
	
	/**
	 * Loads students of the org by id and returns them keyed by id with name and avatar. Ids with
	 * no matching student are simply absent, and an empty or null input returns an empty map.
	 */
	private Map<Long,RelatedStudent> buildStudents(Collection<Long> studentIds, Long orgId){
		HashMap<Long,RelatedStudent> retMap = new HashMap<>();
		if(null != studentIds && studentIds.size()>0){
			List<OrgStudent> students = orgStudentDao.getStudentByIds(orgId, studentIds);
			// The id map removes any duplicate rows before the result is built.
			Map<Long,OrgStudent> map = CollectionHelper.toIdMap(students);
			Map<Long,String> avatarMap = studentApiService.batchGetStudentAvatarUrl(students);
			Set<Long> keySet = map.keySet();
			for(Long id : keySet){
				String avatar = avatarMap.get(id);
				OrgStudent os = map.get(id);
				RelatedStudent relatedStudent = new RelatedStudent();
				relatedStudent.setType(RelatedStudentType.STUDENT.getValue());
				relatedStudent.setStudentId(id);
				relatedStudent.setName(map.get(id).getName());
				relatedStudent.setAvatar(avatar);
				retMap.put(map.get(id).getId(), relatedStudent);
			}
		}
		return retMap;
	}
	
	/**
	 * Loads consult users by id and returns them keyed by id. Each avatar is taken from the user's
	 * portrait.
	 */
	private Map<Long,RelatedStudent> buildConsultUsers(Collection<Long> consultUserIds, Long orgId){
		HashMap<Long,RelatedStudent> retMap = new HashMap<>();
		if(null != consultUserIds && consultUserIds.size()>0){
			List<TxConsultUser> consultUsers = txConsultUserDao.batchTxConsultUserByIds(consultUserIds,null,null);
			if (null != consultUsers) {
				// This runs before the loop, which reads each user's portrait as the avatar.
				consulterAPIService.batchSetConsultAvatarUrl(consultUsers);
				for (TxConsultUser user : consultUsers) {
					RelatedStudent relatedStudent = new RelatedStudent();
					relatedStudent.setType(RelatedStudentType.CONSULT.getValue());
					relatedStudent.setStudentId(user.getId());
					relatedStudent.setName(user.getName());
					relatedStudent.setAvatar(user.getPortrait());
					retMap.put(user.getId(), relatedStudent);
				}
			}
		}
		return retMap;
	}
	
	/**
	 * Fills a backlog row from the request, for both the create and update paths. Both related ids
	 * are reset to 0 first, so a relation left out of the request is cleared on update.
	 */
	private void backlogDto2Po(SaveBacklogDto dto, TxBacklog po, Long orgId, Long cascadeId) {
		Date now = new Date();
		po.setStudentId(0l);
		po.setConsultUserId(0l);
		po.setOrgId(orgId);
		po.setContent(StringUtils.isNotEmpty(dto.getContent()) ? dto.getContent() : "");
		// The end time from the request is used without a null check.
		po.setEndTime(new Date(dto.getEndTime()));
		// createTime is set only once, when the row has none. updateTime is refreshed on every
		// call.
		po.setCreateTime(null == po.getCreateTime() ? now : po.getCreateTime());
		po.setUpdateTime(now);
		// A missing type keeps the stored one, and falls back to NORMAL only for a new row.
		if (dto.getBacklogType() == null) {
			if (po.getType() == null) {
				po.setType(BackLogType.NORMAL.getValue());
			}
		} else {
			po.setType(dto.getBacklogType());
		}
		// The creator is fixed when the row is first built: creatorCascadeId if given, otherwise
		// the caller. Later updates never change it.
		if (po.getCascadeId() == null) {
			if (dto.getCreatorCascadeId() != null) {
				po.setCascadeId(dto.getCreatorCascadeId().intValue());
			} else {
				po.setCascadeId(cascadeId.intValue());
			}
		}
		// Only remind types from ON_TIME to TWO_DAY_AHEAD store a remind time, set as endTime
		// minus that type's offset. Any other value clears the reminder.
		if(dto.getRemindType() >= RemindType.ON_TIME.getValue() && dto.getRemindType() <= RemindType.TWO_DAY_AHEAD.getValue()) {
			po.setRemindTime(new Date(dto.getEndTime() - RemindType.getDiffByValue(dto.getRemindType())));
		} else {
			po.setRemindTime(null);
		}
		// A relation is set only when both type and id are present. A type other than CONSULT or
		// STUDENT leaves both ids at 0.
		if(null != dto.getType() && null != dto.getStudentId() ) {
			if(RelatedStudentType.CONSULT.getValue() == dto.getType()){
				//意向学员
				Long consultUserId = dto.getStudentId();
				// The consult user must exist, must not be deleted and must belong to orgId, or
				// the save is rejected.
				TxConsultUser consultUser = txConsultUserDao.getById(consultUserId, "id","orgId","delStatus", "studentId");
				if (null == consultUser || DeleteStatus.NORMAL.getValue() != consultUser.getDelStatus()) {
					throw new BussinessException(TodoErrorCode.STUDENT_NOT_EXIST);
				}
				if (orgId.longValue() != consultUser.getOrgId().longValue()) {
					throw new BussinessException(TodoErrorCode.STUDENT_NOT_IN_ORG);
				}
				po.setConsultUserId(consultUserId);
			} else if (RelatedStudentType.STUDENT.getValue() == dto.getType()){
				//学生
				Long studentId = dto.getStudentId();
				OrgStudent student = orgStudentDao.getById(studentId, "org_id","delStatus");
				if (null == student || DeleteStatus.NORMAL.getValue() != student.getDelStatus()) {
					throw new BussinessException(TodoErrorCode.STUDENT_NOT_EXIST);
				}
				if (orgId.longValue() != student.getOrgId().longValue()) {
					throw new BussinessException(TodoErrorCode.STUDENT_NOT_IN_ORG);
				}
				po.setStudentId(studentId);
				// A student backlog also records the first consult user row linked to that
				// student, if there is one, so both ids can be set.
				List<TxConsultUser> list = txConsultUserDao.lookByStudentId(orgId, studentId, "id", "studentId");

				if(CollectionUtils.isNotEmpty(list)){
					po.setConsultUserId(list.get(0).getId());
				}
			}
		}
		
	}


	/**
	 * Rejects edits unless the stored backlog is not in EXPIRED status, was created by the caller,
	 * has not ended before the current date and is not finished. The checks run in that order, and
	 * the first failing one throws.
	 */
	private void verifyParamAndStatus(TxBacklog txBacklog, SaveBacklogDto saveBacklogDto, Long cascadeId) {
		Date now = new Date();
		if (txBacklog.getStatus() == BacklogStatus.EXPIRED.getValue()) {
			throw new PermissionException("待办事项已过期，禁止修改。");
		}
		if (txBacklog.getCascadeId() != cascadeId.intValue()) {
			throw new PermissionException("仅创建人可以修改待办事项。");
		}
		if (txBacklog.getEndTime().before(DateUtil.getCurrentDate())) {
			throw new BussinessException(TodoErrorCode.CAN_NOT_EDIT_EXPIRED_BACKLOG);
		}
		if (BizConf.TRUE.intValue() == txBacklog.getFinish().intValue()) {
			throw new BussinessException(TodoErrorCode.CAN_NOT_EDIT_FINISH_BACKLOG);
		}
		//系统待办，并且关联了学生或意向学员，不允许直接改成其他人
		if (BizConf.TRUE.intValue() == txBacklog.getIsSys() && null != saveBacklogDto.getType() && saveBacklogDto.getStudentId() != null) {
			if (RelatedStudentType.CONSULT.getValue() == saveBacklogDto.getType()) {//意向学员
				if(null != txBacklog.getConsultUserId() && txBacklog.getConsultUserId().longValue() != saveBacklogDto.getStudentId().longValue()){
					throw new BussinessException(TodoErrorCode.CAN_NOT_EDIT_SYSTEM_BACKLOG_WITH_STUDENT);
				}
			} else {
				if (null != txBacklog.getStudentId() && txBacklog.getStudentId().longValue() != saveBacklogDto.getStudentId().longValue()) {
					throw new BussinessException(TodoErrorCode.CAN_NOT_EDIT_SYSTEM_BACKLOG_WITH_STUDENT);
				}
			}
		}
	}
	
	/**
	 * Only for system backlogs whose end time changes: the new end time is copied to the linked
	 * consult user's or student's nextRemindTime. This must run before backlogDto2Po, because the
	 * comparison needs the stored end time.
	 */
	private void syncStudentInfo(TxBacklog txBacklog, SaveBacklogDto saveBacklogDto, Long orgId) {
		//系统待办，且更新下次提醒时间，需要同步更新 同意向学员/学生 下次提醒时间
		if (BizConf.TRUE.intValue() == txBacklog.getIsSys() && saveBacklogDto.getEndTime() != txBacklog.getEndTime().getTime() && saveBacklogDto.getType() != null) {
			if (RelatedStudentType.CONSULT.getValue() == saveBacklogDto.getType()) {//意向学员
				// The request must name the same consult user already stored on the backlog. A
				// mismatch is reported as BACKLOG_NOT_EXIST.
				if (saveBacklogDto.getStudentId().longValue() != txBacklog.getConsultUserId()) {
					throw new BussinessException(TodoErrorCode.BACKLOG_NOT_EXIST);
				}
				TxConsultUser consulterUser = consultUserDao.getOrgConsultUser(orgId, txBacklog.getConsultUserId());
				if (null == consulterUser) {
					throw new BussinessException(TodoErrorCode.STUDENT_NOT_EXIST);
				}
				consulterUser.setNextRemindTime(new Date(saveBacklogDto.getEndTime()));
				consulterUser.setUpdateTime(new Date());
				// Only nextRemindTime and updateTime are written on the consult user.
				txConsultUserDao.update(consulterUser, "nextRemindTime", "updateTime");
			} else if (RelatedStudentType.STUDENT.getValue() == saveBacklogDto.getType()) {
				if (saveBacklogDto.getStudentId().longValue() != txBacklog.getStudentId()) {
					throw new BussinessException(TodoErrorCode.BACKLOG_NOT_EXIST);
				}
				OrgStudent orgStudent = orgStudentDao.getById(txBacklog.getStudentId());
				// A deleted or missing student stops the edit before anything is written.
				if (null == orgStudent || orgStudent.getDelStatus() != DeleteStatus.NORMAL.getValue()) {
					throw new BussinessException(TodoErrorCode.STUDENT_NOT_EXIST);
				}
				orgStudent.setNextRemindTime(new Date(saveBacklogDto.getEndTime()));
				orgStudent.setUpdateTime(new Date());
				orgStudentDao.update(orgStudent, "nextRemindTime", "updateTime");
			}
		}
	}
	
	/**
	 * Called by the scheduled task for one time window. When no backlog has a remind time in the
	 * window, only the task log is written: inserted when isNew, otherwise updated in executeTime
	 * and updateTime.
	 */
	@Override
	public void remind(Date startTime, Date endTime, OrgCrontabTaskLog taskLog, boolean isNew) {
		List<TxBacklog> result = txBacklogDao.getBacklogListByRemindTime(startTime, endTime);
		if (null == result || result.isEmpty()) {
			// 更新定时器log
			taskLog.setUpdateTime(new Timestamp(System.currentTimeMillis()));
			if (isNew) {
				orgCrontabTaskDao.save(taskLog);
			} else {
				orgCrontabTaskDao.update(taskLog, "executeTime","updateTime");
			}
		} else {
			prepared(result, taskLog, isNew);
		}
	}
	
	/**
	 * Sends one notice per active, unfinished participant of each backlog. A backlog without
	 * participant rows notifies its creator instead. The task log is written afterwards.
	 */
	private void prepared(List<TxBacklog> result, OrgCrontabTaskLog taskLog, boolean isNew) {
		for(TxBacklog backlog : result){
			List<TxbacklogParticipant> participants = txBacklogParticipantDao.listByBackLogId(backlog.getId(), null);
			if (CollectionUtils.isNotEmpty(participants)) {
				for (TxbacklogParticipant obj : participants) {
					if (!Flag.getBoolean(obj.getDelStatus())
							&& !Flag.getBoolean(obj.getFinish())) {
						pushBacklog(backlog.getId(), backlog.getContent(), obj.getOrgId(), obj.getCascadeId());
					}
				}
			} else {
				pushBacklog(backlog.getId(), backlog.getContent(), backlog.getOrgId(), backlog.getCascadeId().longValue());
			}
		}
		// 更新定时器log
		taskLog.setUpdateTime(new Timestamp(System.currentTimeMillis()));
		// remind calls this only with a non-empty list, so the last element exists. Its id is
		// stored as the task log value, and unlike the empty case, this update also writes that
		// column.
		taskLog.setValue(result.get(result.size()-1).getId());
		if (isNew) {
			orgCrontabTaskDao.save(taskLog);
		} else {
			orgCrontabTaskDao.update(taskLog, "executeTime", "updateTime", "value");
		}
	}
	
	/**
	 * Builds and sends one to-do notice whose action carries the backlog id as "bid". Any
	 * exception is logged and swallowed, so one failed push does not stop the loop in prepared or
	 * the task log update.
	 */
	private void pushBacklog(Long backlogId, String backlogContent, Long orgId, Long cascadeId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("bid", backlogId);
		// 推送
		log.info("[Notice] Todo notice");
		try {
			// The notice text is the TO_DO type's own text, a colon, then the backlog content.
			String content = NoticeType.TO_DO.getContent() + ":" + backlogContent;
			NoticeMsgContent notice = NoticeMsgContent.createNoticeContent(NoticeType.TO_DO, ActionUtil.getAction(BACKLOG_ACTION, param), content);
			notice.setTip(PushTipFactory.getTodo(backlogContent));
			notice.setPushTitle("待办提醒");
			messageService.sendNotice(orgId, cascadeId.intValue(), notice);
		} catch (Exception e) {
			log.error("[Notice] exception ", e);
		}
	}

	/**
	 * Returns one backlog with its related person, creator, participants and finish-history lines.
	 * The caller must be one of its participants.
	 */
	@Override
	public BacklogDto getBacklogDetail(Long orgId, Long cascadeId, Long bid) throws BussinessException {
		TxBacklog backlog = txBacklogDao.getById(bid);
		TxbacklogParticipant participant = txBacklogParticipantDao.getBy(orgId, cascadeId, bid);
		BacklogDto dto = null;
		// Backlogs of another org are reported as not existing rather than forbidden.
		if (backlog == null || backlog.getOrgId() != orgId.longValue()) {
			throw new BussinessException(TodoErrorCode.BACKLOG_NOT_EXIST);
		} else if (participant == null) {
			throw new PermissionException("无权访问，您不在该待办的参与人列表中。");
		}
		dto = new BacklogDto();
		backlogPo2Dto(backlog, dto);
		RelatedStudent relatedStudent = null;
		// Unlike the list view, a failed lookup here sets the related person to null instead of
		// keeping the bare id.
		if (dto.getRelatedStudent() != null) {
			if (dto.getRelatedStudent().getType() == RelatedStudentType.STUDENT.getValue()) {
				Map<Long,RelatedStudent> studentMap = buildStudents(Arrays.asList(dto.getRelatedStudent().getStudentId()), orgId);
				relatedStudent = studentMap.get(dto.getRelatedStudent().getStudentId());
			} else {
				Map<Long,RelatedStudent> consultUserMap = buildConsultUsers(Arrays.asList(dto.getRelatedStudent().getStudentId()), orgId);
				relatedStudent = consultUserMap.get(dto.getRelatedStudent().getStudentId());
			}
			dto.setRelatedStudent(relatedStudent);
		}
		
		//创建人信息
		String creatorName = accountApiService.getAccountName(backlog.getOrgId(), backlog.getCascadeId().longValue());
		BacklogAccountDto creator = new BacklogAccountDto(creatorName, Long.valueOf(backlog.getCascadeId().longValue()));
		dto.setCreator(creator);
		// isCreator is set only on a match. Otherwise it keeps whatever default BacklogDto gives
		// it.
		if (creator.getCascadeId() == cascadeId.longValue()) {
			dto.setIsCreator(Flag.TRUE.getInt());
		}
		
		//参与人信息
		List<TxbacklogParticipant> participants = txBacklogParticipantDao.listByBackLogId(backlog.getId(), null);
		List<BacklogAccountDto> participantDtos = new ArrayList<>();
		BacklogAccountDto participantDto = null;
		String participantName = null;
		for (TxbacklogParticipant obj : participants) {
			participantName = accountApiService.getAccountName(obj.getOrgId(), obj.getCascadeId().longValue());
			participantDto = new BacklogAccountDto(participantName, obj.getCascadeId().longValue());
			participantDtos.add(participantDto);
		}
		dto.setParticipants(participantDtos);
		
		
		//操作记录
		List<TxBacklogOperationLog> operationLogs = txBacklogOperationLogDao.listByBackLogId(backlog.getId());
		List<String> operationStrList = new ArrayList<>();
		dto.setOperations(operationStrList);
		if (CollectionUtils.isNotEmpty(operationLogs)) {
			// Each log entry becomes "name 于time将事项标记为 [完成]" or the same with 未完成. The time is
			// formatted as yyyy/MM/dd HH:mm. Operation values other than the two finish changes
			// produce no line.
			String fmt = "%s 于%s将事项标记为 [%s]";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			String accountName = null;
			BacklogOperation opeationEnum = null;
			for (TxBacklogOperationLog operationLog : operationLogs) {
				accountName = accountApiService.getAccountName(operationLog.getOrgId(), operationLog.getCascadeId());
				opeationEnum = BacklogOperation.getByValue(operationLog.getOperation());
				if (BacklogOperation.UPDATE_TO_FINISH == opeationEnum) {
					operationStrList.add(String.format(fmt, accountName,
							sdf.format(operationLog.getCreateTime()), "完成"));
				} else if (BacklogOperation.UPDATE_TO_UNFINISH == opeationEnum) {
					operationStrList.add(String.format(fmt, accountName,
							sdf.format(operationLog.getCreateTime()), "未完成"));
				}
			}
		}
		
		// The finish shown is the caller's own participant flag. It overrides the backlog-level
		// value set by backlogPo2Dto.
		dto.setFinish(participant.getFinish());
		
		return dto;
	}
	
	/**
	 * Marks the caller's participant rows as finished for every backlog the DAO lists as expired
	 * at the current date. One operation log is written per row, and no backlog rows are changed.
	 */
	@Override
	public void batchFinishExpired(Long orgId, Long cascadeId) {
		Date expiredTime = DateUtil.getCurrentDate();
		List<Long> backlogIds = txBacklogDao.listExpiredBacklogId(orgId, expiredTime);
		if(CollectionUtils.isNotEmpty(backlogIds)) {
			List<TxbacklogParticipant> participants = txBacklogParticipantDao.listBy(orgId, cascadeId, backlogIds, false);
			if(CollectionUtils.isNotEmpty(participants)) {
				Flag finishFlag = Flag.TRUE;
				List<Long> participantIds = new ArrayList<>();
				List<TxBacklogOperationLog> operationLogs = new ArrayList<>();
				for(TxbacklogParticipant participant : participants) {
					participantIds.add(participant.getId());
					operationLogs.add(TxBacklogOperationLog.buildByFinish(participant.getBacklogId(), orgId, cascadeId, finishFlag.getInt()));
				}
				txBacklogParticipantDao.batchChangeFinish(participantIds, finishFlag.getBoolean());
				txBacklogOperationLogDao.saveAll(operationLogs, false);
			}
		}
	}

	/**
	 * Removes the caller's participant rows from every backlog the DAO lists as expired at the
	 * current date. The backlogs themselves and other participants are untouched.
	 */
	@Override
	public void batchDelExpired(Long orgId, Long cascadeId) {
		Date expiredTime = DateUtil.getCurrentDate();
		List<Long> backlogIds = txBacklogDao.listExpiredBacklogId(orgId, expiredTime);
		if(CollectionUtils.isNotEmpty(backlogIds)) {
			txBacklogParticipantDao.delBy(orgId, cascadeId, backlogIds);
		}
	}


	/**
	 * Builds the caller's home page from their participant rows: an unpaged unexpired list in
	 * ascending order and a paged expired list in descending order. An empty participant set
	 * returns both lists empty.
	 */
	@Override
	public BackLogHomePageDto getBackLogHomePageDto(Long orgId, Long cascadeId,
			HomepageParamUnexpired unexpired, HomepageParamExpired expired,
			Integer expiredListPageNum, Integer expiredListPageSize, Integer searchFinish, Integer searchStatus) {
		BackLogHomePageDto result = new BackLogHomePageDto();
		List<BackLogHomePageListDto> unexpiredList = new ArrayList<>();
		List<BackLogHomePageListDto> expiredList = new ArrayList<>();
		result.setUnexpired(unexpiredList);
		result.setExpired(expiredList);
		List<TxbacklogParticipant> participants = txBacklogParticipantDao.listBy(orgId, cascadeId);
		if(CollectionUtils.isNotEmpty(participants)) {
			Map<Long, TxbacklogParticipant> keyBacklogIdValueParticipantMap = new HashMap<>();
			List<Long> backlogIdsAll = new ArrayList<>();
			List<Long> backlogIdsFinish = new ArrayList<>();
			List<Long> backlogIdsUnFinish = new ArrayList<>();
			Long backlogId = null;
			// Backlog ids are split by the caller's finish flag. The map keeps the last
			// participant row seen for each backlog id.
			for(TxbacklogParticipant obj : participants) {
				backlogId = obj.getBacklogId();
				if(obj.getFinish() == Flag.TRUE.getInt()) {
					backlogIdsFinish.add(backlogId);
				} else {
					backlogIdsUnFinish.add(backlogId);
				}
				backlogIdsAll.add(backlogId);
				keyBacklogIdValueParticipantMap.put(backlogId, obj);
			}
			Date today = DateUtil.getCurrentDate();
			// tomorrow is today plus one day, so TODAY limits end times to the range starting at
			// today and ending at tomorrow.
			Date tomorrow = DateUtil.getDiffDateTime(today, 1);
			List<TxBacklog> unExpiredTxBacklogs = null;
			List<TxBacklog> expiredTxBacklogs = null;
			List<Long> backlogIds = null;
			BacklogHomepageSearchDto searchParams = new BacklogHomepageSearchDto();
			// TODAY_AND_FUTURE sets only a lower bound. Any other value sets no end-time bounds.
			switch(unexpired) {
				case TODAY:
					searchParams.setEndTimeRange(today, tomorrow);
					break;
				case TODAY_AND_FUTURE:
					searchParams.setEndTimeRange(today, null);
					break;
				default:break;
			}
			// The search status and finish filters are applied before choosing which id list (all,
			// finished or unfinished) is queried.
			searchParams.resetBySearch(searchStatus, searchFinish);
			backlogIds = searchParams.chooseListByFinish(backlogIdsAll, backlogIdsFinish, backlogIdsUnFinish);
			unExpiredTxBacklogs = txBacklogDao.list(backlogIds, null, null, searchParams.getMinEndTime(), searchParams.getMaxEndTime(), OrderBy.ASC);
			
			// The expired list starts from fresh search parameters, so no bounds from the
			// unexpired query carry over.
			searchParams = new BacklogHomepageSearchDto();
			switch(expired) {
				case UNFINISH_AND_EXPIRED:
					// UNFINISH_AND_EXPIRED also asks for the caller's unfinished ids only.
					searchParams.setFinish(Flag.FALSE.getInt());
					searchParams.setEndTimeRange(null, today);
					break;
				case ALL_EXPIRED:
					searchParams.setEndTimeRange(null, today);
					break;
				default:break;
			}
			searchParams.resetBySearch(searchStatus, searchFinish);
			backlogIds = searchParams.chooseListByFinish(backlogIdsAll, backlogIdsFinish, backlogIdsUnFinish);
			expiredTxBacklogs = txBacklogDao.list(backlogIds, expiredListPageNum, expiredListPageSize, searchParams.getMinEndTime(), searchParams.getMaxEndTime(), OrderBy.DESC);

			// Ids are collected from both lists with placeholder values, then each map is replaced
			// by a single name query. A backlog with a positive student id never adds its consult
			// user.
			Map<Long,String> studentNameMap = new HashMap<>();
			Map<Long,String> consultUserNameMap = new HashMap<>();
			if(CollectionUtils.isNotEmpty(unExpiredTxBacklogs)) {
				for(TxBacklog obj : unExpiredTxBacklogs) {
					if(obj.getStudentId() != null && obj.getStudentId() > 0) {
						studentNameMap.put(obj.getStudentId(), null);
					} else if(obj.getConsultUserId() != null && obj.getConsultUserId() > 0) {
						consultUserNameMap.put(obj.getConsultUserId(), null);
					}
				}
			} 
			if(CollectionUtils.isNotEmpty(expiredTxBacklogs)) {
				for(TxBacklog obj : expiredTxBacklogs) {
					if(obj.getStudentId() != null && obj.getStudentId() > 0) {
						studentNameMap.put(obj.getStudentId(), null);
					} else if(obj.getConsultUserId() != null && obj.getConsultUserId() > 0) {
						consultUserNameMap.put(obj.getConsultUserId(), null);
					}
				}
			}
			// The name queries are skipped when there are no ids, which leaves the maps empty.
			if(studentNameMap.size() > 0) {
				studentNameMap = orgStudentDao.mapIdVsName(studentNameMap.keySet());
			}
			if(consultUserNameMap.size() > 0) {
				consultUserNameMap = txConsultUserDao.mapIdVsName(consultUserNameMap.keySet());
			}
			fillBackLogHomePageListDto(unexpiredList, unExpiredTxBacklogs, studentNameMap, consultUserNameMap, keyBacklogIdValueParticipantMap);
			fillBackLogHomePageListDto(expiredList, expiredTxBacklogs, studentNameMap, consultUserNameMap, keyBacklogIdValueParticipantMap);
			// The page number is echoed back only when the expired page has rows.
			if(CollectionUtils.isNotEmpty(expiredTxBacklogs)) {
				result.setExpiredListPageNum(expiredListPageNum);
			}
		}
		return result;
	}
	
	/**
	 * Appends one home-page row per backlog. The finish flag comes from the caller's participant
	 * row, and backlogs with no matching participant are logged and left out.
	 */
	void fillBackLogHomePageListDto(List<BackLogHomePageListDto> resultData, List<TxBacklog> sourceData, Map<Long,String> studentNameMap, Map<Long,String> consultUserNameMap,Map<Long, TxbacklogParticipant> keyBacklogIdValueParticipantMap) {
		BackLogHomePageListDto listDto = null;
		Long studentId = null;
		Long consultUserId = null;
		TxbacklogParticipant participant = null;
		if(CollectionUtils.isNotEmpty(sourceData)) {
			for(TxBacklog obj : sourceData) {
				listDto = new BackLogHomePageListDto();
				listDto.setBacklogId(obj.getId());
				listDto.setBacklogType(obj.getType());
				listDto.setContent(obj.getContent());
				listDto.setEndTime(obj.getEndTime().getTime());
				participant = keyBacklogIdValueParticipantMap.get(obj.getId());
				if(participant != null) {
					listDto.setFinish(participant.getFinish());
					studentId = obj.getStudentId();
					consultUserId = obj.getConsultUserId();
					if (studentId != null && studentId > 0) {
						// A name missing from the lookup map shows the text 查询失败 instead of null.
						listDto.setRelatedStudent(new RelatedStudent(RelatedStudentType.STUDENT.getValue(), studentId, MapUtils.getString(studentNameMap, studentId, "查询失败")));
					} else if (consultUserId != null && consultUserId > 0) {
						listDto.setRelatedStudent(new RelatedStudent(RelatedStudentType.CONSULT.getValue(), consultUserId, MapUtils.getString(consultUserNameMap, consultUserId, "查询失败")));
					}
					resultData.add(listDto);
				} else {
					log.error("participant is null TxBacklog:{}",obj);
				}
			}
		}
	}
	
}
