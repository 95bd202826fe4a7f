package com.pribenia.hopg.objectsforjson;

/**
 * Error attached to an export, written as {"error":{"msg":"...","code":"..."}}.
 */
public class ErrorMsg {

	private String msg = null;
	private String code = null;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
