/*
 * Supplies a base descriptor for two-shader filters that use face detection data. It adds a
 * smoothness value that is written to and read from a Parcel after the TwoShaderFilterDes part.
 * newFilter builds a FaceDetectBaseFilter, binds textureRes when present, and copies smoothness
 * into its alpha. Static factories return preset descriptors with fixed ids, picking curve files
 * and colour values from PhoneProperty's device level. FaceDetectBaseFilter owns a FaceDetectParam
 * and sends its values as shader parameters when built and after each detection.
 */
package com.valtetor.filter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcel;

import com.tencent.util.PhoneProperty;

public abstract class FaceDetectFilter extends TwoShaderFilterDes {
    static final float defaultThreshold = 0.5F;
    static final float defaultRatio = 0.4F;
    /**
     * Copied into faceParam.alpha of each filter built by newFilter; the factories set 0.4 or 0.5.
     */
    float smoothness = 0.5F;
    FaceDetectParam faceParam = new FaceDetectParam();

    /**
     * smoothness is read last, matching writeToParcel, which writes it after the superclass data.
     */
    public FaceDetectFilter(Parcel in) {
        super(in);
        this.smoothness = in.readFloat();
    }

    public FaceDetectFilter(String name, int vs, int fs, String uri) {
        super(name, vs, fs, uri);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.smoothness);
    }

    @Override
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public BaseFilter newFilter() {
        // The constructor has already added an alpha parameter holding the default 0.5. The
        // smoothness set just below is sent as a parameter the next time detectFaces calls
        // applyTo.
        FaceDetectFilter.FaceDetectBaseFilter f = new FaceDetectFilter.FaceDetectBaseFilter(this.firstShader, this.secondShader);
        // textureRes is optional; without it no second texture parameter is added.
        if (this.textureRes != null) {
            f.addParam(new Param.TextureResParam("inputImageTexture2", this.textureRes, 33985));
        }

        f.faceParam.alpha = this.smoothness;
        return f;
    }

    public static BaseFilterDes createSkinBlurFilter(Resources resources) {
        BaseFilterDes des = DoubleBeautysSkinBlurFilter.create();
        des.id = "1105";
        return des;
    }

    public static BaseFilterDes createBlurFilter(Resources resources) {
        // These factories tag the returned descriptor with a fixed id, 1102 to 1105 or 1107. The
        // blur one also gets a display name.
        BaseFilterDes des = new OnlyBlurFilter();
        des.id = "1107";
        des.name = "精灵剔透";
        return des;
    }

    public static BaseFilterDes createFilter2(Resources resources, int resRgb) {
        FaceBeautyFilter f = null;
        // Levels 2 and 4 share brightness 1.2 and contrast 1.12 but differ in tone curve. Level 3
        // uses brightness 1.1 and contrast 1.2. Any other level, level 1 included, gets
        // m_fb_curves_0.jpg with 1.1 and 1.12.
        switch(PhoneProperty.getInstance().getDeviceLevel()) {
            case 2:
                f = new FaceBeautyFilter("Filter2", resRgb, "m_fb_curves_b.png", "m_fb_curves1_2.jpg", "m_fb_face_curves_a.jpg", 1.2F, 1.0F, 1.12F);
                break;
            case 3:
                f = new FaceBeautyFilter("Filter2", resRgb, "m_fb_curves_b.png", "m_fb_curves1_3.jpg", "m_fb_face_curves_a.jpg", 1.1F, 1.0F, 1.2F);
                break;
            case 4:
                f = new FaceBeautyFilter("Filter2", resRgb, "m_fb_curves_b.png", "m_fb_curves_0.jpg", "m_fb_face_curves_a.jpg", 1.2F, 1.0F, 1.12F);
                break;
            default:
                f = new FaceBeautyFilter("Filter2", resRgb, "m_fb_curves_b.png", "m_fb_curves_0.jpg", "m_fb_face_curves_a.jpg", 1.1F, 1.0F, 1.12F);
        }

        f.id = "1102";
        f.smoothness = 0.5F;
        return f;
    }

    public static BaseFilterDes createFilter3(Resources resources, int resRgb) {
        FaceBeautyFilter f = null;
        // This preset uses m_fb_face_curves.jpg, brightness 1.32 and saturation 0.78 on every
        // level. Only level 4 changes contrast, to 1.06.
        switch(PhoneProperty.getInstance().getDeviceLevel()) {
            case 1:
                f = new FaceBeautyFilter("Filter3", resRgb, "m_fb_curves_b.png", "m_fb_curves4_1.jpg", "m_fb_face_curves.jpg", 1.32F, 0.78F, 1.0F);
                break;
            case 2:
                f = new FaceBeautyFilter("Filter3", resRgb, "m_fb_curves_b.png", "m_fb_curves4_2.jpg", "m_fb_face_curves.jpg", 1.32F, 0.78F, 1.0F);
                break;
            case 3:
                f = new FaceBeautyFilter("Filter3", resRgb, "m_fb_curves_b.png", "m_fb_curves4_3.jpg", "m_fb_face_curves.jpg", 1.32F, 0.78F, 1.0F);
                break;
            case 4:
                f = new FaceBeautyFilter("Filter3", resRgb, "m_fb_curves_b.png", "m_fb_curves_0.jpg", "m_fb_face_curves.jpg", 1.32F, 0.78F, 1.06F);
                break;
            default:
                f = new FaceBeautyFilter("Filter3", resRgb, "m_fb_curves_b.png", "m_fb_curves_0.jpg", "m_fb_face_curves.jpg", 1.32F, 0.78F, 1.0F);
        }

        f.id = "1103";
        f.smoothness = 0.4F;
        return f;
    }

    public static BaseFilterDes createFilter4Res(Resources resources, int resRgb) {
        FaceBeautyFilter f = null;
        // Same table as FaceBeautyFilter.createFilter4, with id 1104 added.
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

        f.id = "1104";
        f.smoothness = 0.5F;
        return f;
    }

    public static class FaceDetectBaseFilter extends TwoShaderFilterDes.TwoShaderBaseFilter {
        /**
         * Each render filter owns a FaceDetectParam separate from the descriptor's.
         */
        FaceDetectParam faceParam;

        protected FaceDetectBaseFilter(int vs, int fs) {
            super(vs, fs);
            this.faceParam = new FaceDetectParam();
            // Applied at once, so the shader receives zeroed faceRect and midColor, alpha 0.5 and
            // thresholdColor 0.6 before any face is found.
            this.faceParam.applyTo(this);
        }

        public void detectFaces(Bitmap b, int rotation) {
            // A null bitmap leaves the current parameters as they are.
            if (b != null) {
                this.faceParam.detectFace(b, rotation);
                this.faceParam.applyTo(this);
            }

        }
    }
}
