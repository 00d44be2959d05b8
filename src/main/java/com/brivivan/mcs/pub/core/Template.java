/*
 * Holds the publish template the monitoring server sends for one channel: the channel name and its
 * ordered list of field mappings.
 */
package com.brivivan.mcs.pub.core;

import java.util.List;

/**
 * 监控服务端下发的某个 channel 的发布模版
 */
public class Template {

	private String channel;

	private List<TemplateField> fields;

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public List<TemplateField> getFields() {
		return fields;
	}

	public void setFields(List<TemplateField> fields) {
		this.fields = fields;
	}
}
