/*
 * Joins a number to six random letters, strips the letters off again, and prints sample indexOf
 * and substring results.
 */
package com.ixtavan.tianxiao.test;

import org.apache.commons.lang3.RandomStringUtils;

public class AppTest {
    
    public static void main(String[] args) {
        String test = 123123+RandomStringUtils.randomAlphabetic(6);
        System.out.println(test);
        // Dropping the last six characters leaves "123123".
        System.out.println(test.substring(0,test.length()-6));
        // The slash is at index 9.
        System.out.println("373723479/".indexOf("/",1));//返回位置 
        System.out.println("373723479/".substring(0,9));//返回字符串 
    }
}
