/*
 * Stand-in for the upgrade library's callback: the player cancelled a forced upgrade.
 */
package com.oppo.upgrade.model;

public interface ForceUpgradeCancelCallBack {

	void OnForceUpgradeCancel();
}
