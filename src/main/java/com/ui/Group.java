package com.ui;

/** A plain container component. */
public class Group extends Component {
}
