// Stand-in for Curios' curios helper: finds the curio slots an entity wears.
package top.theillusivec4.curios.common;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraftforge.common.util.LazyOptional;
import top.theillusivec4.curios.common.inventory.CurioInventory;

public class CuriosHelper {
    // Curios gives players their slots; here they are made on a player's first lookup.
    private final Map<LivingEntity, CurioInventory> equipped = new WeakHashMap<>();

    public synchronized LazyOptional<CurioInventory> getEquippedCurios(LivingEntity entity) {
        if (!(entity instanceof PlayerEntity)) return LazyOptional.empty();
        CurioInventory inventory = equipped.computeIfAbsent(entity, ignored -> new CurioInventory());
        return LazyOptional.of(() -> inventory);
    }
}
