/*
 * Plays a track's keyframes as a sequence of value tweens on one target component. setup builds
 * one tween per frame type, start lets every tween prepare, and advance is called with the current
 * time. advance runs each tween whose start time has passed, completes the finished ones in order,
 * and stops the player after the last.
 */
package com.ui;

class TransitionPlayer {
	TrackActionType trackType;
	int actionIndex = 0;
	int playState = 1; //1:playing,-1stopped
	ValueTween[] actions;
	Component target;
	
	void reset(){
		actionIndex = 0;
		playState = 1;
		actions[0].begin(target);
	}
	
	void setup(TrackData track){
		trackType = track.actionType;
		actions = new ValueTween[track.frames.length];
		
		for(int i=0;i<track.frames.length;i++){
			
			KeyFrame frame = track.frames[i];
			
			switch(frame.type){
			case XY:
				actions[i] = new XYTween().init(track.frames[i]);
				break;
			case Scale:
				actions[i] = new ScaleTween().init(track.frames[i]);
				break;
			case Rotation:
				actions[i] = new RotationTween().init(track.frames[i]);
				break;
			case Alpha:
				actions[i] = new AlphaTween().init(track.frames[i]);
				break;
			case Size:
				actions[i] = new SizeTween().init(track.frames[i]);
				break;
			case Visible:
				actions[i] = new VisibleTween().init(track.frames[i]);
				break;
			case Color:
				actions[i] = new ColorTween().init(track.frames[i]);
				break;
			case Shake:
				actions[i] = new ShakeTween().init(track.frames[i]);
				break;
			default:
				break;
			}
			
			if(actions[i] == null)
				throw new FuiException("not support:" + frame.type);
		}
	}
	
	void advance(TransitionListener listener, double time){
		while(playState == 1 && time>=actions[actionIndex].startTime){
			ValueTween action = actions[actionIndex];
			if(action.state != 1)
				action.begin(target);
			double delta = time-action.endTime;
			// A tween spanning 2 to 4 at time 3 gets progress (3-2)/2 = 0.5 and the loop stops. At
			// time 5 it is set to 1 and completed, and the next tween is checked against the same
			// time.
			double v = delta>=0?1:((time-action.startTime)/action.duration);
			if(action.easing != null)
				v = action.easing.evaluate(v);
			action.update(target, (float)v);
			if(delta>=0){
				listener.onActionComplete(action, target);
				actionIndex++;
				if(actionIndex>=actions.length){
					playState=-1;
					break;
				}
			}else
				break;
		}
	}
	
	void start() {
		for(int i=0;i<actions.length;i++)
			actions[i].prepare(target);
	}
}
