// Stand-in for Minecraft's PlayerList: the players on the server, their login, respawn and logout (with
// their file in <world>/playerdata: inventory and Forge's persistent data), the operators and broadcasts.
package net.minecraft.server.management;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ChatType;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.GameRules;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.FolderName;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayerEntity> players = new ArrayList<>();
    /**
     * Operator levels live only in this map and are lost with the server object, unlike the game's
     * list, which also keeps them in ops.json.
     */
    private final Map<UUID, Integer> ops = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer func_72365_p() {
        return server;
    }

    public List<ServerPlayerEntity> func_181057_v() {
        return players;
    }

    public ServerPlayerEntity func_177451_a(UUID id) {
        for (ServerPlayerEntity player : players) {
            if (player.func_110124_au().equals(id)) return player;
        }
        return null;
    }

    public ServerPlayerEntity func_152612_a(String name) {
        for (ServerPlayerEntity player : players) {
            if (player.func_146103_bH().getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public void func_232641_a_(ITextComponent message, ChatType type, UUID sender) {
        server.func_145747_a(message, sender);
        for (ServerPlayerEntity player : new ArrayList<>(players)) player.func_241151_a_(message, type, sender);
    }

    /** addOp */
    public void func_152605_a(GameProfile profile) {
        // Every operator gets level 4 here, whereas the game's server uses its configured op
        // permission level.
        ops.put(profile.getId(), 4);
    }

    /** removeOp */
    public void func_152610_b(GameProfile profile) {
        ops.remove(profile.getId());
    }

    /** canSendCommands: the player is an operator. */
    public boolean func_152596_g(GameProfile profile) {
        return ops.containsKey(profile.getId());
    }

    public int opLevel(GameProfile profile) {
        return ops.getOrDefault(profile.getId(), 0);
    }

    /** Logs a player in as a connection would: creates it in the overworld, reads its file and posts the login event. */
    public ServerPlayerEntity login(GameProfile profile) {
        return login(profile, List.of());
    }

    /** The same login, for a client whose FML handshake announced these mod ids on the connection first. */
    public ServerPlayerEntity login(GameProfile profile, List<String> clientMods) {
        ServerPlayerEntity player = new ServerPlayerEntity(server, server.func_241755_D_(), profile);
        player.field_71135_a.field_147371_a.getConnectionData().setModList(clientMods);
        readPlayerData(player);
        server.func_152358_ax().func_152649_a(profile);
        players.add(player);
        player.func_71121_q().addPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** respawn: as the game does, a new player entity takes the connection, the entity id and the game mode
     *  of the old one, in its respawn world at its respawn point (else the overworld's spawn), with the
     *  inventory when keepEverything or the keepInventory rule says so; then Forge's clone and respawn events. */
    public ServerPlayerEntity func_232644_a_(ServerPlayerEntity player, boolean keepEverything) {
        players.remove(player);
        player.func_71121_q().removePlayer(player);
        ServerWorld world = server.func_71218_a(player.func_241141_L_());
        BlockPos pos = player.func_241140_K_();
        if (world == null || pos == null) {
            world = server.func_241755_D_();
            pos = world.func_241135_u_();
        }
        ServerPlayerEntity fresh = new ServerPlayerEntity(server, world, player.func_146103_bH());
        fresh.func_145769_d(player.func_145782_y());
        fresh.field_71135_a = player.field_71135_a;
        fresh.field_71135_a.field_147369_b = fresh;
        fresh.func_71033_a(player.field_71134_c.func_73081_b());
        if (keepEverything || server.func_200252_aR().func_223586_b(GameRules.field_223600_c)) {
            for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
                fresh.field_71071_by.func_70299_a(i, player.field_71071_by.func_70301_a(i));
            }
        }
        fresh.func_70107_b(pos.func_177958_n() + 0.5, pos.func_177956_o(), pos.func_177952_p() + 0.5);
        players.add(fresh);
        world.addPlayer(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, player, !keepEverything));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepEverything));
        return fresh;
    }

    /** Logs a player out: posts the logout event, writes its file and removes it. */
    public void logout(ServerPlayerEntity player) {
        if (!players.contains(player)) return;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        writePlayerData(player);
        players.remove(player);
        player.func_71121_q().removePlayer(player);
    }

    private File playerFile(ServerPlayerEntity player) {
        return server.func_240776_a_(FolderName.field_237247_c_).resolve(player.func_110124_au() + ".dat").toFile();
    }

    // Inventory slots as the game numbers them: 0-35 main, 100-103 armour, -106 offhand.
    private void writePlayerData(ServerPlayerEntity player) {
        CompoundNBT tag = new CompoundNBT();
        ListNBT inventory = new ListNBT();
        for (int i = 0; i < 36 + 4 + 1; i++) {
            ItemStack stack = i < 36 ? player.field_71071_by.field_70462_a.get(i)
                    : i < 40 ? player.field_71071_by.field_70460_b.get(i - 36) : player.field_71071_by.field_184439_c.get(0);
            if (stack.func_190926_b()) continue;
            CompoundNBT entry = stack.func_77955_b(new CompoundNBT());
            entry.func_74774_a("Slot", (byte) (i < 36 ? i : i < 40 ? 100 + i - 36 : -106));
            inventory.add(entry);
        }
        tag.func_218657_a("Inventory", inventory);
        tag.func_74768_a("SelectedItemSlot", player.field_71071_by.field_70461_c);
        tag.func_218657_a("ForgeData", player.getPersistentData().func_74737_b());
        File file = playerFile(player);
        try {
            file.getParentFile().mkdirs();
            CompressedStreamTools.func_244264_a(tag, file);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save player data " + file, e);
        }
    }

    /**
     * Only the inventory, the selected slot and Forge's data are read back, since writePlayerData
     * stores only those. The game's player file also holds position, health and the rest of the
     * entity's state.
     */
    private void readPlayerData(ServerPlayerEntity player) {
        File file = playerFile(player);
        if (!file.isFile()) return;
        CompoundNBT tag;
        try {
            tag = CompressedStreamTools.func_244263_a(file);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read player data " + file, e);
        }
        ListNBT inventory = tag.func_150295_c("Inventory", 10);
        for (int i = 0; i < inventory.size(); i++) {
            CompoundNBT entry = inventory.func_150305_b(i);
            int slot = entry.func_74771_c("Slot");
            ItemStack stack = ItemStack.func_199557_a(entry);
            if (slot >= 0 && slot < 36) player.field_71071_by.field_70462_a.set(slot, stack);
            else if (slot >= 100 && slot < 104) player.field_71071_by.field_70460_b.set(slot - 100, stack);
            else if (slot == -106) player.field_71071_by.field_184439_c.set(0, stack);
        }
        player.field_71071_by.field_70461_c = tag.func_74762_e("SelectedItemSlot");
        CompoundNBT forgeData = tag.func_74775_l("ForgeData");
        for (String key : forgeData.func_150296_c()) player.getPersistentData().func_218657_a(key, forgeData.func_74781_a(key));
    }
}
