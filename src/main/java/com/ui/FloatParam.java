/*
 * Holds one float read from a DataReader when constructed.
 */
package com.ui;

class FloatParam {
	 float value = 1;
	 FloatParam(DataReader buffer) {
		 value = buffer.readFloat();
	 }
}
