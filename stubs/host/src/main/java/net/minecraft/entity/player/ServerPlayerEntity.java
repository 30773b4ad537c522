// Stand-in for Minecraft's ServerPlayerEntity: a logged-in player on the server with its connection.
package net.minecraft.entity.player;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.command.CommandSource;
import net.minecraft.network.play.ServerPlayNetHandler;
import net.minecraft.network.play.server.SChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ChatType;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.server.ServerWorld;

public class ServerPlayerEntity extends PlayerEntity {
    public final MinecraftServer field_71133_b;
    public ServerPlayNetHandler field_71135_a;

    public ServerPlayerEntity(MinecraftServer server, ServerWorld world, GameProfile profile) {
        super(world, profile);
        this.field_71133_b = server;
        this.field_71135_a = new ServerPlayNetHandler(this);
    }

    public MinecraftServer func_184102_h() {
        return field_71133_b;
    }

    public ServerWorld func_71121_q() {
        return (ServerWorld) field_70170_p;
    }

    @Override
    public void func_145747_a(ITextComponent component, UUID sender) {
        field_71135_a.func_147359_a(new SChatPacket(component, ChatType.SYSTEM, sender));
    }

    public void func_241151_a_(ITextComponent component, ChatType type, UUID sender) {
        field_71135_a.func_147359_a(new SChatPacket(component, type, sender));
    }

    public CommandSource func_195051_bN() {
        return new CommandSource(this, func_213303_ch(), func_71121_q(), field_71133_b.func_211833_a(func_146103_bH()),
                func_146103_bH().getName(), func_145748_c_(), field_71133_b, this);
    }

    @Override
    public boolean func_195039_a() {
        return true;
    }

    @Override
    public boolean func_195040_b() {
        return true;
    }

    @Override
    public boolean func_195041_r_() {
        return true;
    }
}
