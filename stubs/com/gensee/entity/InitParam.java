package com.gensee.entity;

import com.gensee.common.ServiceType;

/**
 * Stand-in for the live-video SDK's join parameters (no registry serves the SDK): the live room and
 * the viewer who joins it.
 */
public class InitParam {
	private String domain;
	private String number;
	private String k;
	private String joinPwd;
	private ServiceType serviceType;
	private long userId;

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setK(String k) {
		this.k = k;
	}

	public void setJoinPwd(String joinPwd) {
		this.joinPwd = joinPwd;
	}

	public void setServiceType(ServiceType serviceType) {
		this.serviceType = serviceType;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getNumber() {
		return number;
	}

	public String getK() {
		return k;
	}

	public String getJoinPwd() {
		return joinPwd;
	}

	public long getUserId() {
		return userId;
	}
}
