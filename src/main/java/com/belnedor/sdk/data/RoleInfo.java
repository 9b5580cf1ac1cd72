/*
 * Plain bean of role and server fields for reporting. Every string field stays null until its
 * setter runs, and appid stays 0 until set.
 */
package com.belnedor.sdk.data;

/**
 * 上报的角色信息
 */
public class RoleInfo {

	/**
	 * This is the only numeric field; the role level and creation time are kept as strings.
	 */
	private int appid;
	private String serverid;
	private String servername;
	private String roleid;
	private String rolename;
	private String rolelevel;
	private String rolectime;

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public String getServername() {
		return servername;
	}

	public void setServername(String servername) {
		this.servername = servername;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public String getRolelevel() {
		return rolelevel;
	}

	public void setRolelevel(String rolelevel) {
		this.rolelevel = rolelevel;
	}

	public String getRolectime() {
		return rolectime;
	}

	public void setRolectime(String rolectime) {
		this.rolectime = rolectime;
	}
}
