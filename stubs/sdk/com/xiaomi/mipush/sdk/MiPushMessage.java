/*
 * Stand-in for the Xiaomi push SDK (a push server that commands devices, which cannot be had
 * here): a pushed message.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTopic() {
		return null;
	}

	public String getAlias() {
		return null;
	}
}
