/*
 * Lets server code look for, and take single items out of, Sophisticated Backpacks carried by a
 * player without linking against that mod. Every public entry point first checks that the mod is
 * loaded. backpackStacks then gathers backpack stacks from the player's inventory list and, when
 * Curios is loaded, from equipped curio slots. find wraps each backpack through reflection and
 * walks its slots. Reflective failures are swallowed, so a changed or missing API reads as nothing
 * found.
 */
package ru.talrara.progression.passive;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.fml.ModList;

/** Safe optional access to Sophisticated Backpacks without compile coupling. */
final class ModInventoryCompat {
    private ModInventoryCompat() {}

    /**
     * Passes true, so find stops at the first matching slot without removing anything.
     */
    static boolean containsInBackpack(ServerPlayerEntity player, Item item) {
        return find(player, item, true);
    }

    /**
     * Removes at most one item in total, because find returns after the first successful
     * extraction.
     */
    static boolean consumeFromBackpack(ServerPlayerEntity player, Item item) {
        return find(player, item, false);
    }

    static boolean hasBackpack(ServerPlayerEntity player) {
        // Stops before any inventory scan when the player is null or the mod is absent.
        return player != null && ModList.get().isLoaded("sophisticatedbackpacks") && !backpackStacks(player).isEmpty();
    }

    /**
     * The simulate flag only decides whether a match is reported at once or extracted. A match
     * whose extraction yields an empty stack is skipped, and the scan moves on to later slots and
     * backpacks.
     */
    private static boolean find(ServerPlayerEntity player, Item item, boolean simulate) {
        if (player == null || item == null || !ModList.get().isLoaded("sophisticatedbackpacks")) return false;
        try {
            for (ItemStack backpack : backpackStacks(player)) {
                // Class and method lookups are resolved per backpack, and a missing class or
                // method throws a reflective exception that is caught below.
                Class<?> wrapperType = Class.forName("net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper");
                Constructor<?> constructor = wrapperType.getConstructor(ItemStack.class);
                Object wrapper = constructor.newInstance(backpack);
                Object inventory = wrapperType.getMethod("getInventoryHandler").invoke(wrapper);
                Method getSlots = inventory.getClass().getMethod("getSlots");
                Method getStack = inventory.getClass().getMethod("getStackInSlot", int.class);
                Method extract = inventory.getClass().getMethod("extractItem", int.class, int.class, boolean.class);
                int slots = (int) getSlots.invoke(inventory);
                for (int slot = 0; slot < slots; slot++) {
                    ItemStack candidate = (ItemStack) getStack.invoke(inventory, slot);
                    // The item is compared by reference with the requested Item, so any stack of
                    // that item qualifies whatever its count.
                    if (!candidate.func_190926_b() && candidate.func_77973_b() == item) {
                        if (simulate) return true;
                        // Asks for one item with the flag false, which under the Forge
                        // item-handler convention performs a real removal rather than a simulated
                        // one.
                        ItemStack removed = (ItemStack) extract.invoke(inventory, slot, 1, false);
                        if (!removed.func_190926_b()) {
                            // Runs only after something was actually taken, just before reporting
                            // success.
                            player.field_71071_by.func_70296_d();
                            return true;
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // Backpack API not as expected; treat as not found.
        }
        // Reached when no slot matched, when every extraction came back empty, or when a
        // reflective step failed.
        return false;
    }

    private static java.util.List<ItemStack> backpackStacks(ServerPlayerEntity player) {
        java.util.List<ItemStack> result = new java.util.ArrayList<>(2);
        // Inventory backpacks come first in the result, ahead of any found in curio slots.
        for (ItemStack stack : player.field_71071_by.field_70462_a) if (isBackpack(stack)) result.add(stack);
        if (!ModList.get().isLoaded("curios")) return result;
        try {
            Class<?> curiosApi = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Object helper = curiosApi.getMethod("getCuriosHelper").invoke(null);
            Object optional = helper.getClass().getMethod("getEquippedCurios", LivingEntity.class).invoke(helper, player);
            // The null is wrapped in an array because a bare null would be taken as the varargs
            // array itself, calling orElse with no arguments. orElse(null) gives null when no
            // curios handler is present.
            Object handler = optional.getClass().getMethod("orElse", Object.class).invoke(optional, new Object[] { null });
            if (handler == null) return result;
            Method getSlots = handler.getClass().getMethod("getSlots");
            Method getStack = handler.getClass().getMethod("getStackInSlot", int.class);
            int slots = (int) getSlots.invoke(handler);
            for (int slot = 0; slot < slots; slot++) {
                ItemStack stack = (ItemStack) getStack.invoke(handler, slot);
                if (isBackpack(stack)) result.add(stack);
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // Curios API not as expected; inventory backpacks are still returned.
        }
        return result;
    }

    /**
     * A stack counts as a backpack when its item's registry name is non-null and func_110624_b of
     * that name equals the mod id, so any item registered under that namespace passes.
     */
    private static boolean isBackpack(ItemStack stack) {
        return stack != null && !stack.func_190926_b() && stack.func_77973_b().getRegistryName() != null
                && "sophisticatedbackpacks".equals(stack.func_77973_b().getRegistryName().func_110624_b());
    }
}
