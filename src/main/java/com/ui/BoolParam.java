/*
 * Holds one boolean read from a DataReader when constructed.
 */
package com.ui;

class BoolParam {
	 BoolParam(DataReader buffer) {
		 value = buffer.readBoolean();
	 }
	 boolean value = true;
}
