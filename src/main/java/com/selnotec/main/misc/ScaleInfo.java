/*
 * Holds a scale factor, starting at 1, and X and Y offsets, starting at 0, as plain mutable
 * values. Nothing in this class combines or checks them.
 */
package com.selnotec.main.misc;

class ScaleInfo
{

    private float scale;
    private double offsetX;
    private double offsetY;

    ScaleInfo()
    {
        scale = 1.0F;
        offsetX = 0.0D;
        offsetY = 0.0D;
    }

    public float getScale()
    {
        return scale;
    }

    public void setScale(float scale)
    {
        this.scale = scale;
    }

    public double getOffsetX()
    {
        return offsetX;
    }

    public void setOffsetX(double offsetX)
    {
        this.offsetX = offsetX;
    }

    public double getOffsetY()
    {
        return offsetY;
    }

    public void setOffsetY(double offsetY)
    {
        this.offsetY = offsetY;
    }
}
