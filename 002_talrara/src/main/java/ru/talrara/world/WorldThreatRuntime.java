/*
 * Filters living-entity spawns and world joins on the server by quarantine, a Leviathan cap, zone
 * and a chain of acceptance checks, and keeps a shared set of loaded Leviathan UUIDs. Spawn checks
 * only query the cap through canAdmitLeviathan, while the join handler is the one that adds UUIDs
 * with trackLeviathan, and the leave and death handlers remove them. Every access to the set goes
 * through synchronized static methods, so the count stays consistent across handler instances. For
 * natural overworld hostile spawns, onNaturalSpawn applies the ambient undead, colony, zone
 * density and tier checks in turn and stops at the first denial.
 */
package ru.talrara.world;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.LivingEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.EntityLeaveWorldEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.talrara.Config;
import ru.talrara.compat.MineColoniesSpawnProtection;

/**
 * Server-side spawn and entity-loading guards for world threat zones.
 * The Leviathan cap is enforced when entities join the world; the spawn-time
 * check only rejects early.
 */
public final class WorldThreatRuntime {
    /**
     * Each acceptance check gets the same entity UUID with its own salt, so the checks receive
     * distinct inputs for the same mob.
     */
    private static final long COLONY_SALT = 5567380753526708556L;
    private static final long ZONE_DENSITY_SALT = 5927095843630764873L;
    private static final long AMBIENT_UNDEAD_SALT = 5067193101334430543L;
    /**
     * Upper bound on UUIDs held in LOADED_LEVIATHANS, also used by belowLeviathanLimit.
     */
    static final int MAX_LOADED_LEVIATHANS = 5;
    /**
     * Shared by all instances and worlds; a UUID stays here from a successful join until the
     * entity leaves or dies.
     */
    private static final Set<UUID> LOADED_LEVIATHANS = new HashSet<>();

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onNaturalSpawn(LivingSpawnEvent.CheckSpawn event) {
        if (event.getWorld().func_201670_d()) return;
        LivingEntity entity = event.getEntityLiving();
        // Quarantine and the Leviathan cap run before any spawn-reason filter, so they apply to
        // every spawn reason, not only natural ones.
        if (isQuarantined(entity)) {
            event.setResult(Event.Result.DENY);
            return;
        }
        // This only checks the cap and does not add the UUID; counting happens later in
        // onEntityJoin, and a null UUID is never admitted.
        if (isLeviathan(entity) && !canAdmitLeviathan(entity.func_110124_au())) {
            event.setResult(Event.Result.DENY);
            return;
        }

        // Spawn data is captured for every spawn reason that got this far, before the natural-only
        // filters below return early.
        WorldThreatEntityData.captureSpawn(entity, event.getSpawnReason());
        if (!WorldThreatEntityData.isNaturalReason(event.getSpawnReason())) return;
        // Only overworld hostiles that are not exempt go on to the density checks; everything else
        // is left allowed.
        if (entity == null || !(entity.field_70170_p instanceof ServerWorld)
                || !World.field_234918_g_.equals(entity.field_70170_p.func_234923_W_())
                || !WorldThreatEntityData.isHostile(entity)
                || WorldThreatEntityData.isExempt(entity)) return;
        ServerWorld world = (ServerWorld) entity.field_70170_p;
        WorldThreatZone zone = WorldThreatEntityData.originZone(entity);

        // Uses the spawn origin zone, while the join handler checks again with the entity's
        // current zoneAt.
        if (isLeviathan(entity) && !isLeviathanZoneAllowed(zone)) {
            event.setResult(Event.Result.DENY);
            return;
        }

        // Example: a mod_lavacow:frigid spawning in STARTER gets 800 here, and one in DANGEROUS
        // gets 10000.
        int ambientUndeadAcceptance = ambientUndeadAcceptanceBps(
                entity.func_200600_R().getRegistryName(), zone);
        if (WorldThreatBalance.denyByAcceptanceBps(entity.func_110124_au(),
                ambientUndeadAcceptance, AMBIENT_UNDEAD_SALT)) {
            event.setResult(Event.Result.DENY);
            return;
        }

        int colonyAcceptance = MineColoniesSpawnProtection.acceptanceBps(
                world, entity.func_233580_cy_());
        if (WorldThreatBalance.denyByAcceptanceBps(entity.func_110124_au(),
                colonyAcceptance, COLONY_SALT)) {
            event.setResult(Event.Result.DENY);
            return;
        }

        int zoneAcceptance = WorldThreatBalance.hostileAcceptanceBps(zone,
                Config.WORLD_THREAT_STARTER_HOSTILE_ACCEPT_BPS.get(),
                Config.WORLD_THREAT_NORMAL_HOSTILE_ACCEPT_BPS.get(),
                Config.WORLD_THREAT_DANGEROUS_HOSTILE_ACCEPT_BPS.get());
        if (WorldThreatBalance.denyByAcceptanceBps(entity.func_110124_au(),
                zoneAcceptance, ZONE_DENSITY_SALT)) {
            event.setResult(Event.Result.DENY); return;
        }

        // final acceptance depends on the mob's tier
        WorldThreatTier tier = WorldThreatEntityData.tier(entity);
        // Takes the zone, the tier, the UUID and two acceptance values plus two divisors from
        // config.
        if (WorldThreatBalance.denyNaturalSpawn(zone, tier, entity.func_110124_au(),
                Config.WORLD_THREAT_STARTER_DANGEROUS_ACCEPT_BPS.get(),
                Config.WORLD_THREAT_NORMAL_DANGEROUS_ACCEPT_BPS.get(),
                Config.WORLD_THREAT_NORMAL_DEADLY_DIVISOR.get(),
                Config.WORLD_THREAT_NORMAL_APEX_DIVISOR.get())) {
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onEntityJoin(EntityJoinWorldEvent event) {
        // Non-living entities are ignored, so only living entities are ever cancelled or counted.
        if (event.getWorld().field_72995_K || !(event.getEntity() instanceof LivingEntity)) return;
        LivingEntity entity = (LivingEntity) event.getEntity();
        if (isQuarantined(entity)) {
            event.setCanceled(true);
            return;
        }
        if (isLeviathan(entity)) {
            // Leviathans outside the overworld or the dangerous zone, or over
            // the cap, are rejected and not counted.
            if (!World.field_234918_g_.equals(entity.field_70170_p.func_234923_W_())
                    || !isLeviathanZoneAllowed(WorldThreatEntityData.zoneAt(entity))
                    || !trackLeviathan(entity.func_110124_au())) {
                event.setCanceled(true);
                return;
            }
        }
        // Reached by every living entity that was not cancelled, admitted Leviathans included.
        WorldThreatEntityData.ensureLegacy(entity);
    }

    @SubscribeEvent
    public void onEntityLeave(EntityLeaveWorldEvent event) {
        if (!event.getWorld().field_72995_K && event.getEntity() instanceof LivingEntity
                && isLeviathan((LivingEntity) event.getEntity())) {
            // Removing on leave frees a cap slot, so an unloaded Leviathan no longer counts and
            // the same UUID can be admitted again on its next join if there is room.
            untrackLeviathan(event.getEntity().func_110124_au());
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        // Death and leave can both remove the same UUID; removing one that is absent leaves the
        // set unchanged.
        if (!event.getEntityLiving().field_70170_p.field_72995_K
                && isLeviathan(event.getEntityLiving())) {
            untrackLeviathan(event.getEntityLiving().func_110124_au());
        }
    }

    static boolean isQuarantined(LivingEntity entity) {
        return entity != null && isQuarantined(entity.func_200600_R().getRegistryName());
    }

    static boolean isQuarantined(ResourceLocation id) {
        return false;
    }

    static boolean isLeviathan(LivingEntity entity) {
        return entity != null && isLeviathan(entity.func_200600_R().getRegistryName());
    }

    static boolean isLeviathan(ResourceLocation id) {
        // Matches only the iceandfire namespace with path sea_serpent; a null id is not a
        // Leviathan.
        return id != null && "iceandfire".equals(id.func_110624_b())
                && "sea_serpent".equals(id.func_110623_a());
    }

    static int ambientUndeadAcceptanceBps(ResourceLocation id, WorldThreatZone zone) {
        // Selected mod_lavacow undead get reduced acceptance outside the
        // dangerous zone; everything else is fully accepted.
        if (id != null && ("mod_lavacow:frigid".equals(id.toString())
                || "mod_lavacow:mycosis".equals(id.toString()))) {
            if (zone == WorldThreatZone.DANGEROUS) {
                return 10000;
            }
            // A null zone is neither STARTER nor DANGEROUS, so it gets 1200.
            return zone == WorldThreatZone.STARTER ? 800 : 1200;
        }
        return 10000;
    }

    static boolean isLeviathanZoneAllowed(WorldThreatZone zone) {
        // Only the dangerous zone may host sea serpents.
        return zone == WorldThreatZone.DANGEROUS;
    }

    /**
     * Admits an already tracked Leviathan, or a new one while below the cap.
     */
    private static synchronized boolean canAdmitLeviathan(UUID id) {
        // Example: with five UUIDs tracked, a tracked UUID is still admitted, but a new one is
        // refused because size 5 is not below 5.
        return id != null
                && (LOADED_LEVIATHANS.contains(id)
                || LOADED_LEVIATHANS.size() < MAX_LOADED_LEVIATHANS);
    }

    private static synchronized boolean trackLeviathan(UUID id) {
        // The class lock is held across this check and the add below, so no other thread can grow
        // the set in between.
        if (!canAdmitLeviathan(id)) return false;
        LOADED_LEVIATHANS.add(id);
        return true;
    }

    private static synchronized void untrackLeviathan(UUID id) {
        if (id != null) LOADED_LEVIATHANS.remove(id);
    }

    static boolean belowLeviathanLimit(int loadedCount) {
        // Negative counts are treated as zero; for example, 4 gives true and 5 gives false.
        return Math.max(0, loadedCount) < MAX_LOADED_LEVIATHANS;
    }
}
