/*
 * Exercises the beanCopy utilities on sample App beans. A populated App is copied into an App3
 * once with BeanInvokeUtils.copyBean and once with Commons BeanUtils, and each result is logged. A
 * cached invoker is then looked up by name and parameter types and called on the bean. test1
 * builds field reader and writer invokers for the app2 field.
 */
package com.ixtavan.tianxiao.util.beanCopy;

import com.ixtavan.tianxiao.beanCopy.BeanInvokeUtils;
import com.ixtavan.tianxiao.beanCopy.BeanMethodInvoke;
import com.ixtavan.tianxiao.beanCopy.FieldFilter;
import com.ixtavan.tianxiao.beanCopy.Invoker;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BeanCopyTest {
	private static final Logger log = LoggerFactory.getLogger(BeanCopyTest.class);
	public static void main(String[] args) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException, SecurityException {
		test2();
	}
	
	private static void test2() throws IllegalAccessException, InvocationTargetException, NoSuchMethodException, SecurityException {
		App app =new App();
		App3 app3 = new App3();
		app.setName("hahhah");
		app.setAge(23);
		app.setAddress("beijing");
		
		long beginTime = 0L;
		long endTime = 0L;
		long times = 1000000L;
		Method method = App.class.getDeclaredMethod("testManyArgus", String.class,Integer.class);
		BeanInvokeUtils.copyBean(app,app3);
		log.info("app3 is :{} " ,app3);
		
		// A fresh App3 keeps the Commons copy from showing values left by the first copy.
		app3 = new App3();
		// Commons BeanUtils takes the destination first and the source second, the reverse of
		// copyBean's order above.
		BeanUtils.copyProperties(app3, app);
		log.info("app3 is :{} " ,app3);
		
		BeanMethodInvoke<App> findBeanMethodInovker = BeanInvokeUtils.findBeanMethodInovker(App.class);
		// The invoker is keyed on testManyArgus(String, Integer), so the int 34 on the next call
		// is autoboxed to Integer to match.
		Invoker<App> methodInvoker = findBeanMethodInovker.getMethodInvoker(method.getName(), method.getParameterTypes());
		log.info("methodInvoker is null :  {}", methodInvoker == null);
		methodInvoker.invoke(app, "哈哈", 34);
		Map<Integer, Invoker<App>> publicMethodInvoke = findBeanMethodInovker.getPublicMethodInvoke();
		for (Invoker<App> invoke : publicMethodInvoke.values()) {
			log.info(invoke.getClass().getName());
		}
	}

	private static void test1() {
		// The FieldFilter returns true only for the field named app2. The null third argument is
		// passed through as given.
		BeanMethodInvoke<App> invokers = new BeanMethodInvoke<>(App.class, new FieldFilter() {
			@Override
			public boolean needFilter(Field field) {
				return field.getName().equals("app2");
			}
		}, null);
		Invoker<App> fieldWriter = invokers.getFieldWriter("app2");
		App host = new App();
		fieldWriter.invoke(host, new App2());
		Invoker<App> fieldReader = invokers.getFieldReader("app2");
		Object invoke = fieldReader.invoke(host);
		System.out.println(invoke);
	}
}
