/*
 * Six tags for UI actions that a guide can attach to.
 */
package com.pribenia.mergemonster;

//需要绑定指引的
public enum GuideTagType {
    MoveRunway,
    Merge,
    AddSpeed,
    LuckyWheel,
    BuyMonster,
    ShowFairyNode,
}
