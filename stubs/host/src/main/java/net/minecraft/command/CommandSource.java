// Stand-in for Minecraft's CommandSource: who runs a command, where, with which permission level.
package net.minecraft.command;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Util;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.server.ServerWorld;

public class CommandSource {
    private static final SimpleCommandExceptionType REQUIRES_PLAYER = new SimpleCommandExceptionType(new StringTextComponent("A player is required to run this command here"));
    private final ICommandSource source;
    private final Vector3d pos;
    private final ServerWorld world;
    private final int permissionLevel;
    private final String name;
    private final ITextComponent displayName;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSource(ICommandSource source, Vector3d pos, ServerWorld world, int permissionLevel, String name,
            ITextComponent displayName, MinecraftServer server, Entity entity) {
        this.source = source;
        this.pos = pos;
        this.world = world;
        this.permissionLevel = permissionLevel;
        this.name = name;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    public boolean func_197034_c(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer func_197028_i() {
        return server;
    }

    public ServerWorld func_197023_e() {
        return world;
    }

    public Vector3d func_197036_d() {
        return pos;
    }

    public Entity func_197022_f() {
        return entity;
    }

    public String func_197037_c() {
        return name;
    }

    public ITextComponent func_197019_b() {
        return displayName;
    }

    public ServerPlayerEntity func_197035_h() throws CommandSyntaxException {
        if (!(entity instanceof ServerPlayerEntity)) throw REQUIRES_PLAYER.create();
        return (ServerPlayerEntity) entity;
    }

    /**
     * allowLogging is ignored here; in Minecraft, true also relays the message to operators and
     * the server log, as the game rules allow.
     */
    public void func_197030_a(ITextComponent message, boolean allowLogging) {
        if (source.func_195039_a()) source.func_145747_a(message, Util.field_240973_b_);
    }

    public void func_197021_a(ITextComponent message) {
        if (source.func_195040_b()) {
            source.func_145747_a(new StringTextComponent("").func_230529_a_(message).func_240699_a_(TextFormatting.RED), Util.field_240973_b_);
        }
    }
}
