/*
 * Plain record for one package entry: its type, owner, names, path, branch and extension, plus
 * loaded resources such as texture, sound, music and frame data. Its fields are package-visible
 * and set elsewhere, and toString prints the main names and size.
 */
package com.ui;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;

class PackageItem {
    PackageItemType type;
    PackageHolder owner;

    DataReader reader;
    int rowIndex = 0;
    boolean exported = false;
    String id;
    String itemName;

    String path;
    String branchName;
    String description;
    String fileName;
    String extension;
    ItemContent content;
    ItemLoader loader;
    ItemLayout layout;
    BoundsData settings;

    FrameData buffer;
    int width, height;
    Texture texture;
    Sound sound;
    Music music;
    boolean dirty = false;
    ItemSprite holder;

    @Override
    public String toString() {
        return "UIPackageItem: " + type + ", " + itemName + ", " + path + ", " + branchName + ", " + extension + ", " + width + ", " + height;
    }
}
