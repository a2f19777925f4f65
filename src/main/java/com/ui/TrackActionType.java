package com.ui;

/** How a transition track acts on its component. */
enum TrackActionType {
}
