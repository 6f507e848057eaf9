package com.selnotec.main.widget.editPicture;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One stroke drawn on the picture: its path, the paint it was drawn with, and the brush type
 * (0 and 1 are drawn on the picture, 2 is mosaic).
 */
public class PaintStroke {
    private Path path;
    private Paint paint;
    private int type;

    public PaintStroke(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
