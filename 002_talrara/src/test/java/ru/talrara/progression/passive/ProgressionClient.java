package ru.talrara.progression.passive;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.monster.ZombieEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.IPacket;
import net.minecraft.network.PacketBuffer;
import net.minecraft.network.play.client.CChatMessagePacket;
import net.minecraft.network.play.server.SChatPacket;
import net.minecraft.network.play.server.SCustomPayloadPlayPacket;
import net.minecraft.server.MinecraftServer;

/**
 * The client end of one player's connection, as the progression screen uses it: what the client
 * sends goes through ProgressionNetwork to the server, and what the server answers is received
 * here. Each packet waits out the server's throttles first, as a player's clicks would.
 */
final class ProgressionClient {
    static final int SNAPSHOT = 1;
    static final int ACTIVE_RESULT = 7;
    static final int TECHNIQUE_VFX = 14;

    final ServerPlayerEntity player;
    private final List<IPacket<?>> received = new ArrayList<>();
    private final List<RuntimeException> rejected = new ArrayList<>();

    ProgressionClient(ServerPlayerEntity player) {
        this.player = player;
        player.field_71135_a.field_147371_a.setClientReceiver(packet -> {
            received.add(packet);
            // The client decodes each mod message as it arrives; one it would reject fails the next send.
            try {
                if (packet instanceof SCustomPayloadPlayPacket) ((SCustomPayloadPlayPacket) packet).handleOnClient();
            } catch (RuntimeException e) {
                rejected.add(e);
            }
        });
    }

    /** A zombie that walks into the overworld at x 0 0, as one from a spawner does: no natural-spawn roll, no elite. */
    static ZombieEntity zombie(MinecraftServer server, double x) {
        ZombieEntity zombie = EntityType.field_200725_aD.func_200721_a(server.func_241755_D_());
        zombie.func_70107_b(x, 0, 0);
        server.func_241755_D_().func_217376_c(zombie);
        return zombie;
    }

    /** Sends one of the client's packets, lets the server run its work, and returns what came back. */
    List<IPacket<?>> send(Runnable packet) {
        try {
            Thread.sleep(160);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        int before = received.size();
        packet.run();
        player.func_184102_h().tick();
        if (!rejected.isEmpty()) throw new AssertionError("The client rejected a message", rejected.get(0));
        return new ArrayList<>(received.subList(before, received.size()));
    }

    /** A chat line or command typed by this player; returns the text sent back. */
    String say(String line) {
        int before = received.size();
        player.field_71135_a.func_147354_a(new CChatMessagePacket(line));
        player.func_184102_h().tick();
        return text(received.subList(before, received.size()));
    }

    static String text(List<IPacket<?>> packets) {
        List<String> lines = new ArrayList<>();
        for (IPacket<?> packet : packets) {
            if (packet instanceof SChatPacket) lines.add(((SChatPacket) packet).getMessage().getString().replaceAll("§.", ""));
        }
        return String.join("\n", lines);
    }

    /** The progression channel's messages of one kind, each read past its index byte. */
    static List<PacketBuffer> messages(List<IPacket<?>> packets, int index) {
        List<PacketBuffer> found = new ArrayList<>();
        for (IPacket<?> packet : packets) {
            if (!(packet instanceof SCustomPayloadPlayPacket)) continue;
            SCustomPayloadPlayPacket payload = (SCustomPayloadPlayPacket) packet;
            if (!payload.getChannelName().toString().equals("talrara:progression")) continue;
            PacketBuffer buffer = payload.getBufferData();
            if (buffer.readUnsignedByte() == index) found.add(buffer);
        }
        return found;
    }

    /** The head of the last snapshot the server sent, as the progression screen reads it. */
    static final class Snapshot {
        long glory;
        int level;
        int earned;
        int revision;
        int resetCost;
        boolean freeReset;
        final List<String> allocated = new ArrayList<>();
    }

    static Snapshot snapshot(List<IPacket<?>> packets) {
        List<PacketBuffer> snapshots = messages(packets, SNAPSHOT);
        if (snapshots.isEmpty()) return null;
        PacketBuffer buffer = snapshots.get(snapshots.size() - 1);
        Snapshot s = new Snapshot();
        s.glory = buffer.readLong();
        s.level = buffer.func_150792_a();
        buffer.readLong();
        s.earned = buffer.func_150792_a();
        s.revision = buffer.func_150792_a();
        s.resetCost = buffer.func_150792_a();
        s.freeReset = buffer.readBoolean();
        buffer.readBoolean();
        for (int i = buffer.func_150792_a(); i > 0; i--) s.allocated.add(buffer.func_150789_c(32));
        return s;
    }

    /** The result codes the server answered. */
    static List<ProgressionNetwork.ActiveResult> results(List<IPacket<?>> packets) {
        List<ProgressionNetwork.ActiveResult> results = new ArrayList<>();
        for (PacketBuffer buffer : messages(packets, ACTIVE_RESULT)) results.add(ProgressionNetwork.ActiveResult.values()[buffer.readUnsignedByte()]);
        return results;
    }
}
