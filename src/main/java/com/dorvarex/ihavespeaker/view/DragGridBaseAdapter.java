/*
 * Declares two adapter operations: moving an item between positions and hiding one position.
 */
package com.dorvarex.ihavespeaker.view;

public interface DragGridBaseAdapter {
	public void reorderItems(int oldposition, int newposition);
	public void setHideItem(int hidePosition);
}
