package com.ixtavan.tianxiao.beanCopy;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reflective readers and writers for the fields of one class, and invokers for its public
 * methods. A reader uses the public getter (getX/isX) when there is one, else the field itself; a
 * writer the public setter, else the field. Fields and methods marked {@link InvokeExclude}, or
 * for which the given filter's needFilter is true, are left out.
 */
public class BeanMethodInvoke<T> {

    private final Class<T> clazz;
    private final Map<String, Invoker<T>> fieldReaders = new LinkedHashMap<String, Invoker<T>>();
    private final Map<String, Invoker<T>> fieldWriters = new LinkedHashMap<String, Invoker<T>>();
    private final Map<Integer, Invoker<T>> publicMethodInvoke = new LinkedHashMap<Integer, Invoker<T>>();

    public BeanMethodInvoke(Class<T> clazz, FieldFilter fieldFilter, MethodFilter methodFilter) {
        this.clazz = clazz;
        for (Method method : clazz.getMethods()) {
            if (method.getDeclaringClass() == Object.class || method.isAnnotationPresent(InvokeExclude.class)
                    || (methodFilter != null && methodFilter.needFilter(method))) {
                continue;
            }
            publicMethodInvoke.put(methodKey(method.getName(), method.getParameterTypes()),
                    new MethodInvoker<T>(method));
        }
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                String name = field.getName();
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || fieldReaders.containsKey(name)
                        || field.isAnnotationPresent(InvokeExclude.class)
                        || (fieldFilter != null && fieldFilter.needFilter(field))) {
                    continue;
                }
                Method getter = findGetter(field);
                fieldReaders.put(name, getter != null ? new MethodInvoker<T>(getter) : new FieldReader<T>(field));
                if (!Modifier.isFinal(field.getModifiers())) {
                    Method setter = findPublicMethod("set" + capitalize(name), field.getType());
                    fieldWriters.put(name, setter != null ? new MethodInvoker<T>(setter) : new FieldWriter<T>(field));
                }
            }
        }
    }

    public Class<T> getBeanClass() {
        return clazz;
    }

    /**
     * Throws IllegalArgumentException when the class has no readable field of that name.
     */
    public Invoker<T> getFieldReader(String fieldName) {
        Invoker<T> invoker = fieldReaders.get(fieldName);
        if (invoker == null) {
            throw new IllegalArgumentException("no readable field " + fieldName + " in " + clazz.getName());
        }
        return invoker;
    }

    /**
     * Throws IllegalArgumentException when the class has no writable field of that name.
     */
    public Invoker<T> getFieldWriter(String fieldName) {
        Invoker<T> invoker = fieldWriters.get(fieldName);
        if (invoker == null) {
            throw new IllegalArgumentException("no writable field " + fieldName + " in " + clazz.getName());
        }
        return invoker;
    }

    /**
     * The invoker of the public method with that name and exact parameter types, or null.
     */
    public Invoker<T> getMethodInvoker(String methodName, Class<?>... parameterTypes) {
        return publicMethodInvoke.get(methodKey(methodName, parameterTypes));
    }

    /**
     * Invokers of all public methods (Object's excepted), keyed by name and parameter types.
     */
    public Map<Integer, Invoker<T>> getPublicMethodInvoke() {
        return Collections.unmodifiableMap(publicMethodInvoke);
    }

    /**
     * Names of the readable fields, in declaration order (own class first).
     */
    public Set<String> getReadableFieldNames() {
        return Collections.unmodifiableSet(fieldReaders.keySet());
    }

    /**
     * The same names as a list.
     */
    public List<String> getFieldNames() {
        return new ArrayList<String>(fieldReaders.keySet());
    }

    public boolean hasFieldWriter(String fieldName) {
        return fieldWriters.containsKey(fieldName);
    }

    private static int methodKey(String name, Class<?>[] parameterTypes) {
        return 31 * name.hashCode() + Arrays.hashCode(parameterTypes == null ? new Class<?>[0] : parameterTypes);
    }

    private Method findGetter(Field field) {
        String cap = capitalize(field.getName());
        Method getter = findPublicMethod("get" + cap);
        if (getter == null && (field.getType() == boolean.class || field.getType() == Boolean.class)) {
            getter = findPublicMethod("is" + cap);
        }
        return getter;
    }

    private Method findPublicMethod(String name, Class<?>... parameterTypes) {
        try {
            return clazz.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static String capitalize(String name) {
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static RuntimeException unwrap(Exception e) {
        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
        return cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
    }

    private static final class MethodInvoker<T> implements Invoker<T> {
        private final Method method;

        MethodInvoker(Method method) {
            this.method = method;
            method.trySetAccessible();
        }

        @Override
        public Object invoke(T target, Object... args) {
            try {
                return method.invoke(target, args);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw unwrap(e);
            }
        }
    }

    private static final class FieldReader<T> implements Invoker<T> {
        private final Field field;

        FieldReader(Field field) {
            this.field = field;
            field.trySetAccessible();
        }

        @Override
        public Object invoke(T target, Object... args) {
            try {
                return field.get(target);
            } catch (IllegalAccessException e) {
                throw unwrap(e);
            }
        }
    }

    private static final class FieldWriter<T> implements Invoker<T> {
        private final Field field;

        FieldWriter(Field field) {
            this.field = field;
            field.trySetAccessible();
        }

        /**
         * Sets the first argument as the field's value and returns null.
         */
        @Override
        public Object invoke(T target, Object... args) {
            try {
                field.set(target, args[0]);
                return null;
            } catch (IllegalAccessException e) {
                throw unwrap(e);
            }
        }
    }
}
