// Stand-in for the image-filter library's cn.Ragnarok.BitmapFilter (the library is not to be
// had): changeStyle returns a new bitmap with the style's filter applied to the pixels; the
// source is left as it is. Styles, as the skin editor numbers them:
// 1 gray, 2 relief, 3 average blur, 4 oil, 5 neon, 6 pixelate, 7 tv, 8 invert, 9 block,
// 10 old photo, 11 sharpen, 12 light, 13 lomo, 14 hdr, 15 gaussian blur, 16 soft glow,
// 17 sketch, 18 motion blur, 19 gotham. Any other number returns an unchanged copy.
package cn.Ragnarok;

import android.graphics.Bitmap;

import java.util.Random;

public class BitmapFilter {

    public static Bitmap changeStyle(Bitmap src, int style) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] p = new int[w * h];
        src.getPixels(p, 0, w, 0, 0, w, h);
        int[] out;
        switch (style) {
            case 1: out = gray(p); break;
            case 2: out = convolve(p, w, h, new float[] {-1, -1, 0, -1, 0, 1, 0, 1, 1}, 1, 128); break;
            case 3: out = convolve(p, w, h, new float[] {1, 1, 1, 1, 1, 1, 1, 1, 1}, 9, 0); break;
            case 4: out = oil(p, w, h); break;
            case 5: out = neon(p, w, h); break;
            case 6: out = pixelate(p, w, h, 10); break;
            case 7: out = tv(p, w, h); break;
            case 8: out = invert(p); break;
            case 9: out = block(p); break;
            case 10: out = sepia(p); break;
            case 11: out = convolve(p, w, h, new float[] {0, -1, 0, -1, 5, -1, 0, -1, 0}, 1, 0); break;
            case 12: out = light(p, w, h); break;
            case 13: out = vignette(contrast(p, 1.3f), w, h, 0.8f); break;
            case 14: out = contrast(convolve(p, w, h, new float[] {-1, -1, -1, -1, 9, -1, -1, -1, -1}, 1, 0), 1.2f); break;
            case 15: out = convolve(p, w, h, new float[] {1, 2, 1, 2, 4, 2, 1, 2, 1}, 16, 0); break;
            case 16: out = screen(p, convolve(p, w, h, new float[] {1, 2, 1, 2, 4, 2, 1, 2, 1}, 16, 0)); break;
            case 17: out = sketch(p, w, h); break;
            case 18: out = convolve(p, w, h, new float[] {1, 0, 0, 0, 1, 0, 0, 0, 1}, 3, 0); break;
            case 19: out = gotham(p); break;
            default: out = p; break;
        }
        Bitmap dst = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        dst.setPixels(out, 0, w, 0, 0, w, h);
        return dst;
    }

    private static int a(int c) { return c >>> 24; }
    private static int r(int c) { return (c >> 16) & 0xff; }
    private static int g(int c) { return (c >> 8) & 0xff; }
    private static int b(int c) { return c & 0xff; }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    private static int argb(int a, float r, float g, float b) {
        return (a << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int luma(int c) {
        return (r(c) * 299 + g(c) * 587 + b(c) * 114) / 1000;
    }

    private static int[] gray(int[] p) {
        int[] o = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            int y = luma(p[i]);
            o[i] = argb(a(p[i]), y, y, y);
        }
        return o;
    }

    private static int[] invert(int[] p) {
        int[] o = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            o[i] = argb(a(p[i]), 255 - r(p[i]), 255 - g(p[i]), 255 - b(p[i]));
        }
        return o;
    }

    /** Black and white at mid brightness. */
    private static int[] block(int[] p) {
        int[] o = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            int v = luma(p[i]) >= 128 ? 255 : 0;
            o[i] = argb(a(p[i]), v, v, v);
        }
        return o;
    }

    private static int[] sepia(int[] p) {
        int[] o = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            int c = p[i];
            o[i] = argb(a(c), r(c) * 0.393f + g(c) * 0.769f + b(c) * 0.189f,
                    r(c) * 0.349f + g(c) * 0.686f + b(c) * 0.168f,
                    r(c) * 0.272f + g(c) * 0.534f + b(c) * 0.131f);
        }
        return o;
    }

    /** Scales the distance of each channel from mid grey. */
    private static int[] contrast(int[] p, float k) {
        int[] o = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            int c = p[i];
            o[i] = argb(a(c), (r(c) - 128) * k + 128, (g(c) - 128) * k + 128, (b(c) - 128) * k + 128);
        }
        return o;
    }

    /** 3x3 kernel, divided by div, plus offset; edges repeat the border pixels. */
    private static int[] convolve(int[] p, int w, int h, float[] k, float div, float offset) {
        int[] o = new int[p.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float sr = 0, sg = 0, sb = 0;
                for (int j = -1; j <= 1; j++) {
                    int yy = Math.min(h - 1, Math.max(0, y + j));
                    for (int i = -1; i <= 1; i++) {
                        int xx = Math.min(w - 1, Math.max(0, x + i));
                        int c = p[yy * w + xx];
                        float f = k[(j + 1) * 3 + i + 1];
                        sr += r(c) * f;
                        sg += g(c) * f;
                        sb += b(c) * f;
                    }
                }
                o[y * w + x] = argb(a(p[y * w + x]), sr / div + offset, sg / div + offset, sb / div + offset);
            }
        }
        return o;
    }

    /** Each cell takes its average colour. */
    private static int[] pixelate(int[] p, int w, int h, int size) {
        int[] o = new int[p.length];
        for (int y0 = 0; y0 < h; y0 += size) {
            for (int x0 = 0; x0 < w; x0 += size) {
                int y1 = Math.min(h, y0 + size);
                int x1 = Math.min(w, x0 + size);
                long sr = 0, sg = 0, sb = 0;
                int n = (y1 - y0) * (x1 - x0);
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        int c = p[y * w + x];
                        sr += r(c);
                        sg += g(c);
                        sb += b(c);
                    }
                }
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        o[y * w + x] = argb(a(p[y * w + x]), sr / n, sg / n, sb / n);
                    }
                }
            }
        }
        return o;
    }

    /** Each pixel takes the mean colour of the most frequent brightness level around it. */
    private static int[] oil(int[] p, int w, int h) {
        final int radius = 2;
        final int levels = 16;
        int[] o = new int[p.length];
        int[] count = new int[levels];
        int[] sr = new int[levels];
        int[] sg = new int[levels];
        int[] sb = new int[levels];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                java.util.Arrays.fill(count, 0);
                java.util.Arrays.fill(sr, 0);
                java.util.Arrays.fill(sg, 0);
                java.util.Arrays.fill(sb, 0);
                for (int yy = Math.max(0, y - radius); yy <= Math.min(h - 1, y + radius); yy++) {
                    for (int xx = Math.max(0, x - radius); xx <= Math.min(w - 1, x + radius); xx++) {
                        int c = p[yy * w + xx];
                        int l = luma(c) * levels / 256;
                        count[l]++;
                        sr[l] += r(c);
                        sg[l] += g(c);
                        sb[l] += b(c);
                    }
                }
                int best = 0;
                for (int l = 1; l < levels; l++) {
                    if (count[l] > count[best]) {
                        best = l;
                    }
                }
                int n = count[best];
                o[y * w + x] = argb(a(p[y * w + x]), sr[best] / n, sg[best] / n, sb[best] / n);
            }
        }
        return o;
    }

    /** Bright coloured edges on black. */
    private static int[] neon(int[] p, int w, int h) {
        int[] o = new int[p.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = p[y * w + x];
                int right = p[y * w + Math.min(w - 1, x + 1)];
                int down = p[Math.min(h - 1, y + 1) * w + x];
                float er = (float) Math.hypot(r(c) - r(right), r(c) - r(down));
                float eg = (float) Math.hypot(g(c) - g(right), g(c) - g(down));
                float eb = (float) Math.hypot(b(c) - b(right), b(c) - b(down));
                o[y * w + x] = argb(a(c), er * 2, eg * 2, eb * 2);
            }
        }
        return o;
    }

    /** Dark scan lines and noise. */
    private static int[] tv(int[] p, int w, int h) {
        Random random = new Random(0);
        int[] o = new int[p.length];
        for (int y = 0; y < h; y++) {
            float line = y % 3 == 0 ? 0.6f : 1f;
            for (int x = 0; x < w; x++) {
                int c = p[y * w + x];
                int n = random.nextInt(41) - 20;
                o[y * w + x] = argb(a(c), r(c) * line + n, g(c) * line + n, b(c) * line + n);
            }
        }
        return o;
    }

    /** Darkens towards the corners; strength 0..1. */
    private static int[] vignette(int[] p, int w, int h, float strength) {
        int[] o = new int[p.length];
        float cx = w / 2f;
        float cy = h / 2f;
        float max = (float) Math.hypot(cx, cy);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = p[y * w + x];
                float d = (float) Math.hypot(x - cx, y - cy) / max;
                float f = 1f - strength * d * d;
                o[y * w + x] = argb(a(c), r(c) * f, g(c) * f, b(c) * f);
            }
        }
        return o;
    }

    /** A light spot brightening the centre. */
    private static int[] light(int[] p, int w, int h) {
        int[] o = new int[p.length];
        float cx = w / 2f;
        float cy = h / 2f;
        float radius = Math.min(w, h) / 2f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = p[y * w + x];
                float d = (float) Math.hypot(x - cx, y - cy);
                float add = d < radius ? 150f * (1f - d / radius) : 0f;
                o[y * w + x] = argb(a(c), r(c) + add, g(c) + add, b(c) + add);
            }
        }
        return o;
    }

    /** 255 - (255 - a)(255 - b) / 255 per channel. */
    private static int[] screen(int[] p, int[] q) {
        int[] o = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            int c = p[i];
            int d = q[i];
            o[i] = argb(a(c), 255 - (255 - r(c)) * (255 - r(d)) / 255f,
                    255 - (255 - g(c)) * (255 - g(d)) / 255f, 255 - (255 - b(c)) * (255 - b(d)) / 255f);
        }
        return o;
    }

    /** Grey, dodged by its blurred negative: pencil lines on white. */
    private static int[] sketch(int[] p, int w, int h) {
        int[] grey = gray(p);
        int[] blurred = convolve(invert(grey), w, h, new float[] {1, 2, 1, 2, 4, 2, 1, 2, 1}, 16, 0);
        int[] o = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            int base = b(grey[i]);
            int top = b(blurred[i]);
            int v = top == 255 ? 255 : Math.min(255, base * 255 / (255 - top));
            o[i] = argb(a(p[i]), v, v, v);
        }
        return o;
    }

    /** Low saturation, cold blue cast, strong contrast. */
    private static int[] gotham(int[] p) {
        int[] o = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            int c = p[i];
            int y = luma(c);
            float rr = y + (r(c) - y) * 0.3f;
            float gg = y + (g(c) - y) * 0.3f;
            float bb = y + (b(c) - y) * 0.3f + 20;
            o[i] = argb(a(c), (rr - 128) * 1.4f + 128, (gg - 128) * 1.4f + 128, (bb - 128) * 1.4f + 128);
        }
        return o;
    }
}
