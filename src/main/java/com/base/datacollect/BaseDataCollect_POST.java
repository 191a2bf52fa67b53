/*
 * Merges several formats into one JSON object string.
 */
package com.base.datacollect;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDataCollect_POST implements IDataCollect {

	protected Context iContext;

	private List<AbsDataCollectFormat> iList;

	public BaseDataCollect_POST(Context mContext) {
		iContext = mContext;
		iList = new ArrayList<AbsDataCollectFormat>();
	}

	public void addCollectData(AbsDataCollectFormat mAbsDataCollectFormat) {
		
		// Matching uses equals. A matching entry is replaced in place and keeps its position, so
		// no entry is added twice.
		if(iList.contains(mAbsDataCollectFormat)){
			int index = iList.indexOf(mAbsDataCollectFormat);
			iList.set(index, mAbsDataCollectFormat);
		}else{
			iList.add(mAbsDataCollectFormat);
		}
	}
	
	public void clear(){
		iList.clear();
	}

	public void removeCollectData(AbsDataCollectFormat mAbsDataCollectFormat) {
		iList.remove(mAbsDataCollectFormat);
	}

	/**
	 * Each format is refreshed with reSetupDate, and then all keys go into one flat object. A key
	 * present in several formats keeps the value from the last in list order, so two formats with
	 * different iid values yield only the later one. A null value makes JSONObject.put remove that
	 * key.
	 */
	@Override
	public String getParam() {
		JSONObject mJsonobj = new JSONObject();
		for (AbsDataCollectFormat absDataCollectFormat : iList) {
			absDataCollectFormat.reSetupDate();
			for(String key : absDataCollectFormat.getKeyList()){
				
				try {
					mJsonobj.put(key, absDataCollectFormat.getValue(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return mJsonobj.toString();
	}

}
