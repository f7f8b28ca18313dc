/*
 * What a floating view tells its owner: it is being dragged, the drag ended, it was tapped, or its
 * close button was pressed.
 */
package com.nearme.gamecenter.open.core.smallboy;

public interface IBoyAction {

	void onMove();

	void onMoveEnd();

	void onClick(IBoy boy);

	void onClose(IBoy boy);
}
