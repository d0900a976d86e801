/*
 * Placeholder REST tests. Three empty tests pass trivially, and testCreateStudent only prints
 * createStudent's result, catching any exception so the test cannot fail.
 */
package com.ixtavan.tianxiao.util.http;

import org.junit.Test;

public class RestUtilsTest {

	@Test
	public void testCreateTeacher() {
	}
	
	@Test
	public void testAddRole() {
	}
	
	@Test
	public void testRandomPwd() {
	}

	@Test
	public void testCreateStudent() {
		try {
			System.out.println(RestUtils.createStudent("", null, null, "", null));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
