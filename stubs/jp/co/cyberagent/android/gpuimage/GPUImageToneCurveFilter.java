// Stand-in for GPUImage's GPUImageToneCurveFilter: applies a Photoshop .acv tone curve per pixel on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tone curves read from an .acv file: a composite (RGB) curve, then red, green and blue curves.
 * Each pixel channel goes through the composite curve, then its own channel's curve.
 */
public class GPUImageToneCurveFilter {

    /** Lookup tables 0..255 for composite, red, green, blue; identity until a file is read. */
    private final int[][] tables = {identity(), identity(), identity(), identity()};

    /**
     * Reads an .acv file: big-endian shorts version, curve count, then per curve a point count
     * followed by (output, input) pairs. Curves missing from the file stay as identity.
     */
    public void setFromCurveFileInputStream(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(input);
        in.readShort();
        int count = in.readShort();
        for (int c = 0; c < count; c++) {
            int n = in.readShort();
            float[] xs = new float[n], ys = new float[n];
            for (int i = 0; i < n; i++) {
                ys[i] = in.readShort();
                xs[i] = in.readShort();
            }
            if (c < 4) {
                tables[c] = n < 2 ? identity() : spline(xs, ys);
            }
        }
        for (int c = count; c < 4; c++) {
            tables[c] = identity();
        }
    }

    /** A filtered ARGB_8888 copy of the bitmap. */
    Bitmap apply(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] rgb = tables[0];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = tables[1][rgb[(p >> 16) & 0xFF]];
            int g = tables[2][rgb[(p >> 8) & 0xFF]];
            int b = tables[3][rgb[p & 0xFF]];
            pixels[i] = (p & 0xFF000000) | (r << 16) | (g << 8) | b;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static int[] identity() {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = i;
        }
        return table;
    }

    /**
     * A table from the natural cubic spline through the points (sorted by input). Inputs outside
     * the first and last point keep those points' outputs; results are clamped to 0..255.
     */
    private static int[] spline(float[] xs, float[] ys) {
        int n = xs.length;
        for (int i = 1; i < n; i++) {
            for (int j = i; j > 0 && xs[j] < xs[j - 1]; j--) {
                float t = xs[j]; xs[j] = xs[j - 1]; xs[j - 1] = t;
                t = ys[j]; ys[j] = ys[j - 1]; ys[j - 1] = t;
            }
        }
        // Second derivatives m[i] from the tridiagonal system, with m[0] = m[n-1] = 0.
        double[] m = new double[n], u = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double sig = (xs[i] - xs[i - 1]) / (xs[i + 1] - xs[i - 1]);
            double p = sig * m[i - 1] + 2;
            m[i] = (sig - 1) / p;
            double d = (ys[i + 1] - ys[i]) / (xs[i + 1] - xs[i]) - (ys[i] - ys[i - 1]) / (xs[i] - xs[i - 1]);
            u[i] = (6 * d / (xs[i + 1] - xs[i - 1]) - sig * u[i - 1]) / p;
        }
        m[n - 1] = 0;
        for (int i = n - 2; i >= 0; i--) {
            m[i] = m[i] * m[i + 1] + u[i];
        }
        int[] table = new int[256];
        int k = 0;
        for (int x = 0; x < 256; x++) {
            double y;
            if (x <= xs[0]) {
                y = ys[0];
            } else if (x >= xs[n - 1]) {
                y = ys[n - 1];
            } else {
                while (x > xs[k + 1]) {
                    k++;
                }
                double h = xs[k + 1] - xs[k], a = (xs[k + 1] - x) / h, b = (x - xs[k]) / h;
                y = a * ys[k] + b * ys[k + 1] + ((a * a * a - a) * m[k] + (b * b * b - b) * m[k + 1]) * h * h / 6;
            }
            table[x] = (int) Math.max(0, Math.min(255, Math.round(y)));
        }
        return table;
    }
}
