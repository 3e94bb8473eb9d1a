/*
 * Converts a packed color to HSL in the caller's three-element array: hue in degrees from 0 up to
 * 360, saturation and lightness from 0 to 1; alpha is ignored.
 */
package unnamed;

import android.graphics.Color;

public abstract class ColorUtils {
    public static void rgbToHsl(int rgb, float hsl[]) {
        int r = Color.red(rgb);
        int g = Color.green(rgb);
        int b = Color.blue(rgb);

        float rf = r / 255f;
        float gf = g / 255f;
        float bf = b / 255f;

        float max = Math.max(rf, Math.max(gf, bf));
        float min = Math.min(rf, Math.min(gf, bf));
        float deltaMaxMin = max - min;

        float h, s;
        float l = (max + min) / 2f;

        if (max == min) {
            // Monochromatic
            h = s = 0f;
        } else {
            if (max == rf) {
                h = ((gf - bf) / deltaMaxMin) % 6f;
            } else if (max == gf) {
                h = ((bf - rf) / deltaMaxMin) + 2f;
            } else {
                h = ((rf - gf) / deltaMaxMin) + 4f;
            }

            s = deltaMaxMin / (1f - Math.abs(2f * l - 1f));
        }

        h = (h * 60f) % 360f;
        // A negative hue from the red sector wraps around, e.g. RGB (255, 0, 128) gives -0.502
        // sectors, -30.1 degrees, then 329.9.
        if (h < 0) {
            h += 360f;
        }

        // The clamps absorb float rounding, such as a saturation a hair above 1.
        hsl[0] = h < 0f ? 0f : Math.min(h, 360f);
        hsl[1] = s < 0f ? 0f : Math.min(s, 1f);
        hsl[2] = l < 0f ? 0f : Math.min(l, 1f);
    }
}
