/*
 * Prints a fixed greeting line to standard output when run and ignores any arguments.
 */
package com.ixtavan.tianxiao_connect_common;

/**
 * Hello world!
 *
 */
public class App {

    public static void main(String[] args) {
        System.out.println("Hello World!");
    }
}
