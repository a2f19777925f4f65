/*
 * Holds one string read from a DataReader at construction.
 */
package com.ui;

class StringData {
    String text;

    StringData(DataReader reader) {
        text = reader.readString();
    }
}
