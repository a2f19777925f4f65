/*
 * Reads one style record of alignment, fill type, text flags, font size, shadow and fill method
 * from a DataReader in a fixed field order. The shadow colour is present only when hasShadow is
 * read as true. The fill index, flag and value are present only when the fill method is not None,
 * and otherwise they keep 0, false and 0.
 */
package com.ui;

class FillStyleData implements Loadable {
    @Override
    public void load(DataReader reader, int ver) {
        reader.checkVersion(ver, 5);
        name = reader.readString();
        // Each enum byte indexes values(), so a byte beyond the enum's range throws
        // ArrayIndexOutOfBoundsException.
        align = AlignType.values()[reader.readByte()];
        vertAlign = VertAlignType.values()[reader.readByte()];
        fillType = FillType.values()[reader.readByte()];
        visible = reader.readBoolean();
        underline = reader.readBoolean();
        wordWrap = reader.readBoolean();
        bold = reader.readBoolean();
        fontSize = reader.readShort();
        hasShadow = reader.readBoolean();
        if (hasShadow) {
            shadowColor = reader.readInt();
        }
        fillMethod = FillMethod.values()[reader.readByte()];
        if (fillMethod != FillMethod.None) {
            fillIndex = reader.readByte();
            fillFlag = reader.readBoolean();
            fillValue = reader.readFloat();
        }
    }

    String name;
    AlignType align;
    VertAlignType vertAlign;
    int fontSize;
    int shadowColor;
    FillType fillType;
    FillMethod fillMethod;
    byte fillIndex;
    boolean bold;
    boolean underline;
    boolean visible;
    boolean hasShadow;
    boolean fillFlag;
    float fillValue;
    boolean wordWrap;
}
