/*
 * Serves a teacher arranging homework or exams: listing subjects with their sub-types, paging
 * through the question bank, saving a draft from chosen questions, and publishing to classes.
 * Publishing takes one of three paths: it creates a new homework, updates a draft in place, or
 * copies an already-published homework's stored questions and scores into a new homework. Each
 * path then writes class and student links for the resulting id. Lookups of subjects, questions,
 * homework and users take the client id from BaseLoginUtil.getCurrentUser(), so calls need a
 * logged-in user in context. The student list comes from an HTTP call whose JSON body is parsed
 * here.
 */
package com.ixtavan.tianxiao.assignment.sal.arrangementwork.service.impl;

import com.ixtavan.doorgod.dao.DoorGodUserDao;
import com.ixtavan.doorgod.enums.ClientUserRole;
import com.ixtavan.doorgod.enums.UserStatus;
import com.ixtavan.doorgod.po.DoorGodUser;
import com.ixtavan.tianxiao.assignment.common.dto.IdAndNameDto;
import com.ixtavan.tianxiao.assignment.common.dto.StudentDto;
import com.ixtavan.tianxiao.assignment.common.dto.StudentRespDto;
import com.ixtavan.tianxiao.assignment.common.enums.AssignmentErrorCode;
import com.ixtavan.tianxiao.assignment.common.enums.ClientType;
import com.ixtavan.tianxiao.assignment.common.enums.CorrectStatus;
import com.ixtavan.tianxiao.assignment.common.enums.DeleteStatus;
import com.ixtavan.tianxiao.assignment.common.enums.HomeworkCompletedStatus;
import com.ixtavan.tianxiao.assignment.common.enums.HomeworkStatus;
import com.ixtavan.tianxiao.assignment.common.enums.QuestionType;
import com.ixtavan.tianxiao.assignment.common.exception.BusinessException;
import com.ixtavan.tianxiao.assignment.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.assignment.common.util.BaseLoginUtil;
import com.ixtavan.tianxiao.assignment.common.util.BaseUtils;
import com.ixtavan.tianxiao.assignment.common.util.HttpResponseUtil;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.assignment.dal.homework.dao.HomeworkClassinfoDao;
import com.ixtavan.tianxiao.assignment.dal.homework.dao.HomeworkListDao;
import com.ixtavan.tianxiao.assignment.dal.homework.dao.HomeworkQuestionDao;
import com.ixtavan.tianxiao.assignment.dal.homework.dao.HomeworkStudentDao;
import com.ixtavan.tianxiao.assignment.dal.homework.po.Homework;
import com.ixtavan.tianxiao.assignment.dal.homework.po.HomeworkClassinfo;
import com.ixtavan.tianxiao.assignment.dal.homework.po.HomeworkQuestion;
import com.ixtavan.tianxiao.assignment.dal.homework.po.HomeworkStudent;
import com.ixtavan.tianxiao.assignment.dal.question.dao.QuestionDao;
import com.ixtavan.tianxiao.assignment.dal.question.po.Question;
import com.ixtavan.tianxiao.assignment.dal.system.dao.SubjectDao;
import com.ixtavan.tianxiao.assignment.dal.system.dao.SubjectTypeDao;
import com.ixtavan.tianxiao.assignment.dal.system.po.Subject;
import com.ixtavan.tianxiao.assignment.dal.system.po.SubjectType;
import com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto.HomeworkInfoDto;
import com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto.QuestionIdAndScoreDto;
import com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto.QuestionListRespDto;
import com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto.QuestionOverviewDto;
import com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto.QuestionQueryParamDto;
import com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto.SelectedQuestionDto;
import com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto.SubjectDto;
import com.ixtavan.tianxiao.assignment.sal.arrangementwork.service.ArrangementWorkService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stateless apart from the Spring-injected DAOs below, so one instance can serve all requests.
 */
@Service
public class ArrangementWorkServiceImpl implements ArrangementWorkService {
	
	private static final Logger log = LoggerFactory.getLogger(ArrangementWorkServiceImpl.class);

	@Autowired
	private SubjectDao subjectDao;

	@Autowired
	private SubjectTypeDao subjectTypeDao;

	@Autowired
	private QuestionDao questionDao;

	@Autowired
	private HomeworkListDao homeworkListDao;

	@Autowired
	private HomeworkQuestionDao homeworkQuestionDao;

	@Autowired
	private HomeworkClassinfoDao homeworkClassinfoDao;
	@Autowired
	private HomeworkStudentDao homeworkStudentDao;
	
	/**
	 * Holds per-client user records that map an external student id (userId) to the local id
	 * stored on homework-student rows.
	 */
	@Autowired
	private DoorGodUserDao doorGodUserDao;

	/**
	 * Loads the client's subjects and sub-types, groups the sub-types by subject id, then lets
	 * SubjectDto.parseToDto join the two.
	 */
	@Override
	public List<SubjectDto> getAllSbuject() {
		BaseLoginUser user = BaseLoginUtil.getCurrentUser();
		List<Subject> subjects = subjectDao.getAllSubjects(user.getClientId());
		List<SubjectType> subjectTypes = subjectTypeDao.getAllSubjectType(user.getClientId(),true);
		Map<Long, List<IdAndNameDto>> map = classifySubjectType(subjectTypes);
		List<SubjectDto> dtos = SubjectDto.parseToDto(subjects,map);
		return dtos;
	}

	/** 
	 * 将二级科目，按照科目ID分类
	 * @param subjectTypes
	 * @return
	 */
	private Map<Long, List<IdAndNameDto>> classifySubjectType(List<SubjectType> subjectTypes) {
		// The first time a subject id is seen, its list starts with a placeholder entry of id 0
		// named "不限". Sub-types follow in input order. For example, A and B under subject 5 and C
		// under subject 7 give 5 -> [0, A, B] and 7 -> [0, C]. Subjects without sub-types get no
		// key.
		Map<Long, List<IdAndNameDto>> map = Maps.newHashMap();
		for (SubjectType subjectType : subjectTypes){
			long subjectId = subjectType.getSubjectId();
			List<IdAndNameDto> list = map.get(subjectId);
			if(list==null){
				list = Lists.newArrayList();
				IdAndNameDto dto = new IdAndNameDto();
				dto.setId(0L);
				dto.setName("不限");
				list.add(dto);
				map.put(subjectId, list);
			}
			IdAndNameDto dto = new IdAndNameDto();
			dto.setId(subjectType.getId());
			dto.setName(subjectType.getName());
			list.add(dto);
		}
		return map;
	}

	@Override
	public List<QuestionListRespDto> queryQuestions(QuestionQueryParamDto questionQueryDto, PageDto pageDto) {

		BaseLoginUser user = BaseLoginUtil.getCurrentUser();
		// Each optional filter is put into the map only when set, and the keyword only when it has
		// non-whitespace text, so unset filters never appear as keys.
		Map<String, Object> params = Maps.newHashMap();

		params.put("clientId", user.getClientId());

		if (questionQueryDto.getSubjectId() != null) {
			params.put("subjectId", questionQueryDto.getSubjectId());
		}

		if (questionQueryDto.getSubjectTypeId() != null) {
			params.put("subjectTypeId", questionQueryDto.getSubjectTypeId());
		}

		if (questionQueryDto.getQuestionType() != null) {
			params.put("questionType", questionQueryDto.getQuestionType());
		}

		if (questionQueryDto.getPhase() != null) {
			params.put("phase", questionQueryDto.getPhase());
		}

		if (StringUtils.isNotBlank(questionQueryDto.getKey())) {
			params.put("key", questionQueryDto.getKey());
		}

		List<Question> questions = questionDao.queryQuestions(params, pageDto, true);

		List<QuestionListRespDto> dtos = Lists.newArrayList();

		// An empty or null DAO result yields an empty list rather than whatever parseToDto would
		// return.
		if (CollectionUtils.isNotEmpty(questions)) {
			dtos = QuestionListRespDto.parseToDto(questions);
		}

		return dtos;

	}

	/**
	 * Rejects an empty selection, checks that every id belongs to the client, then inserts the
	 * draft homework and its question rows in one transaction and returns the new homework id.
	 */
	@Override
	@Transactional
	public long saveRoughDraft(List<QuestionIdAndScoreDto> questions) {

		if (questions == null || questions.size() == 0) {
			throw new BusinessException(AssignmentErrorCode.NOT_FOUND, "未选择题目");
		}

		BaseLoginUser user = BaseLoginUtil.getCurrentUser();

		// The ids are gathered into a Set, so duplicates collapse. For [7, 7] the set is {7}, the
		// count is at most 1, and 1 ≠ 2 rejects the request.
		Set<Long> ids = BaseUtils.getPropertiesList(questions, "id");
		int count = questionDao.getCountByIds(user.getClientId(), new ArrayList<Long>(ids));
		if (count != questions.size()) {
			throw new BusinessException(AssignmentErrorCode.NOT_FOUND, "题目有误");
		}
		// The homework type is the current user's client type, which also picks the draft's name
		// prefix.
		Long homeworkId = createRoughDraft(questions.size(),user.getClientType());
		createHomeworkQuestion(homeworkId, questions);

		return homeworkId;
	}

	/** 
	 * 创建草稿
	 * @param count 题目总数
	 * @return
	 */
	private Long createRoughDraft(int count,int type) {

		// The name is "作业" for ClientType.HW, otherwise "考试", followed by the current date from
		// DateUtil. The draft starts uncorrected, not deleted, in ROUGHDRAFT status, with count
		// set to the number of selected questions.
		Homework homework = new Homework();
		String name = null;
		if(type == ClientType.HW.getCode()){
			name = "作业"+DateUtil.getStrByDate(new Date());
		}
		else{
			name = "考试"+DateUtil.getStrByDate(new Date());
		}
		
		BaseLoginUser user = BaseLoginUtil.getCurrentUser();
		homework.setClientId(user.getClientId());
		homework.setName(name);
		homework.setCreatorId(user.getId());
		homework.setOperatorId(user.getId());
		homework.setCreateTime(new Date());
		homework.setUpdateTime(new Date());
		homework.setCorrected(CorrectStatus.UNCONRRECT.getStatus());
		homework.setStatus(HomeworkStatus.ROUGHDRAFT.getStatus());
		homework.setCount(count);
		homework.setIsDel(DeleteStatus.NORMAL.getValue());
		homework.setType(type);
		homeworkListDao.save(homework);

		return homework.getId();

	}

	/**
	 * When the id is null or 0, a new homework is built from the DTO. A stored draft is updated in
	 * place and its existing question rows are rescored. Any other status leaves the stored
	 * homework untouched and copies its questions into a new homework. Writing the resulting id
	 * back onto the DTO is what makes the final class and student step link to the right homework.
	 */
	@Override
	@Transactional
	public void publicHomework(HomeworkInfoDto homeworkInfoDto) {
		
		if(homeworkInfoDto.getId()==null||homeworkInfoDto.getId()==0){
			long homeworkId = saveHomework(homeworkInfoDto);
			homeworkInfoDto.setId(homeworkId);
			createHomeworkQuestion(homeworkId,homeworkInfoDto.getQuestions());
		}
		else{
			Homework homework = getHomeworkById(homeworkInfoDto.getId());
			if(homework.getStatus() == HomeworkStatus.ROUGHDRAFT.getStatus()){
				updateHomework(homework,BaseLoginUtil.getCurrentUser(),homeworkInfoDto);
				updateHomeworkQuestion(homework.getId(),homeworkInfoDto.getQuestions());
			}
			else{
				// The DTO's questions are replaced with the stored rows, so the new homework's
				// count, total score and question rows come from the original homework, not from
				// the request.
				List<HomeworkQuestion> historyHomewokQuestions = homeworkQuestionDao.getQuestionsByHomeworkId(homeworkInfoDto.getId());
				List<QuestionIdAndScoreDto> questions = getQuestionDto(historyHomewokQuestions);
				homeworkInfoDto.setQuestions(questions);
				Long homeworkId = saveHomeworkFromHistory(homework,homeworkInfoDto);
				homeworkInfoDto.setId(homeworkId);
			}
		}

	    // 更新作业班级和学生信息
		updateCorrelationInfo(homeworkInfoDto.getId(), homeworkInfoDto.getClassInfo());

	}

	/** 
	 * 更新作业
	 * @param homework
	 * @param homeworkInfoDto
	 */
	private void updateHomework(Homework homework, BaseLoginUser user,HomeworkInfoDto homeworkInfoDto) {
		// Moves the draft to UNPUBLISH, resets correction and stamps the assignment time. The exam
		// score is the float sum of the DTO scores; for example 10, 20 and 5.5 give 35.5. The
		// question count is left as it was.
		homework.setName(homeworkInfoDto.getName());
		homework.setPublicTime(homeworkInfoDto.getPublicTime());
		homework.setLatestTime(homeworkInfoDto.getLatestTime());
		homework.setOperatorId(user.getUserId());
		homework.setStatus(HomeworkStatus.UNPUBLISH.getStatus());
		homework.setAssignmentTime(new Date());
		homework.setCorrected(CorrectStatus.UNCONRRECT.getStatus());
		homework.setUpdateTime(new Date());
		homework.setDuration(homeworkInfoDto.getExamTime());
		float score = 0;
		for(QuestionIdAndScoreDto s :homeworkInfoDto.getQuestions()){
			score+=s.getScore();
		}
		homework.setExamScore(score);
		homeworkListDao.update(homework);
	}

	/** 
	 * 更新作业题目
	 * @param id
	 * @param questions
	 */
	private void updateHomeworkQuestion(Long id, List<QuestionIdAndScoreDto> questions) {
		// Only rows already linked to the homework are touched, each written with its own
		// single-column update. Request entries with no row are ignored, and rows with no entry
		// keep their old score.
		Map<Long, QuestionIdAndScoreDto> map = BaseUtils.listToMap(questions, "id");
		List<HomeworkQuestion> hqs = homeworkQuestionDao.getQuestionsByHomeworkId(id);
		log.debug("[before]={}",hqs);
		for(HomeworkQuestion hq:hqs){
			QuestionIdAndScoreDto dto = map.get(hq.getQuestionId());
			log.debug("[to change dto]={}",dto);
			if(dto!=null&&dto.getId().longValue()==hq.getQuestionId().longValue()){
				hq.setScore(dto.getScore());
				homeworkQuestionDao.update(hq, "score");
			}
		}
		log.debug("[after]={}",hqs);
	}

	/** 
	 * 从问题映射中得到题目传输对象
	 * @param historyHomewokQuestions
	 * @return
	 */
	private List<QuestionIdAndScoreDto> getQuestionDto(List<HomeworkQuestion> historyHomewokQuestions) {
		// Copies each stored row's question id and score into a DTO, keeping row order.
		List<QuestionIdAndScoreDto> list = Lists.newArrayList();
		for(HomeworkQuestion hq:historyHomewokQuestions){
			QuestionIdAndScoreDto dto = new QuestionIdAndScoreDto();
			dto.setId(hq.getQuestionId());
			dto.setScore(hq.getScore());
			list.add(dto);
		}
		return list;
	}

	/**
	 * Creates the homework from the DTO fields, then its question rows, so both use the question
	 * list the caller placed on the DTO.
	 */
	private Long saveHomeworkFromHistory(Homework hitoryhomework, HomeworkInfoDto homeworkInfoDto) {
	
		Long homeworkId = saveHomework(homeworkInfoDto);
	    // 生成作业题目关联信息
		createHomeworkQuestion(homeworkId,homeworkInfoDto.getQuestions());
		return homeworkId;

	}

	/**
	 * 创建作业题目关联信息
	 * @param homeworkId
	 * @param questions
	 */
	private void createHomeworkQuestion(long homeworkId, List<QuestionIdAndScoreDto> questions) {
		// Existence is verified before any row is built, so a missing question stops the insert
		// entirely. A row is then made for every DTO entry, and all rows are saved in one saveAll
		// call.
		List<HomeworkQuestion> homeworkQuestions = Lists.newArrayList();
		Collection<Long> questionIds = BaseUtils.getPropertiesList(questions, "id");
		verifyQuestionExistence(questionIds);
		for(QuestionIdAndScoreDto question:questions){
			HomeworkQuestion homeworkQuestion = new HomeworkQuestion();
			homeworkQuestion.setHomeworkId(homeworkId);
			homeworkQuestion.setQuestionId(question.getId());
			homeworkQuestion.setCreateTime(new Date());
			homeworkQuestion.setUpdateTime(new Date());
			homeworkQuestion.setScore(question.getScore());
			homeworkQuestions.add(homeworkQuestion);
		}
		homeworkQuestionDao.saveAll(homeworkQuestions);
	}
	
	/** 
     * 验证题目存在性
     * @param questionIds
     */
    private void verifyQuestionExistence(Collection<Long> questionIds) {
        // An empty id collection is rejected first. The DAO lookup then has to return exactly one
        // question per id. For ids {3, 4, 9}, a result of two questions means one is gone or not
        // visible to this client, and the call throws.
        if(questionIds == null || questionIds.size() == 0)
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "请先勾选题目");
         BaseLoginUser user = BaseLoginUtil.getCurrentUser();
        List<Question> questions = questionDao.getByIds(user.getClientId(), questionIds, true);
        if(questions == null || questions.size() != questionIds.size())
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "作业中有题目已被删除或下架");
    }

    /**
     * Scopes the lookup to the current client and turns a missing homework into a NOT_FOUND
     * business error.
     */
    private Homework getHomeworkById(Long homeworkId) {

		BaseLoginUser user = BaseLoginUtil.getCurrentUser();
		Homework homework = homeworkListDao.getHomeworkById(user.getClientId(),homeworkId,true);

		if (homework == null) {
			throw new BusinessException(AssignmentErrorCode.NOT_FOUND, "作业已被删除");
		}

		return homework;
	}

	/**
	 * Creates an UNPUBLISH homework with count equal to the DTO's question list size, so that list
	 * must be non-null. The type is the user's client type.
	 */
	private long saveHomework(HomeworkInfoDto homeworkInfoDto) {

		BaseLoginUser user = BaseLoginUtil.getCurrentUser();
		Homework homework = new Homework();

		homework.setName(homeworkInfoDto.getName());
		homework.setPublicTime(homeworkInfoDto.getPublicTime());
		homework.setLatestTime(homeworkInfoDto.getLatestTime());
		homework.setCreateTime(new Date());
		homework.setUpdateTime(new Date());
		homework.setClientId(user.getClientId());
		homework.setCreatorId(user.getUserId());
		homework.setOperatorId(user.getUserId());
		homework.setStatus(HomeworkStatus.UNPUBLISH.getStatus());
		homework.setAssignmentTime(new Date());
		homework.setCorrected(CorrectStatus.UNCONRRECT.getStatus());
		homework.setCount(homeworkInfoDto.getQuestions().size());
		homework.setIsDel(DeleteStatus.NORMAL.getValue());
		homework.setType(user.getClientType());
		homework.setDuration(homeworkInfoDto.getExamTime());
		float score = 0;
		for(QuestionIdAndScoreDto s :homeworkInfoDto.getQuestions()){
			score+=s.getScore();
		}
		// The total is checked before saving. Two questions of 50000 sum to 100000 and are
		// rejected; a total of exactly 99999 passes.
		if(score>99999){
			throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "考题总分不得超过99999");
		}
		homework.setExamScore(score);
		
		homeworkListDao.save(homework);

		return homework.getId();
	}

	
	/** 
	 * 更新作业班级和学生信息
	 * @param homeworkId
	 * @param classInfos
	 */
	private void updateCorrelationInfo(long homeworkId, List<StudentRespDto> classInfos) {

		// Every class must be present and must carry students. Because all rows are saved only
		// after the loop, a class with no students throws before any class row is written.
		BaseLoginUser user = BaseLoginUtil.getCurrentUser();
		if(CollectionUtils.isEmpty(classInfos)){
			throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "没有选择班级");
		}
		List<HomeworkClassinfo> homeworkClassinfos = Lists.newArrayList();
		List<StudentDto> studentList = Lists.newArrayList();
		for (StudentRespDto classInfo : classInfos) {
			HomeworkClassinfo hc = new HomeworkClassinfo();
			hc.setHomeworkId(homeworkId);
			hc.setClassinfoId(classInfo.getId());
			hc.setClassinfoName(classInfo.getName());
			hc.setClassinfoNumber(classInfo.getCount());
			hc.setIsDel(DeleteStatus.NORMAL.getValue());
			homeworkClassinfos.add(hc);
			List<StudentDto> studentDtos = classInfo.getStudents();
			if(CollectionUtils.isEmpty(studentDtos)){
				throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "没有选择学生");
			}
			studentList.addAll(studentDtos);
		}
	
		
		homeworkClassinfoDao.saveAll(homeworkClassinfos);
		// The ids go into a Set so each student is looked up once, restricted to the STUDENT role
		// within the client.
		Set<Long> studentIds = BaseUtils.getPropertiesList(studentList, "id");
		List<DoorGodUser> godUsers = doorGodUserDao.getUsersByUserIds(user.getClientId(), studentIds, ClientUserRole.STUDENT.getRole());
		Map<Long, DoorGodUser> doorUserMap = BaseUtils.listToMap(godUsers,"userId");
		List<DoorGodUser> allDoorUsers = Lists.newArrayList();
		List<DoorGodUser> saveDoorUsers = Lists.newArrayList();
		for(StudentDto studentDto:studentList){
				DoorGodUser studentuser = doorUserMap.get(studentDto.getId());
				if(studentuser!=null){
					// The name from the request wins, and the update is written only when it
					// differs from the stored name.
					if(!studentuser.getUserName().equals(studentDto.getName())){
						studentuser.setUserName(studentDto.getName());
						doorGodUserDao.update(studentuser, "userName");
					}
					allDoorUsers.add(studentuser);
					continue;
				}
				// Students unknown to the client get a new STUDENT-role user keyed by their
				// external id. These users are collected here and saved in one batch below.
				studentuser = new DoorGodUser();
				studentuser.setClientId(user.getClientId());
				studentuser.setUserRole(ClientUserRole.STUDENT.getRole());
				studentuser.setCreateTime(new Date());
				studentuser.setUpdateTime(new Date());
				studentuser.setStatus(UserStatus.NORMAL.getStatus());
				studentuser.setUserId(studentDto.getId());
				studentuser.setUserName(studentDto.getName());
				saveDoorUsers.add(studentuser);
				allDoorUsers.add(studentuser);
		}
		
		// The homework-student rows below read getId() from these users, so the ids must be
		// present once the batch save returns.
		doorGodUserDao.saveAll(saveDoorUsers);
		// The map is rebuilt from both the existing and the newly created users, so every
		// requested student id resolves.
		doorUserMap = BaseUtils.listToMap(allDoorUsers, "userId");
		List<HomeworkStudent> homeworkStudents = Lists.newArrayList();
		for(StudentRespDto classInfo : classInfos){
			List<StudentDto> studentDtos = classInfo.getStudents();
			for(StudentDto studentDto:studentDtos){
				studentList.add(studentDto);
				// One row per (class, student) pair, starting UNCOMPLETED; a student listed under
				// two classes gets two rows. The user id is the local user record's id, not the
				// external student id.
				HomeworkStudent homeworkStudent = new HomeworkStudent();
				homeworkStudent.setHomeworkId(homeworkId);
				homeworkStudent.setClassinfoId(classInfo.getId());
				homeworkStudent.setStatus(HomeworkCompletedStatus.UNCOMPLETED.getStatus());
				homeworkStudent.setCreateTime(new Date());
				homeworkStudent.setUpdateTime(new Date());
				homeworkStudent.setUserId(doorUserMap.get(studentDto.getId()).getId());
				homeworkStudents.add(homeworkStudent);
			}
		}
		
		homeworkStudentDao.saveAll(homeworkStudents);
	}

	
	@Override
	public SelectedQuestionDto getSelectedQuestion(long homeworkId) {
		BaseLoginUser user = BaseLoginUtil.getCurrentUser();
		Homework homework = homeworkListDao.getHomeworkById(user.getClientId(),homeworkId,true);
		if(homework==null){
			throw new BusinessException(AssignmentErrorCode.NOT_FOUND, "作业不存在");
		}
		List<HomeworkQuestion> homeworkQuestions = homeworkQuestionDao.getQuestionsByHomeworkId(homeworkId);
		Set<Long> questionIds = BaseUtils.getPropertiesList(homeworkQuestions, "questionId");
		List<Question> questions = questionDao.getByIds(user.getClientId(), questionIds, true);
		SelectedQuestionDto dto = parseToSelectedQuestionDto(questions);
		return dto;
	}

	/**
	 * Counts questions per type. For example, types [1, 1, 3] give {1: 2, 3: 1}. Ids keep the
	 * DAO's order, while the detail entries follow HashMap key order, and each label comes from
	 * QuestionType.get(type).
	 */
	private SelectedQuestionDto parseToSelectedQuestionDto(List<Question> questions) {
		SelectedQuestionDto dtos = new SelectedQuestionDto();
		
		List<Long> ids = Lists.newArrayList();
		Map<Integer,Integer> map = Maps.newHashMap();
		for(Question question:questions){
			ids.add(question.getId());
			if(map.containsKey(question.getQuestionType())){
				map.put(question.getQuestionType(), map.get(question.getQuestionType())+1);
			}
			else{
				map.put(question.getQuestionType(), 1);
			}
		}
		List<QuestionOverviewDto> details = Lists.newArrayList();
		Set<Integer> set = map.keySet();
		for(Integer type:set){
			QuestionOverviewDto dto = new QuestionOverviewDto();
			dto.setType(type);
			dto.setCount(map.get(type));
			dto.setDesc(QuestionType.get(type).getLabel());
			details.add(dto);
		}
		dtos.setIds(ids);
		dtos.setDetails(details);
		
		return dtos;
	}

	/**
	 * Sends a GET to the assignment path with no parameters and parses the body as a list of
	 * StudentRespDto. If parsing throws, the stack trace is printed and the empty list set up
	 * beforehand is returned.
	 */
	@Override
	public List<StudentRespDto> getAllStudents() {
		String response = HttpResponseUtil.doGet("/assignment/getAllStudnets",null);
		List<StudentRespDto> data = Lists.newArrayList();
		try {
			data = JacksonUtil.str2List(response, StudentRespDto.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return data;
	}






}
