// Stand-in for Minecraft's GameRules: the rules the mods name, with their default values.
package net.minecraft.world;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final RuleKey<BooleanValue> field_223600_c = new RuleKey<>("keepInventory", () -> new BooleanValue(false));
    public static final RuleKey<BooleanValue> field_223606_i = new RuleKey<>("naturalRegeneration", () -> new BooleanValue(true));
    public static final RuleKey<BooleanValue> field_223609_l = new RuleKey<>("showDeathMessages", () -> new BooleanValue(true));

    private final Map<RuleKey<?>, Object> rules = new HashMap<>();

    /** get: the value of a rule in this set. */
    @SuppressWarnings("unchecked")
    public <T> T func_223585_a(RuleKey<T> key) {
        return (T) rules.computeIfAbsent(key, k -> k.factory.get());
    }

    public boolean func_223586_b(RuleKey<BooleanValue> key) {
        return func_223585_a(key).func_223572_a();
    }

    public static final class RuleKey<T> {
        private final String name;
        private final Supplier<T> factory;

        RuleKey(String name, Supplier<T> factory) {
            this.name = name;
            this.factory = factory;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean func_223572_a() {
            return value;
        }

        /**
         * The server argument is ignored here, while Minecraft's setter also notifies the rule's
         * change listeners through it.
         */
        public void func_223570_a(boolean value, MinecraftServer server) {
            this.value = value;
        }
    }
}
