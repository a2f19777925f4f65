/*
 * Holds one float read from a DataReader at construction.
 */
package com.ui;

class FloatData {
    FloatData(DataReader reader) {
        value = reader.readFloat();
    }

    float value = 0;
}
