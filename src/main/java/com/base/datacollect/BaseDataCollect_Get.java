/*
 * Serialises one format into a query-style string: each non-null value becomes &key=value in
 * key-list order, and the result passes through JavaDecode.encodingUTF.
 */
package com.base.datacollect;

import android.content.Context;

import com.base.decode.JavaDecode;

public class BaseDataCollect_Get implements IDataCollect {

	private Context iContext;
	
	public BaseDataCollect_Get(Context ctx){
		iContext = ctx; 
	}
	
	
	private String iData;
	
	/**
	 * 设置要发送的数据
	 */
	public void setCollectData(AbsDataCollectFormat cl){
		
		if(cl!=null){
			cl.reSetupDate();
			StringBuffer bf= new StringBuffer();
			for (String key : cl.getKeyList()) {
				// Null values are skipped, and the output starts with &, for example &m=X&uid=0.
				if(cl.getValue(key)!=null){
					bf.append("&");
					bf.append(key);
					bf.append("=");
					bf.append(cl.getValue(key));
				}
			}
			
			iData = JavaDecode.encodingUTF(bf.toString());
			
		}else{
			// A null format clears the stored string, so getParam returns null.
			iData=null;
		}
		
	}
	
	@Override
	public String getParam() {
		return iData;
	}

}
