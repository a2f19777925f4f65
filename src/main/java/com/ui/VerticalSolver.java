/*
 * Moves target1 along y by the difference between the targets' anchor gap and the signs' anchor
 * gap; when proportional, the signs' gap is first scaled by target2.height over sign2.height.
 */
package com.ui;

class VerticalSolver extends LayoutSolver {
	VerticalSolver() {
		super();
	}
		
	@Override
	public void solve(LayoutItem sign1, LayoutItem target1, LayoutItem sign2, LayoutItem target2){
		float d1 = distance(sign2,sign1);
		float d2 = distance(target2,target1);
		if(proportional){
			target1.y +=  d2 - d1*target2.height/sign2.height;
		}else{
			target1.y += d2 - d1;
		}
	}
    
    public float distance(LayoutItem sign,LayoutItem target){
    	return sign.anchorY() - target.anchorY();
    }
}
