/* Stand-in for the Wandoujia SDK's signed-in account. */
package com.wandoujia.paydef;

public class User {
	private final Long uid;

	public User(Long uid) {
		this.uid = uid;
	}

	public Long getUid() {
		return uid;
	}
}
