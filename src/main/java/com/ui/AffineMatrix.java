/*
 * Represents a 2D affine transform as a 2x2 linear part (m00, m10, m01, m11) plus a translation
 * (tx, ty), which maps a point to (m00*x + m01*y + tx, m10*x + m11*y + ty). setTransform builds it
 * from a position, a pivot, a scale and a rotation. The transform methods map points forward and
 * the inverseTransform methods map them back. The two-argument forms all write into one static
 * Vector2, so the next such call on any instance overwrites an earlier result, while the
 * three-argument forms fill the caller's vector.
 */
package com.ui;

import com.badlogic.gdx.math.Vector2;

public class AffineMatrix {
    public static AffineMatrix IDENTITY = new AffineMatrix();
    public float m00 = 1.0f;
    public float m10 = 0.0f;
    public float m01 = 0.0f;
    public float m11 = 1.0f;
    public float tx = 0.0f;
    public float ty = 0.0f;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Builds the clone through copy, which makes a new matrix and copies the six fields into
        // it.
        return copy();
    }

    public Vector2 transform(float x, float y, Vector2 ret) {
        ret.x = m00 * x + m01 * y + tx;
        ret.y = m10 * x + m11 * y + ty;
        return ret;
    }

    public Vector2 transform(float x, float y) {
        tmp.x = m00 * x + m01 * y + tx;
        tmp.y = m10 * x + m11 * y + ty;
        return tmp;
    }

    public Vector2 inverseTransform(float x, float y, Vector2 ret) {
        // f is the reciprocal of the determinant m00*m11 - m01*m10, so a zero scale gives an
        // infinite f and non-finite results. For example, scale 2 with no rotation gives a
        // determinant of 4 and f of 0.25.
        float f = 1 / (this.m00 * this.m11 + this.m01 * (-this.m10));
        // With scale 2 and tx 10, the point 30 maps back to 0.25*2*30 + (-10*2)*0.25 = 10, and
        // 2*10 + 10 is 30 again.
        ret.x = f * this.m11 * x + f * (-(this.m01)) * y + (this.ty * this.m01 - this.tx * this.m11) * f;
        ret.y = f * this.m00 * y + f * (-(this.m10)) * x + (-(this.ty) * this.m00 + this.tx * this.m10) * f;
        return ret;
    }

    public Vector2 inverseTransform(float x, float y) {
        float f = 1 / (this.m00 * this.m11 - this.m01 * this.m10);
        tmp.x = f * this.m11 * x - f * this.m01 * y + (this.ty * this.m01 - this.tx * this.m11) * f;
        tmp.y = f * this.m00 * y - f * this.m10 * x + (-(this.ty) * this.m00 + this.tx * this.m10) * f;
        return tmp;
    }

    public AffineMatrix setTransform(float x, float y,
                                     boolean anchored, float pivotX, float pivotY,
                                     float scaleX, float scaleY, float rotation) {
        // The rotation is in radians. Scale goes on the first and second columns before rotating.
        m00 = (float) (Math.cos(rotation) * scaleX);
        m10 = (float) (Math.sin(rotation) * scaleX);
        m01 = (float) (-Math.sin(rotation) * scaleY);
        m11 = (float) (Math.cos(rotation) * scaleY);

        // Offsets by the transformed pivot. When not anchored the pivot is added back so it maps to
        // (x + pivotX, y + pivotY). For example, scale 2 with pivot (10,0) and x 0 gives tx
        // -10, and the pivot lands at 10.
        tx = x - (m00 * pivotX + m01 * pivotY);
        ty = y - (m10 * pivotX + m11 * pivotY);
        if (!anchored) {
            tx += pivotX;
            ty += pivotY;
        }

        return this;
    }

    public AffineMatrix copy() {
        AffineMatrix r = new AffineMatrix();
        r.m00 = m00;
        r.m10 = m10;
        r.m01 = m01;
        r.m11 = m11;
        r.tx = tx;
        r.ty = ty;
        return r;
    }

    /**
     * The scratch vector returned by the two-argument transform and inverseTransform.
     */
    static Vector2 tmp = new Vector2();
}
