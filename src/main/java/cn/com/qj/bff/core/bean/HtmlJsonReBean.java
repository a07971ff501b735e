/*
 * Response envelope whose success flag is fixed at construction: the two-argument constructor
 * builds a failure with a code and a message, and the one-argument constructor builds a success
 * carrying dataObj.
 */
package cn.com.qj.bff.core.bean;

public class HtmlJsonReBean {
	public static final String ERRORCODE = "error";
	private boolean success = true;
	private String errorCode;
	private String msg;
	private Object dataObj;

	public HtmlJsonReBean(String errorCode, String msg) {
		this.success = false;
		this.errorCode = errorCode;
		this.msg = msg;
	}

	public HtmlJsonReBean(Object dataObj) {
		this.dataObj = dataObj;
	}

	public boolean isSuccess() { return success; }
	public String getErrorCode() { return errorCode; }
	public String getMsg() { return msg; }
	public Object getDataObj() { return dataObj; }
}
