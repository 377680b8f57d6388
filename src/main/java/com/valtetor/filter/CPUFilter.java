/*
 * Lets a filter either run its inherited GPU chain or, when disabled, read the texture back into
 * an image, process it on the CPU and upload the result. `applyFilterChain` stores the `enabled`
 * flag that `render` later checks, so it should be called before `render`.
 */
package com.valtetor.filter;

import com.tencent.view.RendererUtils;

/**
 * CPU 渲染.
 */
public class CPUFilter extends BaseFilter {

    public CPUFilter() {
        super(GLSLRender.FILTER_DEFAULT);
        passThrough = false;
    }

    public CPUFilter(int flag) {
        super(flag);
        passThrough = false;
    }

    @Override
    public void applyFilterChain(boolean enabled, float time, float normalizeRsc) {
        this.enabled = enabled;
        if (enabled) {
            super.applyFilterChain(enabled, time, normalizeRsc);
        }
    }

    @Override
    public void render(int texId, int width, int height, int flag, int dstType, int n, double val, Frame frame) {
        if (enabled) {
            super.render(texId, width, height, flag, dstType, n, val, frame);
        } else {
            // Read the texture back, process it on the CPU and upload the result
            QImage image_src = RendererUtils.saveTexture2QImage(texId, width, height);
            QImage image_dst = process(image_src);
            GLSLRender.nativeTextImage(image_dst, n);
            image_src.Dispose();
            // `process` may hand back its input image, so the result is disposed only when it is a
            // different object, to avoid freeing one image twice.
            if (image_src != image_dst) {
                image_dst.Dispose();
            }
        }
    }
}
