package app.elevation;

import android.content.Context;
import android.graphics.Color;

import theme.ThemeAttributes;

import material.AttrIds;

import color.ThemeColors;

import graphics.ColorAlpha;

public class ElevationOverlayProvider {
  /**
   * Math.round turns this into 5, and it is only used as the alpha byte given to the overlay color
   * in compositeOverlay.
   */
  private static final int OVERLAY_ELEVATION_DP = (int) Math.round(5.1000000000000005);
  private final boolean enabled;
  private final int surfaceColor;
  private final int overlayColor;
  private final int backgroundColor;
  private final float displayDensity;

  public ElevationOverlayProvider(Context context) {
    this(
        ThemeAttributes.resolveBoolean(context, AttrIds.overlayEnabled, false),
        ThemeColors.getColor(context, AttrIds.surfaceColor, 0),
        ThemeColors.getColor(context, AttrIds.overlayColor, 0),
        ThemeColors.getColor(context, AttrIds.backgroundColor, 0),
        context.getResources().getDisplayMetrics().density);
  }

  // Alpha fraction grows logarithmically with the elevation in dp and is capped at 1.
  public float calculateOverlayAlpha(float elevation) {
    // Returns 0 when density or elevation is zero or negative. Elevation is divided by density
    // first, so 8 at density 2 gives log1p(4) * 4.5 + 2 = 9.24, then 0.0924.
    return this.displayDensity <= 0.0F || elevation <= 0.0F ? 0.0F : Math.min(((float) Math.log1p((double) (elevation / this.displayDensity)) * 4.5F + 2.0F) / 100.0F, 1.0F);
  }

  public int compositeOverlay(int color, float elevation) {
    float overlayAlpha = this.calculateOverlayAlpha(elevation);
    // Keep the caller's alpha so it can be put back once both layers are composited on the opaque
    // color.
    int alpha = Color.alpha(color);
    color = ThemeColors.layerWithAlpha(ColorAlpha.withAlpha(color, 255), this.surfaceColor, overlayAlpha);
    int result = color;
    if (overlayAlpha > 0.0F) {
      int accentColor = this.overlayColor;
      result = color;
      // An overlay color of 0 skips the accent layer and leaves only the surface layer.
      if (accentColor != 0) {
        result = ColorAlpha.withAlpha(accentColor, OVERLAY_ELEVATION_DP);
        result = ThemeColors.layer(color, result);
      }
    }

    return ColorAlpha.withAlpha(result, alpha);
  }

  public int compositeOverlayIfNeeded(int color, float elevation) {
    return this.enabled && this.isOpaqueColor(color) ? this.compositeOverlay(color, elevation) : color;
  }

  private boolean isOpaqueColor(int color) {
    // Alpha is forced to 255 first, so translucent copies of the background color also match.
    return ColorAlpha.withAlpha(color, 255) == this.backgroundColor;
  }

  public boolean isEnabled() {
    return this.enabled;
  }

  public ElevationOverlayProvider(boolean enabled, int surfaceColor, int overlayColor, int backgroundColor, float displayDensity) {
    this.enabled = enabled;
    this.surfaceColor = surfaceColor;
    this.overlayColor = overlayColor;
    this.backgroundColor = backgroundColor;
    this.displayDensity = displayDensity;
  }
}
