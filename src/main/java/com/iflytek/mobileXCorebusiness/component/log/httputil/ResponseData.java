package com.iflytek.mobileXCorebusiness.component.log.httputil;

/**
 * Reply envelope of the server (after decryption); status "1" means success.
 */
public class ResponseData {
	/** 1 成功 */
	private String status;
	/** 接口结果 JSON */
	private String result;
	/** 失败信息 */
	private String errMsg;
	/** 接口编号 */
	private String method;

	public ResponseData() {

	}

	public ResponseData(String status, String errMsg) {
		this.status = status;
		this.errMsg = errMsg;
	}

	public String getStatus() {
		return status;
	}

	public String getResult() {
		return result;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getMethod() {
		return method;
	}
}
