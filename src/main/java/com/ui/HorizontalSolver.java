/*
 * Moves target1 along x by the difference between the targets' anchor gap and the signs' anchor
 * gap; when proportional, the signs' gap is first scaled by target2.width over sign2.width.
 */
package com.ui;

class HorizontalSolver extends LayoutSolver {
	HorizontalSolver() {
		super();
	}
	
	@Override
	public void solve(LayoutItem sign1, LayoutItem target1, LayoutItem sign2, LayoutItem target2){
		float d1 = distance(sign2,sign1);
		float d2 = distance(target2,target1);
		if(proportional){
			target1.x += d2 - d1*target2.width/sign2.width;
		}else{
			target1.x += d2 - d1;
		}
	}
    
    public float distance(LayoutItem sign,LayoutItem target){
    	return sign.anchorX() - target.anchorX();
    }
}
