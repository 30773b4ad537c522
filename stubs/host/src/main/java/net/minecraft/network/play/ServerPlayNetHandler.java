// Stand-in for Minecraft's ServerPlayNetHandler: a player's connection; what is sent goes to the client
// attached to the connection, else it is kept in order and handed to whoever listens (the example prints
// it); disconnecting logs the player out; chat lines and slot clicks from the client are processed.
package net.minecraft.network.play;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.IPacket;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.client.CChatMessagePacket;
import net.minecraft.network.play.client.CClickWindowPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ChatType;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;

public class ServerPlayNetHandler {
    public final NetworkManager field_147371_a = new NetworkManager();
    public ServerPlayerEntity field_147369_b;
    private final List<IPacket<?>> sent = new ArrayList<>();
    private Consumer<IPacket<?>> listener = packet -> { };
    private ITextComponent disconnectReason;

    public ServerPlayNetHandler(ServerPlayerEntity player) {
        this.field_147369_b = player;
    }

    public void func_147359_a(IPacket<?> packet) {
        Consumer<IPacket<?>> client = field_147371_a.getClientReceiver();
        if (client != null) {
            client.accept(packet);
            return;
        }
        sent.add(packet);
        listener.accept(packet);
    }

    public void func_194028_b(ITextComponent reason) {
        if (disconnectReason != null) return;
        disconnectReason = reason;
        field_147369_b.func_184102_h().func_184103_al().logout(field_147369_b);
    }

    /** processChatMessage: a command runs through the command manager, chat goes through
     *  Forge's chat event and is broadcast unless cancelled. */
    public void func_147354_a(CChatMessagePacket packet) {
        String message = packet.func_149439_c().trim();
        MinecraftServer server = field_147369_b.func_184102_h();
        if (message.startsWith("/")) {
            server.func_195571_aL().func_197059_a(field_147369_b.func_195051_bN(), message);
            return;
        }
        ITextComponent line = new TranslationTextComponent("chat.type.text", field_147369_b.func_145748_c_(), message);
        ServerChatEvent event = new ServerChatEvent(field_147369_b, message, line);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getComponent() == null) return;
        server.func_184103_al().func_232641_a_(event.getComponent(), ChatType.CHAT, field_147369_b.func_110124_au());
    }

    /** processClickWindow: a click on a slot of the player's open menu, then the menu's changes. */
    public void func_147351_a(CClickWindowPacket packet) {
        if (field_147369_b.field_71070_bA.field_75152_c != packet.getWindowId()) return;
        field_147369_b.field_71070_bA.func_184996_a(packet.getSlotId(), packet.getUsedButton(), packet.getClickType(), field_147369_b);
        field_147369_b.field_71070_bA.func_75142_b();
    }

    public List<IPacket<?>> getSentPackets() {
        return sent;
    }

    public void setListener(Consumer<IPacket<?>> listener) {
        this.listener = listener;
    }

    public ITextComponent getDisconnectReason() {
        return disconnectReason;
    }
}
