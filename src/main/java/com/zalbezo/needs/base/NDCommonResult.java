/*
 * Code and description are fixed at construction; only resultData can be set later, and it stays
 * null unless a caller sets it.
 */
package com.zalbezo.needs.base;

/**
 * Result handed to every request callback: the code, the raw answer body (resultDesc) and, for
 * third-party logins, the platform's user info JSON (resultData).
 */
public class NDCommonResult {

	/**
	 * MyCourseFragment treats ND_RESULT_CODE_EMPTY like success and then shows its empty-list
	 * text.
	 */
	public enum NDResultCode {
		ND_RESULT_CODE_SUCCESS,
		ND_RESULT_CODE_FAILURE,
		ND_RESULT_CODE_EMPTY,
		ND_RESULT_CODE_NETWORK_FAILURE
	}

	private NDResultCode resultCode;
	private String resultDesc;
	private String resultData;

	public NDCommonResult(NDResultCode resultCode, String resultDesc) {
		this.resultCode = resultCode;
		this.resultDesc = resultDesc;
	}

	public NDResultCode getResultCode() {
		return resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public String getResultData() {
		return resultData;
	}

	public void setResultData(String resultData) {
		this.resultData = resultData;
	}
}
