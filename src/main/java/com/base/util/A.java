/*
 * Package-private class whose private print method has no caller here except by reflection.
 */
package com.base.util;

class A{
	private void printlnA(String c){
		System.out.println(c);
	}
}
