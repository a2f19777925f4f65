/*
 * Holds one track's frames, all of one FrameType as tracks in UiLoader groups them.
 */
package com.ui;

/** A transition track: its key frames in time order. */
class TrackData {
	TrackActionType actionType;
	KeyFrame[] frames;
}
