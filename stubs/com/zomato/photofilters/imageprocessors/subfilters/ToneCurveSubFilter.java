/*
 * Stand-in for Zomato AndroidPhotoFilters (com.zomato.photofilters), class ToneCurveSubFilter, in
 * plain Java (the library's native code cannot be loaded here). Only the constructor the app calls.
 * Four optional curves, each given by its control points (x = input, y = output, 0..255), in the
 * argument order (rgb, red, green, blue); null leaves that curve straight. The rgb curve maps all
 * three channels first, then each channel's own curve maps that channel. A curve is the natural
 * cubic spline through its points (sorted by x; straight line for two points), flat beyond the first
 * and last point, clamped to 0..255, and tabulated once for the 256 input values.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.SubFilter;

import java.util.Arrays;

public class ToneCurveSubFilter implements SubFilter {
    private final int[] redTable = new int[256];
    private final int[] greenTable = new int[256];
    private final int[] blueTable = new int[256];

    public ToneCurveSubFilter(Point[] rgbKnots, Point[] redKnots, Point[] greenKnots, Point[] blueKnots) {
        int[] rgb = curveTable(rgbKnots);
        int[] red = curveTable(redKnots);
        int[] green = curveTable(greenKnots);
        int[] blue = curveTable(blueKnots);
        for (int i = 0; i < 256; i++) {
            redTable[i] = red[rgb[i]];
            greenTable[i] = green[rgb[i]];
            blueTable[i] = blue[rgb[i]];
        }
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        return PixelPass.run(inputImage, (r, g, b, out) -> {
            out[0] = redTable[r];
            out[1] = greenTable[g];
            out[2] = blueTable[b];
        });
    }

    /** The curve through the points as a 256-entry table; null or fewer than two points: identity. */
    private static int[] curveTable(Point[] knots) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) table[i] = i;
        if (knots == null) return table;

        Point[] points = new Point[knots.length];
        int count = 0;
        for (Point p : knots) if (p != null) points[count++] = p;
        points = Arrays.copyOf(points, count);
        Arrays.sort(points, (a, b) -> Float.compare(a.x, b.x));
        // Points sharing an x would make the spline divide by zero: keep the last of each.
        int n = 0;
        for (Point p : points) {
            if (n > 0 && points[n - 1].x == p.x) points[n - 1] = p;
            else points[n++] = p;
        }
        if (n < 2) return table;

        double[] x = new double[n];
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = points[i].x;
            y[i] = points[i].y;
        }
        double[] m = secondDerivatives(x, y);

        int segment = 0;
        for (int i = 0; i < 256; i++) {
            double value;
            if (i <= x[0]) {
                value = y[0];
            } else if (i >= x[n - 1]) {
                value = y[n - 1];
            } else {
                while (i > x[segment + 1]) segment++;
                double h = x[segment + 1] - x[segment];
                double a = (x[segment + 1] - i) / h;
                double b = (i - x[segment]) / h;
                value = a * y[segment] + b * y[segment + 1]
                        + ((a * a * a - a) * m[segment] + (b * b * b - b) * m[segment + 1]) * h * h / 6.0;
            }
            table[i] = PixelPass.clamp((float) value);
        }
        return table;
    }

    /** Second derivatives at the points of the natural cubic spline (zero at both ends). */
    private static double[] secondDerivatives(double[] x, double[] y) {
        int n = x.length;
        double[] m = new double[n];
        if (n < 3) return m;
        // Tridiagonal system for m[1..n-2], solved by forward elimination and back substitution.
        double[] diag = new double[n];
        double[] rhs = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double h0 = x[i] - x[i - 1];
            double h1 = x[i + 1] - x[i];
            diag[i] = 2.0 * (h0 + h1);
            rhs[i] = 6.0 * ((y[i + 1] - y[i]) / h1 - (y[i] - y[i - 1]) / h0);
            if (i > 1) {
                double factor = h0 / diag[i - 1];
                diag[i] -= factor * h0;
                rhs[i] -= factor * rhs[i - 1];
            }
        }
        for (int i = n - 2; i >= 1; i--) {
            double h1 = x[i + 1] - x[i];
            m[i] = (rhs[i] - (i < n - 2 ? h1 * m[i + 1] : 0.0)) / diag[i];
        }
        return m;
    }
}
