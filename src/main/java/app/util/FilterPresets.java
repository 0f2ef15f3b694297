/*
 * Builds fixed photo filter presets with the photofilters library: each factory creates a new
 * Filter and adds sub-filters for brightness, contrast, saturation, colour overlay or tone curves,
 * so callers get a fresh object on every call. ToneCurveSubFilter takes its knot arrays by
 * position (all channels, then red, green, blue), so an array acts on the slot it is passed into,
 * whatever its variable name. Every curve starts at (0,0) and ends at (255,255), so pure black and
 * white stay fixed while the tones between them move.
 */
package app.util;

import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubFilter;

/**
 * Filter presets built from tone curves and brightness/contrast/saturation adjustments.
 */
public final class FilterPresets {

    public static final FilterPresets INSTANCE = new FilterPresets();

    /** Tint + desaturate. */
    public Filter createMutedFilter() {
        Filter filter = new Filter();
        filter.addSubFilter(new BrightnessSubFilter(-10));
        filter.addSubFilter(new SaturationSubFilter(-100.0f));
        // Added after the saturation drop, so the overlay (red 102, green 51, blue 0 at depth 1)
        // tints an already grey image instead of being washed out by it.
        filter.addSubFilter(new ColorOverlaySubFilter(1, 102.0f, 51.0f, 0.0f));
        return filter;
    }

    /** Master tone curve only. */
    public Filter createMasterCurveFilter() {
        // Input 100 maps to 58 and input 150 to 154, so shadows are pulled down and highlights
        // lifted, an S-shaped curve that raises contrast on all channels.
        Point[] rgbKnots = {
                new Point(0f, 0f), new Point(34f, 6f), new Point(69f, 23f), new Point(100f, 58f),
                new Point(150f, 154f), new Point(176f, 196f), new Point(207f, 233f), new Point(255f, 255f)
        };
        Filter filter = new Filter();
        filter.addSubFilter(new ToneCurveSubFilter(rgbKnots, null, null, null));
        return filter;
    }

    /** Per-channel curves. */
    public Filter createMultiCurveFilter() {
        Point[] redKnots = {
                new Point(0f, 0f), new Point(80f, 43f), new Point(149f, 102f),
                new Point(201f, 173f), new Point(255f, 255f)
        };
        Point[] greenKnots = {
                new Point(0f, 0f), new Point(125f, 147f), new Point(177f, 199f),
                new Point(213f, 228f), new Point(255f, 255f)
        };
        Point[] blueKnots = {
                new Point(0f, 0f), new Point(57f, 76f), new Point(103f, 130f),
                new Point(167f, 192f), new Point(211f, 229f), new Point(255f, 255f)
        };
        Point[] greyKnots = {
                new Point(0f, 0f), new Point(38f, 62f), new Point(75f, 112f),
                new Point(116f, 158f), new Point(171f, 204f), new Point(212f, 233f), new Point(255f, 255f)
        };
        Filter filter = new Filter();
        // Slots are filled by position, so greyKnots lands in the blue slot, where input 116
        // becomes 158 and blue midtones brighten.
        filter.addSubFilter(new ToneCurveSubFilter(redKnots, greenKnots, blueKnots, greyKnots));
        return filter;
    }

    /** Brightness/contrast/saturation. */
    public Filter createContrastBrightnessFilter() {
        Filter filter = new Filter();
        filter.addSubFilter(new ContrastSubFilter(2.5f));
        filter.addSubFilter(new BrightnessSubFilter(1));
        filter.addSubFilter(new SaturationSubFilter(-10.0f));
        return filter;
    }

    /** Strong saturation drop, no tone curve. */
    public Filter createDesaturatedFilter() {
        Filter filter = new Filter();
        filter.addSubFilter(new SaturationSubFilter(-150.0f));
        return filter;
    }

    /** Red-channel tone curve, brightened, with slight contrast. */
    public Filter createBrightCurveFilter() {
        Point[] redKnots = {
                new Point(0f, 0f), new Point(86f, 34f), new Point(117f, 41f), new Point(146f, 80f),
                new Point(170f, 151f), new Point(200f, 214f), new Point(225f, 242f), new Point(255f, 255f)
        };
        Filter filter = new Filter();
        // The array fills the red slot, not the all-channel one: input 86 drops to 34 and 200
        // rises to 214, and the brightness and contrast steps then work on the curved result.
        filter.addSubFilter(new ToneCurveSubFilter(null, redKnots, null, null));
        filter.addSubFilter(new BrightnessSubFilter(30));
        filter.addSubFilter(new ContrastSubFilter(1.0f));
        return filter;
    }

    /** Tone curves on every channel. */
    public Filter createFadeCurveFilter() {
        Point[] redKnots = {
                new Point(0f, 0f), new Point(174f, 109f), new Point(255f, 255f)
        };
        Point[] greenKnots = {
                new Point(0f, 0f), new Point(70f, 114f), new Point(157f, 145f), new Point(255f, 255f)
        };
        Point[] blueKnots = {
                new Point(0f, 0f), new Point(109f, 138f), new Point(255f, 255f)
        };
        Point[] greyKnots = {
                new Point(0f, 0f), new Point(113f, 152f), new Point(255f, 255f)
        };
        Filter filter = new Filter();
        // redKnots sits in the all-channel slot and pulls 174 down to 109, while greenKnots sits
        // in the red slot and lifts 70 to 114.
        filter.addSubFilter(new ToneCurveSubFilter(redKnots, greenKnots, blueKnots, greyKnots));
        return filter;
    }

    /** Blue-channel tone curve only. */
    public Filter createBlueCurveFilter() {
        Point[] blueKnots = {
                new Point(0f, 0f), new Point(165f, 114f), new Point(255f, 255f)
        };
        Filter filter = new Filter();
        // The single array fills the blue slot, so only blue changes: input 165 drops to 114,
        // taking blue out of the upper midtones.
        filter.addSubFilter(new ToneCurveSubFilter(null, null, null, blueKnots));
        return filter;
    }

    private FilterPresets() {
        super();
    }
}
