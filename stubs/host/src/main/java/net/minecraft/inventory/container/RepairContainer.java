// Stand-in for Minecraft's RepairContainer: an anvil's menu, the item to repair (slot 0), what repairs it
// (1) and the result (2), followed by the player's inventory (3 to 29) and hotbar (30 to 38).
package net.minecraft.inventory.container;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.Inventory;
import net.minecraft.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AnvilRepairEvent;

public class RepairContainer extends Container {
    private final PlayerEntity player;
    private final Inventory result = new Inventory(1);
    private final Inventory inputs = new Inventory(2) {
        @Override
        public void func_70296_d() {
            updateRepairOutput();
        }
    };
    /** The levels the repair costs, and how many of the second item it uses up. */
    private int cost;
    private int materialCost;

    public RepairContainer(int windowId, PlayerInventory player) {
        super(ContainerType.ANVIL, windowId);
        this.player = player.field_70458_d;
        func_75146_a(new Slot(inputs, 0, 27, 47));
        func_75146_a(new Slot(inputs, 1, 76, 47));
        func_75146_a(new Slot(result, 0, 134, 47) {
            @Override
            public boolean func_75214_a(ItemStack stack) {
                return false;
            }

            /** A result costs levels: the taker needs them (a creative player doesn't). */
            @Override
            public boolean func_82869_a(PlayerEntity taker) {
                return cost > 0 && (taker.func_184812_l_() || taker.field_71068_ca >= cost);
            }

            /** Taking the result pays its levels, posts Forge's repair event (whose handlers may change the
             *  result), uses up the item repaired and what repaired it. */
            @Override
            public ItemStack func_190901_a(PlayerEntity taker, ItemStack stack) {
                if (!taker.func_184812_l_()) taker.func_82242_a(-cost);
                MinecraftForge.EVENT_BUS.post(new AnvilRepairEvent(taker, inputs.func_70301_a(0), inputs.func_70301_a(1), stack));
                ItemStack material = inputs.func_70301_a(1);
                int used = materialCost;
                inputs.func_70299_a(0, ItemStack.field_190927_a);
                if (used > 0 && material.func_190916_E() > used) {
                    material.func_190918_g(used);
                    inputs.func_70296_d();
                } else {
                    inputs.func_70299_a(1, ItemStack.field_190927_a);
                }
                return super.func_190901_a(taker, stack);
            }
        });
        addInventorySlots(player);
    }

    public int cost() {
        return cost;
    }

    /**
     * updateRepairOutput, by the game's rules for repairs: a damaged item and its repair material mend a
     * quarter of its durability per unit (a level each), two of the same damaged item join their
     * durability plus 12% of the maximum (two levels); the cost adds both items' prior work, which the
     * result doubles plus one, and a repair of 40 levels or more is too expensive outside creative.
     */
    private void updateRepairOutput() {
        ItemStack left = inputs.func_70301_a(0);
        ItemStack right = inputs.func_70301_a(1);
        ItemStack repaired = left.func_77946_l();
        int work = 0;
        materialCost = 0;
        if (!left.func_190926_b() && !right.func_190926_b() && left.func_77984_f()) {
            int max = left.func_77958_k();
            if (left.func_77973_b().getIsRepairable(left, right)) {
                for (int step = Math.min(left.func_77952_i(), max / 4); step > 0 && materialCost < right.func_190916_E();
                        step = Math.min(repaired.func_77952_i(), max / 4)) {
                    repaired.func_196085_b(repaired.func_77952_i() - step);
                    work++;
                    materialCost++;
                }
            } else if (right.func_77973_b() == left.func_77973_b()) {
                int damage = Math.max(0, max - (max - left.func_77952_i() + max - right.func_77952_i() + max * 12 / 100));
                if (damage < left.func_77952_i()) {
                    repaired.func_196085_b(damage);
                    work = 2;
                }
            }
        }
        cost = work == 0 ? 0 : priorWork(left) + priorWork(right) + work;
        if (work == 0 || cost >= 40 && !player.func_184812_l_()) {
            result.func_70299_a(0, ItemStack.field_190927_a);
            return;
        }
        repaired.func_196082_o().func_74768_a("RepairCost", Math.max(priorWork(left), priorWork(right)) * 2 + 1);
        result.func_70299_a(0, repaired);
    }

    /** The prior work penalty an item keeps from its earlier repairs. */
    private static int priorWork(ItemStack stack) {
        return stack.func_77942_o() ? stack.func_77978_p().func_74762_e("RepairCost") : 0;
    }

    @Override
    public boolean func_75145_c(PlayerEntity player) {
        return true;
    }

    /** Shift-click on the result takes it into the inventory; other slots move nothing. */
    @Override
    public ItemStack func_82846_b(PlayerEntity player, int index) {
        return index == 2 ? takeResult(player, func_75139_a(2)) : super.func_82846_b(player, index);
    }

    /** Closed, the anvil gives back what lies in it. */
    @Override
    public void func_75134_a(PlayerEntity player) {
        for (int i = 0; i < 2; i++) {
            ItemStack stack = inputs.func_70304_b(i);
            if (!player.field_71071_by.func_70441_a(stack)) player.func_71019_a(stack, false);
        }
    }
}
