/*
 * Gives each assignment test its own org: before every test a DoorGodClient with a random org id
 * is saved and a staff user is saved and logged in. Subclasses then build data through the
 * program's own services in a fixed order: subject, then question, then homework set for one class
 * of ERP student ids, then optionally publishing it. Other helpers post to and read from the ERP
 * service configured as thirdpart.url, which keeps orgs, classes and students and records the
 * WeChat messages the program asks it to send. The login lives in BaseLoginUtil, so each call to
 * login changes who later service calls act for.
 */
package com.ixtavan.tianxiao.assignment;

import com.ixtavan.doorgod.dao.DoorGodClientDao;
import com.ixtavan.doorgod.dao.DoorGodUserDao;
import com.ixtavan.doorgod.enums.ClientUserRole;
import com.ixtavan.doorgod.enums.UserStatus;
import com.ixtavan.doorgod.po.DoorGodClient;
import com.ixtavan.doorgod.po.DoorGodUser;
import com.ixtavan.tianxiao.assignment.common.constants.ClientBaseInfo;
import com.ixtavan.tianxiao.assignment.common.dto.StudentDto;
import com.ixtavan.tianxiao.assignment.common.dto.StudentRespDto;
import com.ixtavan.tianxiao.assignment.common.enums.ClientType;
import com.ixtavan.tianxiao.assignment.common.enums.HomeworkStatus;
import com.ixtavan.tianxiao.assignment.common.enums.QuestionType;
import com.ixtavan.tianxiao.assignment.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.assignment.common.util.BaseLoginUtil;
import com.ixtavan.tianxiao.assignment.dal.system.dao.SubjectDao;
import com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto.HomeworkInfoDto;
import com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto.QuestionIdAndScoreDto;
import com.ixtavan.tianxiao.assignment.sal.arrangementwork.service.ArrangementWorkService;
import com.ixtavan.tianxiao.assignment.sal.homeworklist.service.HomeworkListService;
import com.ixtavan.tianxiao.assignment.sal.question.dto.QuestionInfoReq;
import com.ixtavan.tianxiao.assignment.sal.question.service.QuestionService;
import com.ixtavan.tianxiao.assignment.sal.system.service.SubjectService;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * A fresh DoorGod client (org) with a teacher logged in for each test, and the steps the teacher takes
 * to set up a question bank and homework, all through the program's services.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class AssignmentTestBase {

    @Autowired
    protected DoorGodClientDao doorGodClientDao;
    @Autowired
    protected DoorGodUserDao doorGodUserDao;
    @Autowired
    protected SubjectService subjectService;
    @Autowired
    protected SubjectDao subjectDao;
    @Autowired
    protected QuestionService questionService;
    @Autowired
    protected ArrangementWorkService arrangementWorkService;
    @Autowired
    protected HomeworkListService homeworkListService;

    /**
     * newClientAndTeacher replaces these before each test, and the helpers below read them.
     */
    protected long orgId;
    protected DoorGodClient client;
    protected DoorGodUser teacher;

    @BeforeEach
    protected void newClientAndTeacher() {
        // The org id is random in [1,000,000, 1,000,000,000), so repeated runs against one
        // database rarely reuse an org id, but nothing checks for a clash.
        orgId = ThreadLocalRandom.current().nextLong(1_000_000, 1_000_000_000);
        client = new DoorGodClient();
        client.setOrgId(orgId);
        client.setUnionId(0L);
        // The client is saved first because user() and login() read client.getId().
        doorGodClientDao.save(client);
        teacher = user(ClientUserRole.STAFF, "老师", "13800000000");
        // From here on, service calls in a test act as this teacher until the test logs in someone
        // else.
        login(teacher, ClientType.HW);
    }

    /**
     * Saves a user of the current client with a random userId. For students, tests overwrite
     * userId with an ERP student id, because studentUser and the ERP sync match users by that
     * field.
     */
    protected DoorGodUser user(ClientUserRole role, String name, String mobile) {
        DoorGodUser user = new DoorGodUser();
        user.setClientId(client.getId());
        user.setUserId(ThreadLocalRandom.current().nextLong(1_000_000, 1_000_000_000));
        user.setUserRole(role.getRole());
        user.setUserName(name);
        user.setUserMobile(mobile);
        user.setCover("");
        user.setStatus(UserStatus.NORMAL.getStatus());
        doorGodUserDao.save(user);
        return user;
    }

    /**
     * The login is built from the user's database id (getId, not the random userId), the current
     * client and org, the user's role and the given client type. The method returns what
     * BaseLoginUtil reports afterwards, not the info object itself.
     */
    protected BaseLoginUser login(DoorGodUser user, ClientType type) {
        ClientBaseInfo info = new ClientBaseInfo();
        info.setUserId(user.getId());
        info.setClientId(client.getId());
        info.setOrgId(orgId);
        info.setUserName(user.getUserName());
        info.setClientType(type.getCode());
        info.setUserRole(user.getUserRole());
        BaseLoginUtil.setCurrentUser(info);
        return BaseLoginUtil.getCurrentUser();
    }

    /**
     * The save takes only a name, so the id is found afterwards by the current client id and the
     * name.
     */
    protected long subject(String name) {
        subjectService.save(name);
        return subjectDao.getByName(client.getId(), name).getId();
    }

    /**
     * Saves one question through the batch save and returns the first id of the result. The
     * nanoTime suffix keeps names distinct. Passing no answers sets null rather than an empty
     * list, as the essay question in HomeworkServiceImplTest does.
     */
    protected long question(long subjectId, QuestionType type, List<String> options, String... answer) {
        QuestionInfoReq req = new QuestionInfoReq();
        req.setName(type.getLabel() + " " + System.nanoTime());
        req.setSubjectId(subjectId);
        req.setQuestionType(type.getType());
        req.setPhase(1);
        req.setOptions(options);
        req.setAnswer(answer.length == 0 ? null : Arrays.asList(answer));
        req.setScore(10);
        return questionService.saveQuestions(Collections.singletonList(req)).get(0);
    }

    /**
     * Pairs a question with the score it carries in one homework, e.g. weight(q, 10). This is
     * separate from the question's own score set above.
     */
    protected static QuestionIdAndScoreDto weight(long questionId, float score) {
        QuestionIdAndScoreDto dto = new QuestionIdAndScoreDto();
        dto.setId(questionId);
        dto.setScore(score);
        return dto;
    }

    /**
     * setHomework, then the homework is published (status only, no messages); returns the homework id.
     */
    protected long publishedHomework(List<QuestionIdAndScoreDto> questions, long... erpStudentIds) {
        long homeworkId = setHomework(questions, erpStudentIds);
        // Only the status changes here, so unlike HomeworkService.publicHomework no messages reach
        // the ERP.
        homeworkListService.updateHomeworkStatus(Collections.singletonList(homeworkId), HomeworkStatus.PUBLISHED.getStatus());
        return homeworkId;
    }

    /**
     * The current teacher sets the questions for one class of the given ERP students, due since a minute;
     * returns the (not yet published) homework's id.
     */
    protected long setHomework(List<QuestionIdAndScoreDto> questions, long... erpStudentIds) {
        HomeworkInfoDto info = new HomeworkInfoDto();
        info.setName("作业 " + System.nanoTime());
        // The publish time is a minute back and the due time a day ahead, so the homework is open
        // and not overdue while the test runs.
        info.setPublicTime(new Date(System.currentTimeMillis() - 60_000));
        info.setLatestTime(new Date(System.currentTimeMillis() + 86_400_000));
        info.setExamTime(60);
        info.setQuestions(questions);
        StudentRespDto classInfo = new StudentRespDto();
        // Each call makes a new random class id. The count is the number of ids given, so a call
        // with no ids gives an empty class.
        classInfo.setId(ThreadLocalRandom.current().nextLong(1_000_000, 1_000_000_000));
        classInfo.setName("一班");
        classInfo.setCount(erpStudentIds.length);
        List<StudentDto> students = new ArrayList<StudentDto>();
        for (long id : erpStudentIds) {
            StudentDto student = new StudentDto();
            student.setId(id);
            student.setName("学生" + id);
            students.add(student);
        }
        classInfo.setStudents(students);
        info.setClassInfo(Collections.singletonList(classInfo));
        // The id is read back from info, so this call must set it on the same object.
        arrangementWorkService.publicHomework(info);
        return info.getId();
    }

    /**
     * Puts the current org into the ERP stand-in (the ERP owns orgs: name, logo, a WeChat account).
     */
    protected void erpOrg(String name) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orgId", orgId);
        params.put("orgName", name);
        params.put("logo", "logo.png");
        // The answer is ignored, so a failed post is not noticed here.
        HttpClientUtils.doPost(erp("/_data/org"), params);
    }

    /**
     * The WeChat messages the ERP stand-in was asked to send for the current org.
     */
    @SuppressWarnings("unchecked")
    protected List<Map<String, String>> erpMessages() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orgId", orgId);
        // The "data" field is cast without a check; if the field is missing, the result is null.
        return (List<Map<String, String>>) JacksonUtil.str2Obj(HttpClientUtils.doGet(erp("/_data/messages"), params),
                Map.class).get("data");
    }

    /**
     * Saves a student of the current org in the ERP stand-in; returns the ERP student id.
     */
    protected long erpStudent(String name, String mobile, String headUrl) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orgId", orgId);
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("headUrl", headUrl);
        // The "data" field must be a number; otherwise the cast fails.
        return ((Number) JacksonUtil.str2Obj(HttpClientUtils.doPost(erp("/assignment/saveStudent"), params), Map.class)
                .get("data")).longValue();
    }

    /**
     * Puts a class of the current org with these ERP students into the ERP stand-in.
     */
    protected void erpClass(long classId, String name, long... studentIds) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orgId", orgId);
        params.put("classId", classId);
        params.put("name", name);
        // Arrays.toString gives "[11, 12]", and the regex drops the brackets and spaces, leaving
        // "11,12". No ids give an empty string.
        params.put("studentIds", Arrays.toString(studentIds).replaceAll("[\\[\\] ]", ""));
        HttpClientUtils.doPost(erp("/_data/class"), params);
    }

    private static String erp(String path) {
        // The base URL is read on every call, and the path is appended as it is.
        return PropertiesReader.getValue("rest", "thirdpart.url") + path;
    }

    /**
     * Finds the student user of the current client whose userId is the ERP student id. get(0)
     * throws when there is no such user; in these tests the users exist once homework has been set
     * for those ids.
     */
    protected DoorGodUser studentUser(long erpStudentId) {
        return doorGodUserDao.getUsersByUserIds(client.getId(), Collections.singletonList(erpStudentId),
                ClientUserRole.STUDENT.getRole()).get(0);
    }
}
