/*
 * Builds a multi-pass GPU chain that stretches the image's tonal range and sharpens it. prepare
 * links this pass-through stage to a histogram stage, which reads the frame back to the CPU, finds
 * low and high cut-off levels and hands them to a stretch shader. That shader feeds a rescaled
 * copy, then a channel-stretch stage that blurs a CPU copy into a second texture, then a sharpen
 * pass, a framebuffer pass and a saturation pass. setStrength clamps one strength value and
 * forwards it to the stretch and sharpen stages once prepare has created them.
 */
package com.valtetor.filter;

import android.graphics.Bitmap;

import com.tencent.view.RendererUtils;

public class HDRHSVFilter extends BaseFilter {

    float strength=0.5f;
    /**
     * Kept so setStrength can update these stages after prepare; both stay null until then, so
     * setStrength before prepare only stores the value, which prepare then applies.
     */
    private BaseFilter sharpenFilter = null;
    private ChannelStretchFilter stretchFilter = null ;


    public HDRHSVFilter() {
        super(GLSLRender.SOURCE);
    }

    @Override
    public void setStrength(float s) {
        // Clamps to 0..1, e.g. 1.7 becomes 1 and -0.2 becomes 0.
        strength=(float) Math.max(strength=(float) Math.min(s, 1f), 0f);
        if (this.stretchFilter!=null) {
            this.stretchFilter.setStretchStrength(strength);
        }
        if (this.sharpenFilter!=null) {
            // Sharpness is 0.6 times strength, so the default 0.5 gives 0.3.
            this.sharpenFilter.addParam(new Param.FloatParam("sharpness",0.6f*strength));
        }
    }

    @Override
    public void prepare(boolean force,float w,float h){
        shader =  GLSLRender.SOURCE;
        // The shorter side sets the scales: for 1920x1080, l is 1080, this stage runs at 100/1080
        // ≈ 0.093 and the copy before the stretch at 400/1080 ≈ 0.37; a shorter side under 100
        // keeps scale 1.
        float l = Math.min(h,w);
        scaleFactor=Math.min(100.0f/l,1.0f);

        BaseFilter filter = new HistogramsStrectchFilter();
        this.setNextFilter(filter, new int[]{-1});
        BaseFilter colour = new BaseFilter(GLSLRender.HISTOGRAM_STRECTCH);
        filter.setNextFilter(colour, null);
        filter = new BaseFilter(GLSLRender.SOURCE);
        filter.scaleFactor=Math.min(400.0f/l,1.0f);
        colour.setNextFilter(filter, null);
        // The copy's scale doubles as the blur factor, so the 0.37 above gives a blur radius of
        // int(80*0.37) = 29.
        ChannelStretchFilter down=new ChannelStretchFilter(filter.scaleFactor);
        this.stretchFilter = down;
        down.setStretchStrength(strength);
        filter.setNextFilter(down, new int[]{2});
        filter =  new BaseFilter(GLSLRender.SHARPEN_VERTEX, GLSLRender.SINGLE_OES_FRAGMENT);
        this.sharpenFilter=filter;
        filter.addParam(new Param.FloatParam("sharpness",0.6f*strength));
        down.setNextFilter(filter, null);
        BaseFilter frame = new BaseFilter(GLSLRender.FRAMEBUFFER);
        filter.setNextFilter(frame, null);
        filter = new BaseFilter(GLSLRender.TEXTURE);
        // The last pass applies a fixed saturation of 1.25.
        filter.addParam(new Param.FloatParam("saturation",1.25f));
        frame.setNextFilter(filter, null);
        super.prepare(force, w, h);
    }


    /**
     * Starts with 0.1 for both thresholds, then each processed frame adds params under the same
     * names with measured levels.
     */
    public static class HistogramsStrectchFilter extends BaseFilter {
        public HistogramsStrectchFilter() { super(GLSLRender.SLAMTEXTURE);
        }

        @Override
        public void prepare(boolean force, float w, float h) {
            this.addParam(new Param.FloatParam("l_threshold",0.1f));
            this.addParam(new Param.FloatParam("h_threshold",0.1f));
            super.prepare(force, w, h);
        }

        @Override
        public void processTexture(int textureId,int w,int h) {
            Bitmap bm = RendererUtils.saveTexture2Bitmap(textureId,w,h);
            if (bm==null) return;
            QImage image = QImage.BindBitmap(bm);
            int[] channels = image.nativeGetArrayHistogram();
            image.UnBindBitmap(bm);
            bm.recycle();
            int v0 = 0;
            int v255 = 0;
            float x=0.001f;
            float y=0.999f;
            int r=0;
            for (int i = 0; i < 256; i++) {
                r += channels[i];
            }
            int t0,t1;
            // Cut-offs at 0.1% and 99.9% of the pixel count: r = 10000 gives t0 = 10 and t1 =
            // 9990; when r is under 1000, t0 is 0 and bin 0 is chosen at once.
            t0 = (int) (r*x);
            t1 = (int) (r*y);
            int v = 0;
            int i = 0;
            for (; i <256; i++) {
                v += channels[i];
                if (v>=t0) {
                    v0=i;
                    i++;
                    break;
                }

            }
            // continue after the lower threshold bin with the running sum
            for (; i <256; i++) {
                v += channels[i];
                if (v>=t1) {
                    v255=i;
                    break;
                }
            }

            // Bins map to 0..1, e.g. bin 3 gives about 0.0118 and bin 250 about 0.980.
            float v0f = (float) (v0/255.0);
            float v255f = (float) (v255/255.0);

            this.addParam(new Param.FloatParam("l_threshold",v0f));
            this.addParam(new Param.FloatParam("h_threshold",v255f));

        }

        @Override
        public boolean bindInput(int shader_id,int w,int h) {

            return super.bindInput(shader_id, w, h);
        }

    }



    /**
     * Blurs a CPU copy of its input and feeds it back on texture unit 1 beside the normal input;
     * its shader gets strength times 50, e.g. 25 for 0.5.
     */
    public static class ChannelStretchFilter extends BaseFilter {
        float blurRadius=1.0f;
        float strength=0.5f;
        int textureId = 0;

        public ChannelStretchFilter(float blur) {
            super(GLSLRender.VIDEOTEXTURE);
            this.blurRadius = blur;
        }

        public void setStretchStrength(float s) {
            this.strength=s;
            this.addParam(new Param.FloatParam("strength",s*50.0f));
        }
        @Override
        public void prepare(boolean force, float w, float h) {
            // A texture is created on each prepare to hold the blurred copy; release clears it.
            textureId = RendererUtils.createTexture();
            this.addParam(new Param.FloatParam("strength",this.strength*50.0f));
            super.prepare(force, w, h);
        }

        @Override
        public void processTexture(int texture, int w, int h) {
            QImage image = RendererUtils.saveTexture2QImage(texture,w,h);
            // Blur radius is 80 times the factor given at construction, truncated to int.
            QImage out = image.InplaceBlur8bitQImage(1, (int) (80.0f*this.blurRadius));
            image.Dispose();
            GLSLRender.nativeTextImage(out, textureId);
            out.Dispose();
        }

        @Override
        public boolean bindInput(int shader_id,int w,int h) {
            // Binds the blurred copy before the base class binds the regular input.
            this.bindTexture(textureId, 1);
            return super.bindInput(shader_id, w, h);
        }

        @Override
        public void release() {
            RendererUtils.clearTexture(textureId);
            super.release();
        }
    }


}
