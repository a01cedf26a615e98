/*
 * Holds one server reply: a result string, a Gson JsonObject payload, an error code and a
 * description. isSuccess compares result with the success literal, and isTokenError returns true
 * for codes 1 and 3 only.
 */
package com.lannovik.trafficbank.bean;

import com.google.gson.JsonObject;

public class ReturnBody {
	private static final String SUCCESS = "success";
	/**
	 * "+"result"+":"+result+","+"msgContent"+":"+msgcontent+
	 * ",errorcode:["+errorcode +"],errordescription[+"+errordescription+"]
	*/
	private String result = "";// success，表示成功，其他是失败
	/**
	 * Null until set, so callers must check it before reading the payload.
	 */
	private JsonObject msgContent = null;
	/**
	 * Defaults to -10, which matches neither code that isTokenError checks, so an unset code never
	 * reads as a token error.
	 */
	private int errorcode = -10;
	private String errordescription;
	
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public JsonObject getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(JsonObject msgContent) {
		this.msgContent = msgContent;
	}
	public int getErrorcode() {
		return errorcode;
	}
	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}
	public String getErrordescription() {
		return errordescription;
	}
	public void setErrordescription(String errordescription) {
		this.errordescription = errordescription;
	}
	/**
	 * Result starts as an empty string, so this returns false rather than throwing unless
	 * setResult(null) was called; the match is case-sensitive.
	 */
	public boolean isSuccess() {
		return result.equals(SUCCESS);
	}
	public boolean isTokenError() {
		return (errorcode == 3) || (errorcode == 1);
	}
}
