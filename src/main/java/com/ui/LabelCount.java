/*
 * Holds a label and a count, read in that order from a DataReader.
 */
package com.ui;

class LabelCount {

	String label;
	int count;

	LabelCount (DataReader reader) {
		label = reader.readString();
		count = reader.readInt();
	}

}
