/*
 * Mutable holder for one keyframe segment: its start and end frames, start and end values, and
 * three tangent values. set() overwrites every field and returns this, so a single instance can be
 * refilled and passed on again.
 */
package unnamed;

import android.support.annotation.RestrictTo;

public class KeyframeValues<T> {

  private float startFrame;
  private float endFrame;
  private T startValue;
  private T endValue;
  private float tangentX;
  private float tangentY;
  private float tangentEnd;

  @RestrictTo(RestrictTo.Scope.LIBRARY)
  public KeyframeValues<T> set(float startFrame, float endFrame, T startValue, T endValue, float tangentX,
      float tangentY, float tangentEnd) {

    this.startFrame = startFrame;
    this.endFrame = endFrame;
    this.startValue = startValue;
    this.endValue = endValue;

    this.tangentX = tangentX;
    this.tangentY = tangentY;
    this.tangentEnd = tangentEnd;
    return this;
  }
}
