/*
 * Finds one face in a bitmap with Android's FaceDetector and turns it into shader inputs: an
 * average skin colour sampled near the eyes and a face rectangle in 0..1 image coordinates.
 * detectFace overwrites midColor and faceRect. applyTo then sends alpha, thresholdColor, midColor
 * and faceRect to a filter as parameters, so it must follow detectFace or setRegions for new
 * values to go out. If no face is found, or memory runs out while copying, both arrays stay all
 * zero.
 */
package com.valtetor.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;

public class FaceDetectParam {
    float thresholdColor = 0.6F;
    /**
     * Holds left, top, right, bottom, each a fraction of image width or height. midColor holds
     * red, green and blue in 0..1.
     */
    float[] faceRect;
    float[] midColor;
    float alpha = 0.5F;

    public FaceDetectParam() {
        this.faceRect = new float[]{0.0F, 0.0F, 0.0F, 0.0F};
        this.midColor = new float[]{0.0F, 0.0F, 0.0F};
    }

    /**
     * Keeps the caller's arrays rather than copies, so later writes to them by the caller show
     * through here.
     */
    public void setRegions(float[] faceRect, float[] midColor) {
        this.faceRect = faceRect;
        this.midColor = midColor;
    }

    public void reset() {
        this.faceRect = new float[]{0.0F, 0.0F, 0.0F, 0.0F};
        this.midColor = new float[]{0.0F, 0.0F, 0.0F};
    }

    public void applyTo(BaseFilter f) {
        f.addParam(new Param.FloatParam("alpha", this.alpha));
        f.addParam(new Param.FloatParam("thresholdColor", this.thresholdColor));
        f.addParam(new Param.FloatsParam("midColor", this.midColor));
        f.addParam(new Param.FloatsParam("faceRect", this.faceRect));
    }

    public void detectFace(Bitmap b, int rotation) {
        Bitmap bmpres = b;
        System.currentTimeMillis();
        // Fresh arrays replace the old ones, so arrays handed out earlier are not changed by this
        // call.
        this.faceRect = new float[]{0.0F, 0.0F, 0.0F, 0.0F};
        this.midColor = new float[]{0.0F, 0.0F, 0.0F};
        int width = b.getWidth();
        int height = b.getHeight();
        int scale;
        if (b.getConfig() == Bitmap.Config.RGB_565) {
            scale = 1;
        } else {
            // FaceDetector needs RGB_565; downscale so the longer side is about 512 px
            int d = width > height ? width : height;
            // Integer division: a 1920x1080 image gives scale 3 and a 640x360 copy. A 400x300
            // image gives 0, which is raised to 1.
            scale = d / 512;
            if (scale < 1) {
                scale = 1;
            }

            try {
                bmpres = Bitmap.createBitmap(width / scale, height / scale, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bmpres);
                Rect rs = new Rect(0, 0, width, height);
                Rect rb = new Rect(0, 0, width / scale, height / scale);
                canvas.drawBitmap(b, rs, rb, null);
            } catch (OutOfMemoryError e) {
                // Returning here leaves faceRect and midColor zeroed from the reset above.
                return;
            }
        }

        // At most one face is requested, and only detectedFace[0] is read below.
        FaceDetector fd = new FaceDetector(bmpres.getWidth(), bmpres.getHeight(), 1);
        FaceDetector.Face[] detectedFace = new FaceDetector.Face[1];
        int findCount = fd.findFaces(bmpres, detectedFace);
        // Only the temporary copy is recycled; the caller's bitmap is not.
        if (b != bmpres) {
            bmpres.recycle();
        }

        if (findCount > 0) {
            PointF midPoint = new PointF();
            float eyesDistance = detectedFace[0].eyesDistance();
            detectedFace[0].getMidPoint(midPoint);
            Point p1 = new Point();
            // Average skin colour from two 8x8 patches below the eyes
            p1.x = (int)((midPoint.x - eyesDistance / 2.0F) * (float)scale);
            p1.y = (int)((midPoint.y + eyesDistance / 2.0F) * (float)scale);
            int sx = p1.x - 4;
            int sy = p1.y - 4;
            if (sx < 0) {
                sx = 0;
            }

            if (sy < 0) {
                sy = 0;
            }

            int sum_R = 0;
            int sum_G = 0;
            int sum_B = 0;

            for(int x = 0; x < 8; ++x) {
                if (sx + x >= b.getWidth()) {
                    break;
                }

                for(int y = 0; y < 8 && sy + y < b.getHeight(); ++y) {
                    int color = b.getPixel(sx + x, sy + y);
                    sum_R += color >> 16 & 255;
                    sum_G += color >> 8 & 255;
                    sum_B += color & 255;
                }
            }

            p1.x = (int)((midPoint.x + eyesDistance / 2.0F) * (float)scale);
            p1.y = (int)((midPoint.y + eyesDistance / 2.0F) * (float)scale);
            int mx = p1.x - 4;
            int my = p1.y - 4;
            if (mx < 0) {
                mx = 0;
            }

            if (my < 0) {
                my = 0;
            }

            for(int x = 0; x < 8; ++x) {
                if (mx + x >= b.getWidth()) {
                    break;
                }

                for(int y = 0; y < 8 && my + y < b.getHeight(); ++y) {
                    int color = b.getPixel(mx + x, my + y);
                    sum_R += color >> 16 & 255;
                    sum_G += color >> 8 & 255;
                    sum_B += color & 255;
                }
            }

            // The divisor is fixed at 128, two patches of 64 pixels. If every sampled pixel is
            // (200, 150, 120), the sums 25600, 19200 and 15360 give 200, 150 and 120, then about
            // 0.784, 0.588 and 0.471.
            sum_R /= 8 * 16;
            sum_G /= 8 * 16;
            sum_B /= 8 * 16;
            this.midColor[0] = (float)((double)sum_R / 255.0D);
            this.midColor[1] = (float)((double)sum_G / 255.0D);
            this.midColor[2] = (float)((double)sum_B / 255.0D);
            // Face rectangle in normalised coordinates: left, top, right, bottom
            this.faceRect[0] = (float)(((double)midPoint.x - 1.2D * (double)eyesDistance) * (double)scale / (double)width);
            // Right and bottom build on left and top, so [0] and [1] must be set first. The box is
            // 2.4 eye distances wide and 3.6 high, starting 1.4 above the midpoint. With midpoint
            // (320, 180), eye distance 60, scale 3 and a 1920x1080 image, it spans 0.3875 to
            // 0.6125 across and about 0.267 to 0.867 down.
            this.faceRect[2] = (float)((double)this.faceRect[0] + 2.4D * (double)eyesDistance * (double)scale / (double)width);
            this.faceRect[1] = (float)(((double)midPoint.y - 1.4D * (double)eyesDistance) * (double)scale / (double)height);
            this.faceRect[3] = (float)((double)this.faceRect[1] + (double)eyesDistance * 3.6D * (double)scale / (double)height);
            if (rotation != 0) {
                Matrix m = new Matrix();
                // mapPoints treats the array as the points (left, top) and (right, bottom) and
                // rotates both by -rotation degrees about the image centre. At 180 they swap, so
                // [0] ends up greater than [2].
                m.preRotate((float)(-rotation), 0.5F, 0.5F);
                m.mapPoints(this.faceRect);
            }
        }

        System.currentTimeMillis();
    }
}
