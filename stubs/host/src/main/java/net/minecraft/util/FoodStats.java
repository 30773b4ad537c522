// Stand-in for Minecraft's FoodStats: a player's food level and saturation.
package net.minecraft.util;

public class FoodStats {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    /** addStats: food up to 20, saturation up to the food level. */
    public void func_75122_a(int food, float saturationModifier) {
        foodLevel = Math.min(food + foodLevel, 20);
        saturationLevel = Math.min(saturationLevel + food * saturationModifier * 2.0F, foodLevel);
    }

    public int func_75116_a() {
        return foodLevel;
    }

    /** setFoodLevel */
    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }
}
