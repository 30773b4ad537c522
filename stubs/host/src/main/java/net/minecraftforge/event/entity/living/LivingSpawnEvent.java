// Stand-in for Forge's LivingSpawnEvent: a mob is about to spawn at a position in a world.
package net.minecraftforge.event.entity.living;

import net.minecraft.entity.MobEntity;
import net.minecraft.entity.SpawnReason;
import net.minecraft.world.World;
import net.minecraftforge.eventbus.api.Event;

public class LivingSpawnEvent extends LivingEvent {
    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public LivingSpawnEvent(MobEntity entity, World world, double x, double y, double z) {
        super(entity);
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    // DENY stops the spawn, ALLOW forces it, DEFAULT leaves it to the game's checks.
    @Event.HasResult
    public static class CheckSpawn extends LivingSpawnEvent {
        private final SpawnReason reason;

        public CheckSpawn(MobEntity entity, World world, double x, double y, double z, SpawnReason reason) {
            super(entity, world, x, y, z);
            this.reason = reason;
        }

        public SpawnReason getSpawnReason() {
            return reason;
        }
    }
}
