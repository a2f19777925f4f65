package com.airbnb.lottie.model.content;

import android.graphics.PointF;

import java.util.List;

import unnamed.CubicCurveData;

/**
 * Stand-in for Lottie's ShapeData: a start point, the cubic curves that follow it and whether the
 * shape is closed. It takes the curve type of package unnamed, which the served Lottie does not.
 */
public class ShapeData {

    /**
     * Unlike Lottie's ShapeData, no getter exposes these fields.
     */
    private final PointF initialPoint;
    private final boolean closed;
    private final List<CubicCurveData> curves;

    public ShapeData(PointF initialPoint, boolean closed, List<CubicCurveData> curves) {
        this.initialPoint = initialPoint;
        this.closed = closed;
        this.curves = curves;
    }
}
