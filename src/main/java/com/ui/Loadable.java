/*
 * Gives app data and package data one loading interface; empty defaults make every form optional
 * to implement.
 */
package com.ui;

/**
 * Something that loads its data and can release it: app data loads itself (load()), package data
 * reads itself from a DataReader at a format version. Each implementer overrides the forms it has.
 */
public interface Loadable {

    default void load() {
    }

    default void load(DataReader reader, int version) {
    }

    default void dispose() {
    }
}
