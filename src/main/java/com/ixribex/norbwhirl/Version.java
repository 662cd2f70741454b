/*
 * Library version number as a compile-time constant.
 */
package com.ixribex.norbwhirl;

public class Version {
	
	static final public int ver = 2;
}
