/*
 * Concrete format that keeps only the default keys and item ID, because its hook adds nothing.
 */
package com.base.datacollect;

import android.content.Context;

import java.util.Map;

/**
 * 基本的收集格式
 */
public class BaseDataCollectFormat extends AbsDataCollectFormat {

	public BaseDataCollectFormat(Context ct, String itemId) {
		super(ct, itemId);
		
	}

	@Override
	protected void doSetupDataCollectKey(Map<String, String> iValue) {
		
	}
	
}
