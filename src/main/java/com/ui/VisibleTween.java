package com.ui;

/** A visibility key frame: ObjectTween under the name transition tracks use. */
class VisibleTween extends ObjectTween {
}
