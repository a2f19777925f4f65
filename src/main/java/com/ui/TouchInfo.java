/*
 * Tracks one touch point's state. The release handler fires once, when a pending release is
 * cleared either by pressed turning false or by an explicit release call.
 */
package com.ui;

public class TouchInfo {
	public Component owner = null;
	public int pointId = 0;
	public int tapIndex = 0;
	public int button = 0;
	public float x = 0;
	public float y = 0;
	public float deltaX = 0;
	public float deltaY = 0;
	public int index = 0;
	public int count = 0;
	public boolean pressed = true;
	public boolean active = true;
	public boolean pendingRelease = false;
	public boolean cancelled = false;
	public boolean moved = false;
	public boolean consumed = false;
	public boolean dragged = false;
	public boolean handled = false;
	
	TouchListener releaseHandler = null;
	
	@Override
	public String toString()
	{
		return "pointId="+index+", x="+x+", y="+y+", deltaX="+deltaX+", deltaY="+deltaY;
	}
	
	public void setPressed(boolean value)
	{
		if(pressed!=value)
		{
			pressed = value;
			// Only the change from pressed to unpressed fires, and pendingRelease is cleared
			// before the callback, so a nested release call from the handler does not fire it
			// again.
			if(!pressed && pendingRelease)
			{
				pendingRelease = false;
				if(releaseHandler!=null)
					releaseHandler.onTouchReleased(this);
			}
		}
	}
	
	public void release() {
		if(pendingRelease) {
			pendingRelease = false;
			if(releaseHandler!=null)
				releaseHandler.onTouchReleased(this);
		}
	}
}
