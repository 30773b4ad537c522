// Stand-in for Minecraft's RangedAttribute: an attribute whose value stays between a minimum and a maximum.
package net.minecraft.entity.ai.attributes;

public class RangedAttribute extends Attribute {
    private final double minimum;
    private final double maximum;

    public RangedAttribute(String translationKey, double defaultValue, double minimum, double maximum) {
        super(translationKey, defaultValue);
        this.minimum = minimum;
        this.maximum = maximum;
    }

    @Override
    public double func_111109_a(double value) {
        return Double.isNaN(value) ? minimum : Math.max(minimum, Math.min(maximum, value));
    }
}
