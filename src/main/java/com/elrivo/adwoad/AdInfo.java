package com.elrivo.adwoad;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One full-screen ad as AdwoProtocol.fsparser and entryFSParser read it; errorCode is set when the
 * server answered an error instead.
 */
final class AdInfo implements Serializable {
	ErrorCode errorCode = null;
	int adId = 0;
	String adKey = null;
	String url = null;
	String localUrl = null;
	String description = null;
	String extraText = null;
	String date = null;
	String startDate = null;
	String endDate = null;
	byte adSpace = 0;
	byte adType = 0;
	byte adLayout = 0;
	byte adStyle = 0;
	byte loadType = 0;
	short timeout = 0;
	boolean visible = false;
	int serverTime = 0;
	int priority = 0;
	List imageList = new ArrayList();
	List videoList = new ArrayList();
	List linkList = new ArrayList();
	List extraList = new ArrayList();
	List<String> checkEntries = new ArrayList<String>();
}
