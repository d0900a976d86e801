/*
 * Loads upload.properties once through PropertiesReader when the class initializes, then serves
 * lookups from it; a missing key returns null.
 */
package com.ixtavan.tianxiao.util.properties;

import java.util.Properties;

public class UploadProperties {

    private static Properties prop=null;
        
    static{
    	prop = PropertiesReader.getProperties("upload.properties");
    }
    
    public static String getProperty(String key){
    	
    	return prop.getProperty(key);
    }
}
