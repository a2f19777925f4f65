/*
 * Plays a set of TransitionPlayers together as one Tween. The constructor makes a player per track
 * and takes the latest frame end as the length. Each update turns progress into seconds and
 * advances every player. The first update of a fresh play, or the first after a finished one,
 * restarts and resets all players.
 */
package com.ui;

import com.fui.tween.Tween;

/**
 * A named transition of a layout node: its tracks played together, one TransitionPlayer each, over
 * the time the last key frame ends. As a Tween it takes a delay and plays again from the start on
 * each repeat.
 */
class Transition extends Tween implements TransitionListener {
	private final TransitionPlayer[] players;
	private final float length;
	/** True while no play is under way: the next update starts one. */
	boolean ended = true;

	Transition(Component target, TrackData[] tracks) {
		super(end(tracks), null);
		length = end(tracks);
		players = new TransitionPlayer[tracks.length];
		for (int i = 0; i < tracks.length; i++) {
			players[i] = new TransitionPlayer();
			players[i].target = target;
			players[i].setup(tracks[i]);
		}
	}

	private static float end(TrackData[] tracks) {
		float end = 0;
		for (TrackData t : tracks)
			for (KeyFrame f : t.frames)
				end = Math.max(end, f.time + f.duration);
		return end;
	}

	@Override
	protected void update(float p) {
		for (TransitionPlayer player : players) {
			if (ended) {
				player.start();
				player.reset();
			}
			// Progress 0.5 of a 0.6 second transition advances each player to 0.3 seconds.
			player.advance(this, p * length);
		}
		ended = p >= 1;
	}

	@Override
	public void onActionComplete(ValueTween action, Component target) {
	}
}
