package com.syvotia.plugins.tools.CheaterTools;

/**
 * Action codes sent as the first field of the cheater message to Unity: a running-app scan, a full
 * scan, or a new install.
 */
public class Const {
	public static final int RUNNING = 1;
	public static final int ALL = 2;
	public static final int NEW_INSTALL = 3;
}
