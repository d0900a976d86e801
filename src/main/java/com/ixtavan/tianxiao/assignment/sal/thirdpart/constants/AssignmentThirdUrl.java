/*
 * Holds the names used to address a remote REST service, and reads that service's base address
 * from the "rest.properties" resource once, when the class is first initialized, so later calls
 * only look up the properties already loaded.
 */
package com.ixtavan.tianxiao.assignment.sal.thirdpart.constants;

import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.util.Properties;

public class AssignmentThirdUrl {
    public  static final String PROPERTIES_FILE_NAME = "rest.properties";
    public static final String THIRD_CONTROLLER = "assignment";//控制接口类
    public static final String THIRD_CLASSINFOS_METHOD = "classInfos";//获取课程列表接口
    public static final String THIRD_STUDENTINFOS_METHOD = "studentInfos";
    
    public static  final  String THIRD_SAVE_STUDENT_METHOD = "saveStudent";
    public static final  String THIRD_CHECK_STUDENT_METHOD = "checkStudent";
    public static final  String THIRD_UPDATE_STUDENT_METHOD = "getStudent";
	public static final String MESSAGE_CONTROLLER="common";
	public static final String MESSAGE_METHOD="sendMessage";
    public static final String ORG_METHOD = "orgInfo";
    public static final String THIRD_URL = "thirdpart.url";
	
	/**
	 * Loaded during static initialization; getThirdUrl returns null when the "thirdpart.url" key
	 * is absent from these properties.
	 */
	private static Properties prop = PropertiesReader.getProperties(PROPERTIES_FILE_NAME);
	
	public static String getThirdUrl(){
		return prop.getProperty(THIRD_URL);
	}
}
