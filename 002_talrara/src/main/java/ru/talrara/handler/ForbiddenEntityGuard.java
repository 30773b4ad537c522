/*
 * Cancels the join of any entity whose registered type id is in a fixed set, so those types never
 * enter a world; the event bus calls onEntityJoinWorld once per joining entity.
 */
package ru.talrara.handler;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Отменяет появление в мире сущностей запрещённых типов.
 */
public final class ForbiddenEntityGuard {

    /**
     * Holds three registry ids in a read-only set. A lookup matches only when both namespace and
     * path equal the registry key exactly.
     */
    private static final Set<ResourceLocation> FORBIDDEN_TYPES = Collections.unmodifiableSet(
        new HashSet<>(
            Arrays.asList(
                new ResourceLocation("iceandfire", "pixie"),
                new ResourceLocation("betteranimalsplus", "lamprey"),
                new ResourceLocation("minecraft", "chest_minecart")
            )
        )
    );

    @SubscribeEvent
    public void onEntityJoinWorld(EntityJoinWorldEvent event) {
        if (event.getWorld().func_201670_d()) {
            return;
        }
        ResourceLocation id = ForgeRegistries.ENTITIES.getKey(event.getEntity().func_200600_R());
        // If the type has no registry key, the id is null and the entity is allowed in.
        if (id != null && FORBIDDEN_TYPES.contains(id)) {
            event.setCanceled(true);
        }
    }
}
