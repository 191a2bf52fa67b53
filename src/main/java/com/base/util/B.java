/*
 * Subclass of A adding its own private print method; ReflectUtil.main invokes both.
 */
package com.base.util;

class B extends A{
	private void printlnB(){
		System.out.println("b");
	}
}
