/*
 * One step of a named haptic pattern: a VibrationEffect.Composition primitive with its scale and
 * the delay in milliseconds before it plays.
 */
package unnamed;

public final class HapticStep {
    public final Integer primitive;
    public final Float scale;
    public final Integer delay;

    public HapticStep(Integer primitive, Float scale, Integer delay) {
        this.primitive = primitive;
        this.scale = scale;
        this.delay = delay;
    }
}
