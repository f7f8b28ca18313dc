/*
 * Looks the SDK's resources up by name in the package PLUGIN_PACKAGE_NAME, through the current
 * context's resources.
 */
package com.nearme.gamecenter.open.core.util;

import com.nearme.gamecenter.open.core.framework.GCInternal;

/**
 * Each getter passes the resource type to get, which resolves the name through
 * GCInternal.mCurrentContext, so that context and PLUGIN_PACKAGE_NAME must be set before the first
 * lookup.
 */
public class GetResource {

	/**
	 * Package searched for every name; getIdentifier returns 0 when no resource of that name and
	 * type is in it.
	 */
	public static String PLUGIN_PACKAGE_NAME;

	private static int get(String name, String type) {
		return GCInternal.mCurrentContext.getResources().getIdentifier(name, type, PLUGIN_PACKAGE_NAME);
	}

	public static int getIdResource(String name) {
		return get(name, "id");
	}

	public static int getStringResource(String name) {
		return get(name, "string");
	}

	public static int getLayoutResource(String name) {
		return get(name, "layout");
	}

	public static int getDrawableResource(String name) {
		return get(name, "drawable");
	}

	public static int getDimenResource(String name) {
		return get(name, "dimen");
	}

	public static int getStyleResource(String name) {
		return get(name, "style");
	}
}
