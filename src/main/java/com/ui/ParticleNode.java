/*
 * Only passes the plist name on, so it behaves exactly like ParticleEffect.
 */
package com.ui;

/** A particle emitter made from a .plist name (see ParticleEffect). */
public class ParticleNode extends ParticleEffect {
	public ParticleNode(String plist) {
		super(plist);
	}
}
