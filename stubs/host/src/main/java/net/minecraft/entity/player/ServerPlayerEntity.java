// Stand-in for Minecraft's ServerPlayerEntity: a logged-in player on the server with its connection,
// game mode, statistics, respawn point and window ids.
package net.minecraft.entity.player;

import java.util.OptionalInt;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.command.CommandSource;
import net.minecraft.inventory.container.Container;
import net.minecraft.inventory.container.INamedContainerProvider;
import net.minecraft.network.play.ServerPlayNetHandler;
import net.minecraft.network.play.server.SOpenWindowPacket;
import net.minecraft.network.play.server.SChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.PlayerInteractionManager;
import net.minecraft.stats.ServerStatisticsManager;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.Util;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ChatType;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.GameType;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayerEntity extends PlayerEntity {
    public final MinecraftServer field_71133_b;
    public ServerPlayNetHandler field_71135_a;
    public final PlayerInteractionManager field_71134_c = new PlayerInteractionManager();
    private final ServerStatisticsManager stats = new ServerStatisticsManager();
    private ChatVisibility chatVisibility = ChatVisibility.FULL;
    private RegistryKey<World> respawnDimension = World.field_234918_g_;
    private BlockPos respawnPosition;
    public int field_71139_cq;

    public ServerPlayerEntity(MinecraftServer server, ServerWorld world, GameProfile profile) {
        super(world, profile);
        this.field_71133_b = server;
        this.field_71135_a = new ServerPlayNetHandler(this);
        this.field_71134_c.field_73090_b = this;
    }

    @Override
    public MinecraftServer func_184102_h() {
        return field_71133_b;
    }

    /** The player's tick, as its connection runs it: the living entity's, then the dig under way. */
    @Override
    public void tick() {
        super.tick();
        field_71134_c.func_73075_a();
    }

    public ServerWorld func_71121_q() {
        return (ServerWorld) field_70170_p;
    }

    public void func_71033_a(GameType gameType) {
        field_71134_c.func_73076_a(gameType);
    }

    @Override
    public boolean func_184812_l_() {
        return field_71134_c.func_73081_b() == GameType.CREATIVE;
    }

    @Override
    public boolean func_175149_v() {
        return field_71134_c.func_73081_b() == GameType.SPECTATOR;
    }

    @Override
    public boolean func_211513_k(int level) {
        return field_71133_b.func_211833_a(func_146103_bH()) >= level;
    }

    public ServerStatisticsManager func_147099_x() {
        return stats;
    }

    public RegistryKey<World> func_241141_L_() {
        return respawnDimension;
    }

    public BlockPos func_241140_K_() {
        return respawnPosition;
    }

    /** getNextWindowId */
    public void func_71117_bO() {
        field_71139_cq = field_71139_cq % 100 + 1;
    }

    /** openContainer: the menu open before closes, then the next window id, the provider's menu, the
     *  open-screen packet sent, and the menu kept as the player's open container. */
    @Override
    public OptionalInt func_213829_a(INamedContainerProvider provider) {
        // Unlike Minecraft, this stub closes whatever menu is open, even the player's own
        // inventory menu, and sends no close-window packet. It also adds no listener to the new
        // menu and posts no Forge container-open event.
        field_71070_bA.func_75134_a(this);
        func_71117_bO();
        Container menu = provider.createMenu(field_71139_cq, field_71071_by, this);
        if (menu == null) return OptionalInt.empty();
        field_71135_a.func_147359_a(new SOpenWindowPacket(field_71139_cq, menu.func_216957_a(), provider.func_145748_c_(), new byte[0]));
        field_71070_bA = menu;
        return OptionalInt.of(field_71139_cq);
    }

    /** teleport: into the given world at the position and rotation; a change of world posts Forge's
     *  dimension change event once the player is there. */
    public void func_200619_a(ServerWorld world, double x, double y, double z, float yaw, float pitch) {
        ServerWorld from = func_71121_q();
        field_70177_z = yaw;
        field_70125_A = pitch;
        if (from != world) {
            from.removePlayer(this);
            field_70170_p = world;
            func_70634_a(x, y, z);
            world.addPlayer(this);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.func_234923_W_(), world.func_234923_W_()));
            return;
        }
        // In the same world, this stub only sets the position. Minecraft instead moves the player
        // through its connection, which also tells the client.
        func_70634_a(x, y, z);
    }

    @Override
    public void func_146105_b(ITextComponent message, boolean actionBar) {
        func_241151_a_(message, actionBar ? ChatType.GAME_INFO : ChatType.CHAT, Util.field_240973_b_);
    }

    @Override
    public void func_145747_a(ITextComponent component, UUID sender) {
        func_241151_a_(component, ChatType.SYSTEM, sender);
    }

    /** sendMessage of a type: dropped when the player's chat setting hides that type. */
    public void func_241151_a_(ITextComponent component, ChatType type, UUID sender) {
        if (chatVisibility == ChatVisibility.HIDDEN && type != ChatType.GAME_INFO) return;
        if (chatVisibility == ChatVisibility.SYSTEM && type == ChatType.CHAT) return;
        field_71135_a.func_147359_a(new SChatPacket(component, type, sender));
    }

    public CommandSource func_195051_bN() {
        return new CommandSource(this, func_213303_ch(), func_71121_q(), field_71133_b.func_211833_a(func_146103_bH()),
                func_146103_bH().getName(), func_145748_c_(), field_71133_b, this);
    }

    @Override
    public boolean func_195039_a() {
        // Always true here, whereas Minecraft's player reads the sendCommandFeedback game rule.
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
