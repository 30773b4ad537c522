// Stand-in for Minecraft's EntitySelector: a parsed player name, entity UUID or @s, @p, @a, @r, resolved
// against the command source when the command runs. Selectors need permission level 2, names do not.
package net.minecraft.command.arguments;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.command.CommandSource;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.server.ServerWorld;

public class EntitySelector {
    static final SimpleCommandExceptionType NOT_ALLOWED = error("Selectors are not allowed here");
    static final SimpleCommandExceptionType NO_ENTITY = error("No entity was found");
    static final SimpleCommandExceptionType NO_PLAYER = error("No player was found");
    private static final Random RANDOM = new Random();

    private final String name;
    private final char selector;

    EntitySelector(String name, char selector) {
        this.name = name;
        this.selector = selector;
    }

    static SimpleCommandExceptionType error(String text) {
        return new SimpleCommandExceptionType(new StringTextComponent(text));
    }

    boolean allowsMany() {
        return selector == 'a';
    }

    List<Entity> select(CommandSource source) throws CommandSyntaxException {
        List<Entity> found = new ArrayList<>();
        if (name != null) {
            UUID id = uuid(name);
            if (id != null) {
                // Each world holding the UUID adds a match here; Minecraft returns the first
                // entity found and stops.
                for (ServerWorld world : source.func_197028_i().func_212370_w()) {
                    Entity entity = world.func_217461_a(id);
                    if (entity != null) found.add(entity);
                }
                return found;
            }
            ServerPlayerEntity player = source.func_197028_i().func_184103_al().func_152612_a(name);
            if (player != null) found.add(player);
            return found;
        }
        if (!source.func_197034_c(2)) throw NOT_ALLOWED.create();
        List<ServerPlayerEntity> players = source.func_197028_i().func_184103_al().func_181057_v();
        switch (selector) {
            case 's' -> {
                if (source.func_197022_f() != null) found.add(source.func_197022_f());
            }
            case 'a' -> found.addAll(players);
            case 'r' -> {
                if (!players.isEmpty()) found.add(players.get(RANDOM.nextInt(players.size())));
            }
            default -> {
                ServerPlayerEntity nearest = nearest(source);
                if (nearest != null) found.add(nearest);
            }
        }
        return found;
    }

    List<ServerPlayerEntity> selectPlayers(CommandSource source) throws CommandSyntaxException {
        List<ServerPlayerEntity> players = new ArrayList<>();
        for (Entity entity : select(source)) {
            if (entity instanceof ServerPlayerEntity player) players.add(player);
        }
        return players;
    }

    // A name in the form of a UUID names the entity with that UUID, as the game reads it.
    private static UUID uuid(String name) {
        try {
            return UUID.fromString(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // @p: the player of the source's world closest to the source's position.
    private static ServerPlayerEntity nearest(CommandSource source) {
        ServerWorld world = source.func_197023_e();
        if (world == null) return null;
        Vector3d pos = source.func_197036_d();
        ServerPlayerEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (ServerPlayerEntity player : world.func_217369_A()) {
            double dx = player.func_226277_ct_() - pos.field_72450_a;
            double dy = player.func_226278_cu_() - pos.field_72448_b;
            double dz = player.func_226281_cx_() - pos.field_72449_c;
            double distance = dx * dx + dy * dy + dz * dz;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = player;
            }
        }
        return best;
    }
}
