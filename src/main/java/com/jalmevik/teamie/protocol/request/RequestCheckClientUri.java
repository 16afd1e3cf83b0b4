/*
 * Carries a list of integer URI ids for Gson to serialize.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RequestCheckClientUri {
	/**
	 * Copies each element into the class's own list, so later changes to the argument do not
	 * affect the request; a null list throws at size().
	 */
	public RequestCheckClientUri(List<Integer> uriList) {
		for(int i=0;i<uriList.size();i++){
			this.uriList.add(uriList.get(i));
		}
	}
	@SerializedName("uriList")
	List<Integer> uriList = new ArrayList<Integer>();
	
}
