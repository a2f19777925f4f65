/*
 * Page whose creation adds one view and positions it with x set to the page width and y to 200.
 */
package com.pribenia.mergemonster;

import com.ui.Component;
import com.ui.Page;

class BannerPage extends Page{
    public BannerPage(){
        
    }
    
    @Override
    protected void onCreate() {
        Component node=addView("ui://77emsq48nyypzd22a");
        node.setPosition(getWidth(), 200);
    }
}
