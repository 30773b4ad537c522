// Stand-in for Ars Nouveau's SpellResolveEvent: posted when a spell takes effect where it hit; Pre can be cancelled.
package com.hollingsworth.arsnouveau.api.event;

import com.hollingsworth.arsnouveau.api.spell.Spell;

import net.minecraft.entity.LivingEntity;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.World;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class SpellResolveEvent extends Event {
    public final World world;
    public final LivingEntity shooter;
    public final RayTraceResult rayTraceResult;
    public final Spell spell;

    public SpellResolveEvent(World world, LivingEntity shooter, RayTraceResult rayTraceResult, Spell spell) {
        this.world = world;
        this.shooter = shooter;
        this.rayTraceResult = rayTraceResult;
        this.spell = spell;
    }

    @Cancelable
    public static class Pre extends SpellResolveEvent {
        public Pre(World world, LivingEntity shooter, RayTraceResult rayTraceResult, Spell spell) {
            super(world, shooter, rayTraceResult, spell);
        }
    }

    public static class Post extends SpellResolveEvent {
        public Post(World world, LivingEntity shooter, RayTraceResult rayTraceResult, Spell spell) {
            super(world, shooter, rayTraceResult, spell);
        }
    }
}
