/*
 * Finds and calls methods by name through reflection, private and inherited ones included.
 * getMethod tries declared methods, then public ones, then recurses up the superclass chain;
 * invoke makes the method accessible, calls it, and wraps any failure in a RuntimeException.
 */
package com.base.util;

import java.lang.reflect.Method;

public class ReflectUtil {
	
	/**
	 * 支持私有方法
	 * @param clazz
	 * @param name
	 * @param paramTypes
	 * @return
	 * @throws Exception
	 */
	public static Method getMethod(final Class clazz, final String name, final Class[] paramTypes) throws Exception{
		 Method method = null;
		 try{
			 method = clazz.getDeclaredMethod(name, paramTypes);
		 }catch (NoSuchMethodException e) {
			 try{
				 method = clazz.getMethod(name, paramTypes);
			 }catch (NoSuchMethodException e1){
				// At the top of the hierarchy it returns null; invoke then fails on setAccessible
				// and rethrows wrapped.
				if(clazz.getSuperclass() == null) return null;
				method = getMethod(clazz.getSuperclass(), name, paramTypes);
			} 			 
		 }
		 
		 return method;
	}
	
	public static Object invoke(Object obj, String methodName) {
		// Empty type and argument arrays match a method with no parameters.
		return invoke(obj, methodName, new Class[0], new Object[0]);
	}
	
	public static Object invoke(Object obj, String methodName, Class[] paramTypes){
		return invoke(obj, methodName,paramTypes, new Object[0]);
	}
	
	public static Object invoke(Object obj, String methodName, Class[] paramTypes, Object[] params){
		Object result;
		Method method;
		try {
			method = getMethod(obj.getClass(), methodName, paramTypes);
			// Required to call private methods such as A.printlnA.
			method.setAccessible(true);
			result = method.invoke(obj, params);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result;
	}
	
	public static void main(String[] args) {
		// printlnA is private in A, so it is found only after moving from B to its superclass.
		invoke(new B(), "printlnA", new Class[] {String.class}, new Object[]{"test"});
		invoke(new B(), "printlnB");
	}
}
