/*
 * Holds a userPcode and merberCompname, set only by the constructor. SpringmvcController reads it
 * from the HTTP session under this class's full name.
 */
package cn.com.qj.bff.core.auth;

public class UserSession {
	private String userPcode;
	private String merberCompname;

	public UserSession(String userPcode, String merberCompname) {
		this.userPcode = userPcode;
		this.merberCompname = merberCompname;
	}

	public String getUserPcode() { return userPcode; }
	public String getMerberCompname() { return merberCompname; }
}
