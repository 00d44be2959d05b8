/*
 * A plain bean for one template entry, as in the posp test template, where the caller's key sysMid
 * is published as merchant_id.
 */
package com.brivivan.mcs.pub.core;

/**
 * 模版字段：pubname 为发布给服务端的名字，refname 为调用方数据中的名字
 */
public class TemplateField {

	private String pubname;

	private String refname;

	public String getPubname() {
		return pubname;
	}

	public void setPubname(String pubname) {
		this.pubname = pubname;
	}

	public String getRefname() {
		return refname;
	}

	public void setRefname(String refname) {
		this.refname = refname;
	}
}
