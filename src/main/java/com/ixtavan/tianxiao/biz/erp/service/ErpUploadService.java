/*
 * Declares a batch import flow for five kinds of data: class courses, students, one-to-one
 * courses, one-to-one students, and courses by class hour. Each kind has four methods. An upload
 * method takes a multipart file and returns a String. Two lookups return the valid or invalid
 * parsed rows for a task id. A save method takes the same task id. getTaskStatus reports progress
 * for a task id as a string map.
 */
package com.ixtavan.tianxiao.biz.erp.service;

import com.ixtavan.tianxiao.biz.erp.vo.ImportCourse;
import com.ixtavan.tianxiao.biz.erp.vo.ImportStudent;

import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

public interface ErpUploadService {

    //批量添加班课
    String uploadCourse(MultipartFile file) throws Exception;

    List<ImportCourse> getValidCourseList(String taskId);

    List<ImportCourse> getInValidCourseList(String taskId);

    //status:100--,10--uploading,20--uploaded,30--saving,40--success,50--upload error,60--save error
    Map<String, String> getTaskStatus(String taskId);

    //保存导入的班课
    void saveCourse(String taskId);


    //批量添加学生
    String uploadStudent(MultipartFile file) throws Exception;

    /**
     * Named saveStudents, plural, unlike saveCourse, but it follows the same task-id contract.
     */
    void saveStudents(String taskId);

    List<ImportStudent> getValidStudentList(String taskId);

    List<ImportStudent> getInValidStudentList(String taskId);

    //批量添加1V1班课
    String upload1V1Course(MultipartFile file) throws Exception;

    List<ImportCourse> getValid1V1CourseList(String taskId);

    List<ImportCourse> getInValid1V1CourseList(String taskId);

    void save1V1Course(String taskId);

    //批量添加1V1学生
    String upload1V1Student(MultipartFile file) throws Exception;

    List<ImportStudent> getValid1V1StudentList(String taskId);

    List<ImportStudent> getInValid1V1StudentList(String taskId);

    void save1V1Student(String taskId);

    String uploadCourseByClassHour(MultipartFile uploadFile) throws Exception;

    List<ImportCourse> getInValidCourseByClassHourList(String taskId);

    List<ImportCourse> getValidCourseByClassHourList(String taskId);

    void saveCourseByClassHour(String taskId);
}
