/*
 * Describes a face-beauty filter with preset curve textures and brightness, saturation and
 * contrast values, and turns that description into a FaceBeautyBaseFilter in newFilter. The
 * descriptor's fields travel through a Parcel in a fixed order after the FaceDetectFilter part.
 * The render-side filter adds a face-curve pass after itself unless the chain is built with
 * useLast, and forwards face detection to that pass. Static factories pick the tone curve and
 * contrast from the device level reported by PhoneProperty.
 */
package com.valtetor.filter;

import android.graphics.Bitmap;
import android.os.Parcel;

import com.tencent.util.PhoneProperty;

public class FaceBeautyFilter extends FaceDetectFilter {
    /**
     * faceCurveFile is not a uniform of the beauty pass. newFilter copies it to the render filter,
     * which loads it into the face-curve pass.
     */
    String faceCurveFile;
    String rgbCurveFile = null;
    String toneCurveFile = null;
    float brightness;
    float saturation;
    float contrast;

    /**
     * Reads must stay in the same order as writeToParcel: face curve, brightness, saturation,
     * contrast, RGB curve, tone curve.
     */
    public FaceBeautyFilter(Parcel in) {
        super(in);
        this.faceCurveFile = in.readString();
        this.brightness = in.readFloat();
        this.saturation = in.readFloat();
        this.contrast = in.readFloat();
        this.rgbCurveFile = in.readString();
        this.toneCurveFile = in.readString();
    }

    public FaceBeautyFilter(String name, int resRgb, String rgbCurveFile, String toneCurveFile, String faceCurveFile, float brightness, float saturation, float contrast) {
        super(name, GLSLRender.FACE_BEAUTY_SHADER, GLSLRender.FACE_BEAUTY_SHADER, null);
        this.name = name;
        this.resRgb = resRgb;
        this.faceCurveFile = faceCurveFile;
        this.brightness = brightness;
        this.saturation = saturation;
        this.contrast = contrast;
        this.rgbCurveFile = rgbCurveFile;
        this.toneCurveFile = toneCurveFile;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.faceCurveFile);
        dest.writeFloat(this.brightness);
        dest.writeFloat(this.saturation);
        dest.writeFloat(this.contrast);
        dest.writeString(this.rgbCurveFile);
        dest.writeString(this.toneCurveFile);
    }

    @Override
    public BaseFilter newFilter() {
        // Both shader ids come from the constructor, where they are FACE_BEAUTY_SHADER. The RGB
        // curve is bound as inputImageTexture2 and the tone curve as inputImageTexture3.
        FaceBeautyFilter.FaceBeautyBaseFilter f = new FaceBeautyFilter.FaceBeautyBaseFilter(this, this.firstShader, this.secondShader);
        f.addParam(new Param.TextureResParam("inputImageTexture2", this.rgbCurveFile, 33985));
        f.addParam(new Param.TextureResParam("inputImageTexture3", this.toneCurveFile, 33986));
        f.addParam(new Param.FloatParam("brt", this.brightness));
        f.addParam(new Param.FloatParam("sat", this.saturation));
        f.addParam(new Param.FloatParam("con", this.contrast));
        f.faceCurveFile = this.faceCurveFile;
        return f;
    }

    public static BaseFilterDes createFilter1(int resRgb) {
        FaceBeautyFilter f = null;
        // Level 2 uses m_fb_curves1_2.jpg, and level 3 uses m_fb_curves1_3.jpg with contrast 1.1.
        // Level 4 and every other level, level 1 included, use m_fb_curves_0.jpg, with contrast
        // 1.06 only on level 4.
        switch(PhoneProperty.getInstance().getDeviceLevel()) {
            case 2:
                f = new FaceBeautyFilter("Filter1", resRgb, "m_fb_curves_b.png", "m_fb_curves1_2.jpg", "m_fb_face_curves_a.jpg", 1.0F, 1.0F, 1.0F);
                break;
            case 3:
                f = new FaceBeautyFilter("Filter1", resRgb, "m_fb_curves_b.png", "m_fb_curves1_3.jpg", "m_fb_face_curves_a.jpg", 1.0F, 1.0F, 1.1F);
                break;
            case 4:
                f = new FaceBeautyFilter("Filter1", resRgb, "m_fb_curves_b.png", "m_fb_curves_0.jpg", "m_fb_face_curves_a.jpg", 1.0F, 1.0F, 1.06F);
                break;
            default:
                f = new FaceBeautyFilter("Filter1", resRgb, "m_fb_curves_b.png", "m_fb_curves_0.jpg", "m_fb_face_curves_a.jpg", 1.0F, 1.0F, 1.0F);
        }

        // Set after construction because no constructor here takes it; FaceDetectFilter writes it
        // to the Parcel.
        f.smoothness = 0.4F;
        return f;
    }

    public static BaseFilterDes createFilter4(int resRgb) {
        FaceBeautyFilter f = null;
        // Levels 1 to 3 use m_fb_curves6_N.jpg with contrast 1.18. Level 4 uses m_fb_curves_6.jpg
        // with 1.26, and any other level uses the same file with 1.28.
        switch(PhoneProperty.getInstance().getDeviceLevel()) {
            case 1:
                f = new FaceBeautyFilter("Filter4", resRgb, "m_fb_curves_b.png", "m_fb_curves6_1.jpg", "m_fb_face_curves_a.jpg", 1.0F, 1.0F, 1.18F);
                break;
            case 2:
                f = new FaceBeautyFilter("Filter4", resRgb, "m_fb_curves_b.png", "m_fb_curves6_2.jpg", "m_fb_face_curves_a.jpg", 1.0F, 1.0F, 1.18F);
                break;
            case 3:
                f = new FaceBeautyFilter("Filter4", resRgb, "m_fb_curves_b.png", "m_fb_curves6_3.jpg", "m_fb_face_curves_a.jpg", 1.0F, 1.0F, 1.18F);
                break;
            case 4:
                f = new FaceBeautyFilter("Filter4", resRgb, "m_fb_curves_b.png", "m_fb_curves_6.jpg", "m_fb_face_curves_a.jpg", 1.0F, 1.0F, 1.26F);
                break;
            default:
                f = new FaceBeautyFilter("Filter4", resRgb, "m_fb_curves_b.png", "m_fb_curves_6.jpg", "m_fb_face_curves_a.jpg", 1.0F, 1.0F, 1.28F);
        }

        f.smoothness = 0.5F;
        return f;
    }

    public static class FaceBeautyBaseFilter extends FaceDetectFilter.FaceDetectBaseFilter {
        String faceCurveFile;

        protected FaceBeautyBaseFilter(BaseFilterDes des, int vs, int fs) {
            super(vs, fs);
        }

        @Override
        public void applyFilterChain(boolean useLast, float texWidthOffset, float texHeightOffset) {
            this.clearParams();
            // The face-curve pass is created anew on each call, with fixed size 6.7 and threshold
            // 0.46. With useLast there is no such pass, and detectFaces then has nothing to
            // update.
            if (!useLast) {
                // A fresh FaceDetectBaseFilter starts with zeroed faceRect and midColor.
                // detectFaces must therefore be called after applyFilterChain for its results to
                // reach the current pass.
                this.nextFilter = new FaceDetectFilter.FaceDetectBaseFilter(GLSLRender.FACE_CURVE_SHADER, GLSLRender.FACE_CURVE_SHADER);
                this.nextFilter.addParam(new Param.TextureResParam("inputImageTexture2", this.faceCurveFile, 33987));
                this.nextFilter.addParam(new Param.FloatParam("size", 6.7F));
                this.nextFilter.addParam(new Param.FloatParam("threshold", 0.46F));
            } else {
                this.nextFilter = null;
            }

            super.applyFilterChain(useLast, texWidthOffset, texHeightOffset);
        }

        /**
         * The cast relies on applyFilterChain in this class assigning only a FaceDetectBaseFilter
         * or null to nextFilter.
         */
        @Override
        public void detectFaces(Bitmap b, int rotation) {
            // Face data is consumed by the chained face-curve filter, not by this one
            if (this.nextFilter != null) {
                ((FaceDetectFilter.FaceDetectBaseFilter)this.nextFilter).detectFaces(b, rotation);
            }

        }
    }
}
