/*
 * Prints a fixed greeting line to standard output when launched as a standalone program.
 */
package com.ixtavan.tianxiao.dal.redis;

/**
 * Hello world!
 * 
 */
public class App {
    
    public static void main( String[] args ){
        
        System.out.println( "Hello World!" );
     
    }
}
