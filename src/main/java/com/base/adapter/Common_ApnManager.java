/*
 * Returns one fixed preferred-APN content URI, whatever the SIM or device.
 */
package com.base.adapter;

/**
 *    内销机和普通机   apn 查询 
 *
 */
class Common_ApnManager implements IApnManager{
	private static final String APN = "content://telephony/carriers/preferapn";
	@Override
	public String getApnURI() {
		
		return APN;
	}

}
