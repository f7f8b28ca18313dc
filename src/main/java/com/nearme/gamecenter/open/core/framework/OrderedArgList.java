/*
 * The same "k=v&k=v" parser as model.OrderedArgList, under the framework package.
 */
package com.nearme.gamecenter.open.core.framework;

public class OrderedArgList extends com.nearme.gamecenter.open.core.model.OrderedArgList {

	public OrderedArgList(String args) {
		super(args);
	}
}
