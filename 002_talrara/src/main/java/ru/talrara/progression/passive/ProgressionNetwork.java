/*
 * Carries the mod's progression traffic over one channel: client helpers send requests and changes
 * to the server, and each server handler checks the sender, throttles per player and calls into
 * the passive tree, mastery and progress data. A handler usually replies with an
 * ActiveResultPacket, a fresh SnapshotPacket, or both. Server-side helpers push award notices,
 * quest journal rows and visual-effect packets to single or nearby players. Client-bound handlers
 * pass decoded values to client state, HUD and VFX classes on the main thread. Each packet class
 * pairs an encoder with a decoder that must read the same fields in the same order, and most
 * decoders throw on out-of-range values. Four static maps keyed by player UUID hold the throttling
 * timestamps shared by all handlers.
 */
package ru.talrara.progression.passive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.network.NetworkDirection;
import net.minecraftforge.fml.network.NetworkEvent;
import net.minecraftforge.fml.network.NetworkRegistry;
import net.minecraftforge.fml.network.PacketDistributor;
import net.minecraftforge.fml.network.simple.SimpleChannel;

import ru.talrara.auth.AuthManager;
import ru.talrara.client.progression.ClientPassiveState;
import ru.talrara.client.progression.ClientQuestJournal;
import ru.talrara.client.progression.ProgressionHud;
import ru.talrara.client.vfx.ArcaneStepVfxClient;
import ru.talrara.client.vfx.ElementalWallVfxClient;
import ru.talrara.client.vfx.TechniqueBurstVfxClient;
import ru.talrara.daily.DailyQuestService;
import ru.talrara.progress.PlayerProgressData;
import ru.talrara.progression.AwardResult;
import ru.talrara.progression.HostileKillProgression;
import ru.talrara.progression.ProgressionRules;
import ru.talrara.questjournal.QuestJournalEntry;

public final class ProgressionNetwork {
    /**
     * Cap on allocated node ids per packet. The loops in SnapshotPacket.encode and
     * AllocatePathPacket.encode and both decoders also use the literal 150, so changing this
     * constant alone leaves them out of step.
     */
    private static final int MAX_ALLOCATIONS = 150;
    private static final String PROTOCOL = "21";
    /**
     * Client and server each accept a peer only when its protocol string equals PROTOCOL exactly.
     * Any change to the discriminators or the wire layout below therefore needs a new PROTOCOL
     * value, or mismatched peers will misread packets.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder.named(new ResourceLocation("talrara", "progression")).networkProtocolVersion(() -> PROTOCOL).clientAcceptedVersions(PROTOCOL::equals).serverAcceptedVersions(PROTOCOL::equals).simpleChannel();
    /**
     * Throttle ledgers mapping each player UUID to the System.nanoTime of that player's latest
     * attempt. LAST_REQUEST gates snapshot requests, LAST_MUTATION gates tree and mastery changes,
     * LAST_PREFERENCE_MUTATION gates the mob-glory toggle and LAST_ACTIVE_USE gates casts, so each
     * kind is throttled independently.
     */
    private static final Map<UUID, Long> LAST_REQUEST = new HashMap<UUID, Long>();
    private static final Map<UUID, Long> LAST_MUTATION = new HashMap<UUID, Long>();
    private static final Map<UUID, Long> LAST_PREFERENCE_MUTATION = new HashMap<UUID, Long>();
    private static final Map<UUID, Long> LAST_ACTIVE_USE = new HashMap<UUID, Long>();

    private ProgressionNetwork() {
    }

    /**
     * Registers every packet with a fixed discriminator from 0 to 15 and a single allowed
     * direction. Server and client must register identical ids, because on receipt the id alone
     * selects the decoder. Call this once during setup, before any send helper runs.
     */
    public static void register() {
        CHANNEL.registerMessage(0, RequestPacket.class, RequestPacket::encode, RequestPacket::decode, RequestPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(1, SnapshotPacket.class, SnapshotPacket::encode, SnapshotPacket::decode, SnapshotPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, AllocatePathPacket.class, AllocatePathPacket::encode, AllocatePathPacket::decode, AllocatePathPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(3, ResetPacket.class, ResetPacket::encode, ResetPacket::decode, ResetPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(4, AwardNoticePacket.class, AwardNoticePacket::encode, AwardNoticePacket::decode, AwardNoticePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(5, EquipActivePacket.class, EquipActivePacket::encode, EquipActivePacket::decode, EquipActivePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(6, UseActivePacket.class, UseActivePacket::encode, UseActivePacket::decode, UseActivePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(7, ActiveResultPacket.class, ActiveResultPacket::encode, ActiveResultPacket::decode, ActiveResultPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(8, SelectRunePacket.class, SelectRunePacket::encode, SelectRunePacket::decode, SelectRunePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(9, SelectSchoolsPacket.class, SelectSchoolsPacket::encode, SelectSchoolsPacket::decode, SelectSchoolsPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(10, QuestJournalPacket.class, QuestJournalPacket::encode, QuestJournalPacket::decode, QuestJournalPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(11, UpgradeActivePacket.class, UpgradeActivePacket::encode, UpgradeActivePacket::decode, UpgradeActivePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(12, ElementalWallPacket.class, ElementalWallPacket::encode, ElementalWallPacket::decode, ElementalWallPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(13, ArcaneStepVfxPacket.class, ArcaneStepVfxPacket::encode, ArcaneStepVfxPacket::decode, ArcaneStepVfxPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(14, TechniqueVfxPacket.class, TechniqueVfxPacket::encode, TechniqueVfxPacket::decode, TechniqueVfxPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(15, ToggleMobGloryPacket.class, ToggleMobGloryPacket::encode, ToggleMobGloryPacket::decode, ToggleMobGloryPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /**
     * The client-side helpers below only build and send a packet, and every check happens in the
     * server handler. The expected revision arguments are the tree, loadout or mastery revisions
     * from the client's last snapshot. The server data answers with a stale result when they no
     * longer match.
     */
    public static void request() {
        CHANNEL.sendToServer(new RequestPacket());
    }

    public static void setMobGloryDisabled(boolean disabled) {
        CHANNEL.sendToServer(new ToggleMobGloryPacket(disabled));
    }

    public static void allocatePath(int expectedRevision, List<String> ids) {
        CHANNEL.sendToServer(new AllocatePathPacket(expectedRevision, ids));
    }

    public static void reset(int expectedRevision) {
        CHANNEL.sendToServer(new ResetPacket(expectedRevision));
    }

    public static void equipActive(int slot, int abilityNetworkId, int expectedTreeRevision, int expectedLoadoutRevision) {
        CHANNEL.sendToServer(new EquipActivePacket(slot, abilityNetworkId, expectedTreeRevision, expectedLoadoutRevision));
    }

    /**
     * sequence must be positive or the server decoder throws. Together with the revisions it lets
     * the server report a repeated intent as REPLAYED.
     */
    public static void useActive(int slot, int expectedTreeRevision, int expectedLoadoutRevision, long sequence) {
        CHANNEL.sendToServer(new UseActivePacket(slot, expectedTreeRevision, expectedLoadoutRevision, sequence));
    }

    /**
     * variant may be -1 as well as 0 to 2. The encoder shifts it by one so it fits in an unsigned
     * byte.
     */
    public static void selectRune(int abilityNetworkId, int variant, int expectedMasteryRevision) {
        CHANNEL.sendToServer(new SelectRunePacket(abilityNetworkId, variant, expectedMasteryRevision));
    }

    public static void selectSchools(int primary, int secondary, int expectedMasteryRevision) {
        CHANNEL.sendToServer(new SelectSchoolsPacket(primary, secondary, expectedMasteryRevision));
    }

    public static void upgradeActive(int abilityNetworkId, int expectedMasteryRevision) {
        CHANNEL.sendToServer(new UpgradeActivePacket(abilityNetworkId, expectedMasteryRevision));
    }

    /**
     * Sends an award notice and then a full snapshot with the quest journal. Nothing is sent when
     * either argument is null or the award was not applied. The glory needed for the next level is
     * computed from the new balance, so the notice and the snapshot agree.
     */
    public static void notifyAward(ServerPlayerEntity player, AwardResult result, long amount) {
        if (player == null || result == null || !result.isApplied()) {
            return;
        }
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new AwardNoticePacket(amount, result.getBalance(), result.getPreviousLevel(), result.getLevel(), ProgressionRules.gloryToNextLevel(result.getBalance())));
        ProgressionNetwork.sendSnapshot(player, true);
    }

    /**
     * Sends a wall effect to players in the same dimension within 72 blocks of its centre, and
     * only the axis X and Z components travel. This method does not clamp, so callers must keep
     * halfWidth in 1..16, duration in 250..20000 ms and the axis length at least 0.5. The client
     * decoder throws on anything else.
     */
    static void showElementalWall(ServerWorld world, Vector3d center, Vector3d horizontalAxis, double halfWidth, boolean fireVariant, long durationMillis) {
        if (world == null || center == null || horizontalAxis == null) {
            return;
        }
        CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(center.field_72450_a, center.field_72448_b, center.field_72449_c, 72.0, world.func_234923_W_())), new ElementalWallPacket(center.field_72450_a, center.field_72448_b, center.field_72449_c, horizontalAxis.field_72450_a, horizontalAxis.field_72449_c, halfWidth, fireVariant, durationMillis));
    }

    /**
     * Sends the step effect to players within 64 blocks of the jump's midpoint. The client decoder
     * rejects any jump longer than 16 blocks, so longer steps never show.
     */
    static void showArcaneStep(ServerWorld world, Vector3d origin, Vector3d destination) {
        if (world == null || origin == null || destination == null) {
            return;
        }
        Vector3d midpoint = origin.func_178787_e(destination).func_186678_a(0.5);
        CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(midpoint.field_72450_a, midpoint.field_72448_b, midpoint.field_72449_c, 64.0, world.func_234923_W_())), new ArcaneStepVfxPacket(origin.field_72450_a, origin.field_72448_b, origin.field_72449_c, destination.field_72450_a, destination.field_72448_b, destination.field_72449_c));
    }

    /**
     * Convenience overload with scale 1.0, no delay and anchor -1, the value used when the effect
     * follows no entity.
     */
    static void showTechniqueVfx(ServerWorld world, TechniqueVfxKind kind, Vector3d origin, Vector3d target, long durationMillis, long visualSeed) {
        ProgressionNetwork.showTechniqueVfx(world, kind, origin, target, durationMillis, visualSeed, 1.0, 0L, -1);
    }

    /**
     * Sends a technique burst with visual variant -1, which the decoder requires for every kind
     * except ABILITY_CAST. Unlike showAbilityVfx, this method clamps nothing. Callers must keep
     * duration in 200..kind.maximumDurationMillis, scale in 0.25..16, delay in 0..2000 ms and the
     * origin-target distance within 48 blocks, or clients drop the packet.
     */
    static void showTechniqueVfx(ServerWorld world, TechniqueVfxKind kind, Vector3d origin, Vector3d target, long durationMillis, long visualSeed, double scale, long delayMillis, int anchorEntityId) {
        if (world == null || kind == null || origin == null || target == null) {
            return;
        }
        Vector3d midpoint = origin.func_178787_e(target).func_186678_a(0.5);
        TechniqueVfxPacket packet = new TechniqueVfxPacket(kind.networkId, -1, origin.field_72450_a, origin.field_72448_b, origin.field_72449_c, target.field_72450_a, target.field_72448_b, target.field_72449_c, durationMillis, visualSeed, scale, delayMillis, anchorEntityId);
        // Only players within 72 blocks of the midpoint receive the packet.
        double visibilityRadiusSquared = 72.0 * 72.0;
        // One packet object is reused for every recipient. Distances are compared squared against
        // the midpoint, so no square root is taken.
        for (ServerPlayerEntity candidate : world.func_217369_A()) {
            if (candidate.func_70092_e(midpoint.field_72450_a, midpoint.field_72448_b, midpoint.field_72449_c) <= visibilityRadiusSquared) {
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> candidate), packet);
            }
        }
    }

    /**
     * Clamps duration to 250..ABILITY_CAST.maximumDurationMillis and scale to 0.25..16 before
     * sending, so any caller value passes the decoder. For example, 100 ms becomes 250 ms and a
     * scale of 20 becomes 16. The visual variant carries the ability's network id, and the delay
     * is always zero.
     */
    static void showAbilityVfx(ServerWorld world, ActiveMasteryDefinition ability, Vector3d origin, Vector3d target, long durationMillis, double scale, int anchorEntityId, long visualSeed) {
        if (world == null || ability == null || origin == null || target == null) {
            return;
        }
        long bounded = Math.max(250L, Math.min(TechniqueVfxKind.ABILITY_CAST.maximumDurationMillis, durationMillis));
        TechniqueVfxPacket packet = new TechniqueVfxPacket(TechniqueVfxKind.ABILITY_CAST.networkId, ability.networkId, origin.field_72450_a, origin.field_72448_b, origin.field_72449_c, target.field_72450_a, target.field_72448_b, target.field_72449_c, bounded, visualSeed, Math.max(0.25, Math.min(16.0, scale)), 0L, anchorEntityId);
        Vector3d midpoint = origin.func_178787_e(target).func_186678_a(0.5);
        CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(midpoint.field_72450_a, midpoint.field_72448_b, midpoint.field_72449_c, 72.0, world.func_234923_W_())), packet);
    }

    /**
     * Plays the generic cast effect at the caster after a successful use, unless
     * AbilityVfxCoverage suppresses it for this ability. The effect runs for 1650 ms from the
     * player's position to a point 2.8 blocks along the look direction. It goes to players in the
     * same dimension within 72 blocks of the caster.
     */
    private static void showSchoolActivationVfx(ServerPlayerEntity player, ActiveMasteryDefinition ability) {
        if (player == null || ability == null || AbilityVfxCoverage.suppressActivationVfx(ability)) {
            return;
        }
        TechniqueVfxKind kind = TechniqueVfxKind.ABILITY_CAST;
        Vector3d look = player.func_70040_Z();
        // A look vector below the 0.0001 threshold is replaced by the unit +Z vector, so the
        // target never collapses onto the origin.
        if (look.func_189985_c() < 0.0001) {
            look = new Vector3d(0.0, 0.0, 1.0);
        } else {
            look = look.func_72432_b();
        }
        Vector3d origin = player.func_213303_ch();
        Vector3d target = origin.func_178787_e(look.func_186678_a(2.8));
        // The seed XORs the UUID's low 64 bits with a time value from the player's world and with
        // the ability network id, each multiplied first by a fixed constant, since multiplication
        // binds tighter than ^. Casts at different times or of different abilities therefore
        // differ, while all viewers share one seed.
        long seed = player.func_110124_au().getLeastSignificantBits() ^ player.func_71121_q().func_82737_E() * -7046029254386353131L ^ (long)ability.networkId * -4417276706812531889L;
        // Abilities listed in persistentOnCaster pass the caster's entity id as the anchor. All
        // others pass -1.
        boolean followCaster = ProgressionNetwork.persistentOnCaster(ability);
        long duration = 1650L;
        TechniqueVfxPacket packet = new TechniqueVfxPacket(kind.networkId, ability.networkId, origin.field_72450_a, origin.field_72448_b, origin.field_72449_c, target.field_72450_a, target.field_72448_b, target.field_72449_c, duration, seed, 1.0, 0L, followCaster ? player.func_145782_y() : -1);
        CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(origin.field_72450_a, origin.field_72448_b, origin.field_72449_c, 72.0, player.func_71121_q().func_234923_W_())), packet);
    }

    /**
     * True only for the abilities listed. Any other ActiveMasteryDefinition constant, including a
     * new one, falls to the default and returns false unless it is added here.
     */
    private static boolean persistentOnCaster(ActiveMasteryDefinition ability) {
        switch (ability) {
            case BATTLE_CRY:
            case HOLD_THE_LINE:
            case ARCANE_FOCUS:
            case FIELD_REPAIR:
            case FORCED_MARCH:
            case LAST_STAND:
            case DISENGAGE:
            case ARMOR_PATCH:
            case TRAILBLAZER:
            case ASSAULT_LUNGE:
            case BREAK_CHAINS:
            case PERFECT_GUARD:
            case CHALLENGE:
            case PINNING_SHOT:
            case SPELL_MIRROR:
            case EMERGENCY_KIT:
            case TOOL_OVERDRIVE:
            case WIND_LEAP:
            case IRON_ANCHOR:
            case RELENTLESS_ONSLAUGHT:
            case PHASE_RUN:
                return true;
            default:
                return false;
        }
    }

    /**
     * Snapshot refresh without the quest journal, skipped for any player who fails valid().
     */
    static void syncSnapshot(ServerPlayerEntity player) {
        if (ProgressionNetwork.valid(player)) {
            ProgressionNetwork.sendSnapshot(player, false);
        }
    }

    /**
     * Removes all four throttle timestamps for a player, so that player's next attempt of each
     * kind passes at once.
     */
    public static void clearRateLimit(UUID id) {
        LAST_REQUEST.remove(id);
        LAST_MUTATION.remove(id);
        LAST_PREFERENCE_MUTATION.remove(id);
        LAST_ACTIVE_USE.remove(id);
    }

    /**
     * Stores now for the player on every call, even a refused one, and allows the call when there
     * was no earlier entry or at least minInterval nanoseconds have passed. A client retrying
     * faster than the interval keeps being refused. Example: minInterval 120_000_000 is 120 ms,
     * and calls at 0, 100 and 230 ms give allow, refuse, allow, because 230 - 100 = 130.
     */
    private static boolean allowed(Map<UUID, Long> ledger, UUID id, long minInterval) {
        long now = System.nanoTime();
        Long previous = ledger.put(id, now);
        return previous == null || now - previous >= minInterval;
    }

    /**
     * The one-argument form always includes the quest journal.
     */
    private static void sendSnapshot(ServerPlayerEntity player) {
        ProgressionNetwork.sendSnapshot(player, true);
    }

    /**
     * Builds one SnapshotPacket from progress, passive tree and mastery data, then optionally
     * sends a QuestJournalPacket. The equipped ids array is cloned before use. Cooldowns go out as
     * remaining milliseconds against ProgressionClock and are never negative: an end time of 5000
     * at now 3200 sends 1800, and an end time of 1000 sends 0. The arrays hold five slots,
     * matching the encoder.
     */
    private static void sendSnapshot(ServerPlayerEntity player, boolean includeQuestJournal) {
        PlayerProgressData progress = PlayerProgressData.get(player.func_184102_h());
        PassiveTreeData tree = PassiveTreeData.get(player.func_184102_h());
        long glory = progress.getGlory(player.func_110124_au());
        int level = ProgressionRules.playerLevel(glory);
        PassiveTreeData.ActiveSnapshot active = tree.activeSnapshot(player.func_110124_au());
        int[] activeIds = (int[])active.equippedAbilityIds.clone();
        long[] cooldowns = new long[5];
        long now = ProgressionClock.now();
        MasteryProgressData.Snapshot mastery = MasteryProgressData.get(player.func_184102_h()).snapshot(player.func_110124_au(), now);
        for (int i = 0; i < cooldowns.length; ++i) {
            cooldowns[i] = Math.max(0L, active.cooldownUntilMillis[i] - now);
        }
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SnapshotPacket(glory, level, ProgressionRules.gloryToNextLevel(glory), ProgressionRules.earnedSkillPoints(level), tree.revision(player.func_110124_au()), tree.resetCost(player.func_110124_au()), tree.freeResetAvailable(player.func_110124_au()), tree.allocated(player.func_110124_au()), activeIds, active.loadoutRevision, cooldowns, active.lastIntentSequence, mastery, progress.isMobGloryDisabled(player.func_110124_au())));
        if (includeQuestJournal) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new QuestJournalPacket(QuestJournalEntry.snapshot(player)));
        }
    }

    /**
     * A player is valid only when non-null, not excluded by the entity state check and
     * authenticated by AuthManager. Every server handler returns without any reply when this
     * fails.
     */
    private static boolean valid(ServerPlayerEntity player) {
        return player != null && !player.func_175149_v() && AuthManager.isAuthenticated(player);
    }

    /**
     * Chat text for a rejected tree allocation. Any result without its own text, including
     * APPLIED, falls to the generic refusal line.
     */
    private static String message(PassiveTreeData.Result result) {
        switch (result) {
            case UNKNOWN_NODE:
                return "Неизвестный узел древа.";
            case ALREADY_ALLOCATED:
                return "Один из узлов уже изучен.";
            case NO_POINTS:
                return "Недостаточно свободных очков.";
            case LEVEL_REQUIRED:
                return "Эта ступень активного приёма откроется на более высоком уровне.";
            case DISCONNECTED:
                return "Маршрут устарел или не связан с изученным древом.";
            default:
                return "Изменение древа отклонено.";
        }
    }

    /**
     * Server-to-client list of quest journal rows for ClientQuestJournal. At most 32 rows are
     * written, and each text field has its own length bound. The writer takes that bound from
     * PacketTextLimits, and the reader takes it as a character count.
     */
    public static final class QuestJournalPacket {
        private static final int MAX_ROWS = 32;
        private static final int MAX_SOURCE_CHARS = 24;
        private static final int MAX_TITLE_CHARS = 128;
        private static final int MAX_DETAIL_CHARS = 160;
        private final List<QuestJournalEntry> entries;

        private QuestJournalPacket(List<QuestJournalEntry> entries) {
            // Copies the list, so later changes made by the caller do not reach the packet. A null
            // list becomes an empty one.
            this.entries = new ArrayList<QuestJournalEntry>(entries == null ? Collections.emptyList() : entries);
        }

        private static void encode(QuestJournalPacket packet, PacketBuffer buffer) {
            // Rows past 32 are dropped without notice, so the count written never exceeds what
            // decode accepts.
            int rows = Math.min(MAX_ROWS, packet.entries.size());
            buffer.func_150787_b(rows);
            for (int index = 0; index < rows; ++index) {
                QuestJournalEntry entry = packet.entries.get(index);
                // Status travels as its ordinal, so reordering QuestJournalEntry.Status changes
                // the meaning of sent values. Decode rejects ordinals past the end of the enum.
                buffer.writeByte(entry.status.ordinal());
                buffer.func_211400_a(entry.source, PacketTextLimits.utf8WireLimit(MAX_SOURCE_CHARS));
                buffer.func_211400_a(entry.title, PacketTextLimits.utf8WireLimit(MAX_TITLE_CHARS));
                buffer.func_211400_a(entry.detail, PacketTextLimits.utf8WireLimit(MAX_DETAIL_CHARS));
            }
        }

        private static QuestJournalPacket decode(PacketBuffer buffer) {
            int count = buffer.func_150792_a();
            if (count < 0 || count > MAX_ROWS) {
                throw new IllegalArgumentException("Invalid quest journal size");
            }
            List<QuestJournalEntry> entries = new ArrayList<QuestJournalEntry>(count);
            for (int index = 0; index < count; ++index) {
                int status = buffer.readUnsignedByte();
                if (status >= QuestJournalEntry.Status.values().length) {
                    throw new IllegalArgumentException("Invalid quest journal status");
                }
                // Source, title and detail are read in the order they were written, then paired
                // with the status read just before them.
                entries.add(new QuestJournalEntry(buffer.func_150789_c(MAX_SOURCE_CHARS), buffer.func_150789_c(MAX_TITLE_CHARS), buffer.func_150789_c(MAX_DETAIL_CHARS), QuestJournalEntry.Status.values()[status]));
            }
            return new QuestJournalPacket(entries);
        }

        /**
         * The client-bound handlers queue their work onto the main thread, and it runs only on a
         * physical client. The packet is marked handled immediately in every case.
         */
        private static void handle(QuestJournalPacket packet, Supplier<NetworkEvent.Context> context) {
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientQuestJournal.accept(packet.entries)));
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Client request to raise the rank of one ability, checked against the expected mastery
     * revision.
     */
    public static final class UpgradeActivePacket {
        private final int abilityId;
        private final int masteryRevision;

        private UpgradeActivePacket(int abilityId, int masteryRevision) {
            this.abilityId = abilityId;
            this.masteryRevision = masteryRevision;
        }

        private static void encode(UpgradeActivePacket packet, PacketBuffer buffer) {
            // The ability id is one byte and is read back unsigned, so network ids must lie in
            // 0..255 to survive the trip.
            buffer.writeByte(packet.abilityId);
            buffer.func_150787_b(packet.masteryRevision);
        }

        private static UpgradeActivePacket decode(PacketBuffer buffer) {
            int abilityId = buffer.readUnsignedByte();
            int revision = buffer.func_150792_a();
            if (ActiveMasteryDefinition.byNetworkId(abilityId) == null || revision < 0) {
                throw new IllegalArgumentException("Invalid active upgrade packet");
            }
            return new UpgradeActivePacket(abilityId, revision);
        }

        private static void handle(UpgradeActivePacket packet, Supplier<NetworkEvent.Context> context) {
            context.get().enqueueWork(() -> {
                ServerPlayerEntity player = context.get().getSender();
                if (!ProgressionNetwork.valid(player)) {
                    return;
                }
                // Throttled requests and requests while the loadout is locked are dropped with no
                // reply and no snapshot.
                if (!ProgressionNetwork.allowed(LAST_MUTATION, player.func_110124_au(), 120_000_000L) || !ActiveMasteryRuntime.canChangeLoadout(player, ProgressionClock.now())) {
                    return;
                }
                ActiveMasteryDefinition ability = ActiveMasteryDefinition.byNetworkId(packet.abilityId);
                PassiveTreeData tree = PassiveTreeData.get(player.func_184102_h());
                // Only abilities whose tree node is allocated can be upgraded. Otherwise the
                // client gets NOT_LEARNED and a snapshot to resync.
                if (ability == null || !tree.allocated(player.func_110124_au()).contains(ability.nodeId)) {
                    ProgressionNetwork.sendActiveResult(player, ActiveResult.NOT_LEARNED);
                    ProgressionNetwork.sendSnapshot(player);
                    return;
                }
                MasteryProgressData.Result result = MasteryProgressData.get(player.func_184102_h()).upgradeAbility(player.func_110124_au(), ability, ProgressionNetwork.heroLevel(player), packet.masteryRevision);
                // Mastery results are mapped to the shared reply enum: APPLIED is reported as
                // EQUIPPED, STALE as STALE_STATE, and anything else as INVALID_STATE.
                ProgressionNetwork.sendActiveResult(player, result == MasteryProgressData.Result.APPLIED ? ActiveResult.EQUIPPED : result == MasteryProgressData.Result.STALE ? ActiveResult.STALE_STATE : ActiveResult.INVALID_STATE);
                ProgressionNetwork.sendSnapshot(player);
            });
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Wall effect parameters. The position travels as doubles, but the axis and half width travel
     * as floats, so they lose precision before reaching ElementalWallVfxClient.
     */
    public static final class ElementalWallPacket {
        private final double x;
        private final double y;
        private final double z;
        private final double horizontalX;
        private final double horizontalZ;
        private final double halfWidth;
        private final boolean fireVariant;
        private final long durationMillis;

        private ElementalWallPacket(double x, double y, double z, double horizontalX, double horizontalZ, double halfWidth, boolean fireVariant, long durationMillis) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.horizontalX = horizontalX;
            this.horizontalZ = horizontalZ;
            this.halfWidth = halfWidth;
            this.fireVariant = fireVariant;
            this.durationMillis = durationMillis;
        }

        private static void encode(ElementalWallPacket packet, PacketBuffer buffer) {
            buffer.writeDouble(packet.x);
            buffer.writeDouble(packet.y);
            buffer.writeDouble(packet.z);
            buffer.writeFloat((float)packet.horizontalX);
            buffer.writeFloat((float)packet.horizontalZ);
            buffer.writeFloat((float)packet.halfWidth);
            buffer.writeBoolean(packet.fireVariant);
            buffer.func_179254_b(packet.durationMillis);
        }

        private static ElementalWallPacket decode(PacketBuffer buffer) {
            double x = buffer.readDouble();
            double y = buffer.readDouble();
            double z = buffer.readDouble();
            double horizontalX = buffer.readFloat();
            double horizontalZ = buffer.readFloat();
            double halfWidth = buffer.readFloat();
            boolean fireVariant = buffer.readBoolean();
            long durationMillis = buffer.func_179260_f();
            // Rejects NaN or infinite values, an axis shorter than 0.5 (squared length under
            // 0.25), a half width outside 1..16 and durations outside 250..20000 ms. Example: axis
            // (0.3, 0.3) has squared length 0.18 and is refused, while (0.6, 0) gives 0.36 and
            // passes.
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z) || !Double.isFinite(horizontalX) || !Double.isFinite(horizontalZ) || !Double.isFinite(halfWidth) || horizontalX * horizontalX + horizontalZ * horizontalZ < 0.25 || halfWidth < 1.0 || halfWidth > 16.0 || durationMillis < 250L || durationMillis > 20000L) {
                throw new IllegalArgumentException("Invalid elemental wall packet");
            }
            return new ElementalWallPacket(x, y, z, horizontalX, horizontalZ, halfWidth, fireVariant, durationMillis);
        }

        private static void handle(ElementalWallPacket packet, Supplier<NetworkEvent.Context> context) {
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ElementalWallVfxClient.accept(packet.x, packet.y, packet.z, packet.horizontalX, packet.horizontalZ, packet.halfWidth, packet.fireVariant, packet.durationMillis)));
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Start and end points of a step effect, sent as six doubles in from-then-to order.
     */
    public static final class ArcaneStepVfxPacket {
        private final double fromX, fromY, fromZ, toX, toY, toZ;

        private ArcaneStepVfxPacket(double fromX, double fromY, double fromZ, double toX, double toY, double toZ) {
            this.fromX = fromX; this.fromY = fromY; this.fromZ = fromZ;
            this.toX = toX; this.toY = toY; this.toZ = toZ;
        }

        private static void encode(ArcaneStepVfxPacket packet, PacketBuffer buffer) {
            buffer.writeDouble(packet.fromX); buffer.writeDouble(packet.fromY); buffer.writeDouble(packet.fromZ);
            buffer.writeDouble(packet.toX); buffer.writeDouble(packet.toY); buffer.writeDouble(packet.toZ);
        }

        private static ArcaneStepVfxPacket decode(PacketBuffer buffer) {
            double fx = buffer.readDouble(), fy = buffer.readDouble(), fz = buffer.readDouble();
            double tx = buffer.readDouble(), ty = buffer.readDouble(), tz = buffer.readDouble();
            // Coordinates must all be finite before the distance is computed, so the range test
            // never works on NaN.
            if (!ProgressionNetwork.finite(fx, fy, fz, tx, ty, tz)) {
                throw new IllegalArgumentException("Invalid Arcane Step coordinates");
            }
            double dx = tx - fx, dy = ty - fy, dz = tz - fz;
            // The distance is compared squared to avoid a square root. Example: (0,0,0) to
            // (10,10,10) gives 300, which is over 256, so it is refused although each axis moves
            // only 10.
            if (dx * dx + dy * dy + dz * dz > 16.0 * 16.0) {
                throw new IllegalArgumentException("Arcane Step visual exceeds bounded range");
            }
            return new ArcaneStepVfxPacket(fx, fy, fz, tx, ty, tz);
        }

        private static void handle(ArcaneStepVfxPacket packet, Supplier<NetworkEvent.Context> context) {
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ArcaneStepVfxClient.accept(packet.fromX, packet.fromY, packet.fromZ, packet.toX, packet.toY, packet.toZ)));
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Generic burst effect. kindId selects a TechniqueVfxKind, and visualVariant is an ability
     * network id for ABILITY_CAST and -1 for every other kind.
     */
    public static final class TechniqueVfxPacket {
        private final int kindId;
        private final int visualVariant;
        private final double fromX, fromY, fromZ, toX, toY, toZ;
        private final long durationMillis;
        private final long seed;
        private final long delayMillis;
        private final double scale;
        private final int anchorEntityId;

        private TechniqueVfxPacket(int kindId, int visualVariant, double fromX, double fromY, double fromZ, double toX, double toY, double toZ, long durationMillis, long seed, double scale, long delayMillis, int anchorEntityId) {
            this.kindId = kindId;
            this.visualVariant = visualVariant;
            this.fromX = fromX; this.fromY = fromY; this.fromZ = fromZ;
            this.toX = toX; this.toY = toY; this.toZ = toZ;
            this.durationMillis = durationMillis;
            this.seed = seed;
            this.scale = scale;
            this.delayMillis = delayMillis;
            this.anchorEntityId = anchorEntityId;
        }

        private static void encode(TechniqueVfxPacket packet, PacketBuffer buffer) {
            buffer.writeByte(packet.kindId);
            // visualVariant is written as a byte and read back signed, which keeps -1 intact.
            buffer.writeByte(packet.visualVariant);
            buffer.writeDouble(packet.fromX); buffer.writeDouble(packet.fromY); buffer.writeDouble(packet.fromZ);
            buffer.writeDouble(packet.toX); buffer.writeDouble(packet.toY); buffer.writeDouble(packet.toZ);
            buffer.func_179254_b(packet.durationMillis);
            buffer.writeLong(packet.seed);
            buffer.writeFloat((float)packet.scale);
            buffer.func_179254_b(packet.delayMillis);
            // The anchor entity id is sent as a full int, and -1 means the effect is not attached
            // to an entity.
            buffer.writeInt(packet.anchorEntityId);
        }

        private static TechniqueVfxPacket decode(PacketBuffer buffer) {
            int kindId = buffer.readUnsignedByte();
            int visualVariant = buffer.readByte();
            double fx = buffer.readDouble(), fy = buffer.readDouble(), fz = buffer.readDouble();
            double tx = buffer.readDouble(), ty = buffer.readDouble(), tz = buffer.readDouble();
            long duration = buffer.func_179260_f();
            long seed = buffer.readLong();
            double scale = buffer.readFloat();
            long delay = buffer.func_179260_f();
            int anchor = buffer.readInt();
            TechniqueVfxKind kind = TechniqueVfxKind.byNetworkId(kindId);
            // Checks, in order, a known kind, finite coordinates, the per-kind variant rule, scale
            // 0.25..16, delay 0..2000 ms and a duration from 200 ms up to the kind's own maximum.
            // The seed and anchor id are not checked.
            if (kind == null || !ProgressionNetwork.finite(fx, fy, fz, tx, ty, tz)
                    || (kind == TechniqueVfxKind.ABILITY_CAST
                            ? visualVariant < 0 || visualVariant >= ActiveMasteryDefinition.values().length
                            : visualVariant != -1)
                    || !Double.isFinite(scale) || scale < 0.25 || scale > 16.0 || delay < 0L || delay > 2000L
                    || duration < 200L || duration > kind.maximumDurationMillis) {
                throw new IllegalArgumentException("Invalid technique VFX packet");
            }
            double dx = tx - fx, dy = ty - fy, dz = tz - fz;
            // Origin and target may be at most 48 blocks apart. Example: (0,0,0) to (30,30,30) has
            // squared distance 2700, which is over 2304, so it is refused.
            if (dx * dx + dy * dy + dz * dz > 48.0 * 48.0) {
                throw new IllegalArgumentException("Technique VFX exceeds bounded range");
            }
            return new TechniqueVfxPacket(kindId, visualVariant, fx, fy, fz, tx, ty, tz, duration, seed, scale, delay, anchor);
        }

        private static void handle(TechniqueVfxPacket packet, Supplier<NetworkEvent.Context> context) {
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TechniqueBurstVfxClient.accept(packet.kindId, packet.visualVariant, packet.fromX, packet.fromY, packet.fromZ, packet.toX, packet.toY, packet.toZ, packet.durationMillis, packet.seed, packet.scale, packet.delayMillis, packet.anchorEntityId)));
            context.get().setPacketHandled(true);
        }
    }

    /**
     * True when no argument is NaN or infinite. An empty argument list returns true.
     */
    private static boolean finite(double... values) {
        for (double value : values) {
            if (!Double.isFinite(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Chooses primary and secondary school indices. Decode requires each to be 0..5 and the two to
     * differ.
     */
    public static final class SelectSchoolsPacket {
        private final int primary;
        private final int secondary;
        private final int masteryRevision;

        private SelectSchoolsPacket(int primary, int secondary, int masteryRevision) {
            this.primary = primary;
            this.secondary = secondary;
            this.masteryRevision = masteryRevision;
        }

        private static void encode(SelectSchoolsPacket packet, PacketBuffer buffer) {
            buffer.writeByte(packet.primary);
            buffer.writeByte(packet.secondary);
            buffer.func_150787_b(packet.masteryRevision);
        }

        private static SelectSchoolsPacket decode(PacketBuffer buffer) {
            int primary = buffer.readUnsignedByte();
            int secondary = buffer.readUnsignedByte();
            int revision = buffer.func_150792_a();
            if (primary > 5 || secondary > 5 || primary == secondary || revision < 0) {
                throw new IllegalArgumentException("Invalid school selection packet");
            }
            return new SelectSchoolsPacket(primary, secondary, revision);
        }

        private static void handle(SelectSchoolsPacket packet, Supplier<NetworkEvent.Context> context) {
            context.get().enqueueWork(() -> {
                ServerPlayerEntity player = context.get().getSender();
                if (!ProgressionNetwork.valid(player)) {
                    return;
                }
                long now = ProgressionClock.now();
                MasteryProgressData masteryData = MasteryProgressData.get(player.func_184102_h());
                MasteryProgressData.Snapshot beforeSelection = masteryData.snapshot(player.func_110124_au(), now);
                // A player with either school unset is making a first choice, which is allowed
                // anywhere. Any later change requires the sanctuary area.
                boolean initialSelection = beforeSelection.primary < 0 || beforeSelection.secondary < 0;
                // Refused when throttled, when the hero level is below 15, for a non-initial
                // change away from the sanctuary, or while the loadout is locked. Only the
                // sanctuary case gets an explanatory chat line. Every refusal answers
                // INVALID_STATE plus a snapshot.
                if (!ProgressionNetwork.allowed(LAST_MUTATION, player.func_110124_au(), 120_000_000L) || ProgressionRules.playerLevel(PlayerProgressData.get(player.func_184102_h()).getGlory(player.func_110124_au())) < 15 || (!initialSelection && !ProgressionNetwork.atProgressionSanctuary(player)) || !ActiveMasteryRuntime.canChangeLoadout(player, now)) {
                    if (!initialSelection && !ProgressionNetwork.atProgressionSanctuary(player)) {
                        player.func_146105_b(new StringTextComponent("Сменить школы можно на спавне, вне боя, PvP и данжа."), true);
                    }
                    ProgressionNetwork.sendActiveResult(player, ActiveResult.INVALID_STATE);
                    ProgressionNetwork.sendSnapshot(player);
                    return;
                }
                MasteryProgressData.Result result = masteryData.selectSchools(player.func_110124_au(), packet.primary, packet.secondary, packet.masteryRevision, now);
                if (result == MasteryProgressData.Result.APPLIED) {
                    player.func_146105_b(new StringTextComponent("Школы мастерства сохранены."), true);
                }
                // APPLIED maps to EQUIPPED, STALE to STALE_STATE and DUPLICATE to NO_CHANGE. Every
                // other result becomes INVALID_STATE.
                ProgressionNetwork.sendActiveResult(player, result == MasteryProgressData.Result.APPLIED ? ActiveResult.EQUIPPED : result == MasteryProgressData.Result.STALE ? ActiveResult.STALE_STATE : result == MasteryProgressData.Result.DUPLICATE ? ActiveResult.NO_CHANGE : ActiveResult.INVALID_STATE);
                ProgressionNetwork.sendSnapshot(player);
            });
            context.get().setPacketHandled(true);
        }
    }

    private static boolean atProgressionSanctuary(ServerPlayerEntity player) {
        // Only the overworld within 128 blocks of its spawn point counts.
        if (player == null || player.field_70170_p != player.func_184102_h().func_241755_D_()) {
            return false;
        }
        BlockPos spawn = player.func_184102_h().func_241755_D_().func_241135_u_();
        // Distance is horizontal only and is measured from the centre of the spawn block, so
        // height is ignored. Example: spawn x=100, z=200 and player x=200.5, z=280.5 give dx=100
        // and dz=80. That makes 16400, over 16384, so the player is outside.
        double dx = player.func_226277_ct_() - (spawn.func_177958_n() + 0.5);
        double dz = player.func_226281_cx_() - (spawn.func_177952_p() + 0.5);
        return dx * dx + dz * dz <= 128.0 * 128.0;
    }

    /**
     * Selects rune variant 0..2 for an ability, or -1 to clear the selection.
     */
    public static final class SelectRunePacket {
        private final int abilityId;
        private final int variant;
        private final int masteryRevision;

        private SelectRunePacket(int abilityId, int variant, int masteryRevision) {
            this.abilityId = abilityId;
            this.variant = variant;
            this.masteryRevision = masteryRevision;
        }

        private static void encode(SelectRunePacket packet, PacketBuffer buffer) {
            buffer.writeByte(packet.abilityId);
            // Shifted by one so -1 becomes 0 on the wire. Decode subtracts one to recover -1..2
            // and rejects anything larger.
            buffer.writeByte(packet.variant + 1);
            buffer.func_150787_b(packet.masteryRevision);
        }

        private static SelectRunePacket decode(PacketBuffer buffer) {
            int abilityId = buffer.readUnsignedByte();
            int variant = buffer.readUnsignedByte() - 1;
            int revision = buffer.func_150792_a();
            if (ActiveMasteryDefinition.byNetworkId(abilityId) == null || variant < -1 || variant > 2 || revision < 0) {
                throw new IllegalArgumentException("Invalid rune selection packet");
            }
            return new SelectRunePacket(abilityId, variant, revision);
        }

        private static void handle(SelectRunePacket packet, Supplier<NetworkEvent.Context> context) {
            context.get().enqueueWork(() -> {
                ServerPlayerEntity player = context.get().getSender();
                if (!ProgressionNetwork.valid(player)) {
                    return;
                }
                // Unlike the upgrade handler, refusals here send INVALID_STATE and a snapshot.
                if (!ProgressionNetwork.allowed(LAST_MUTATION, player.func_110124_au(), 120_000_000L) || !ActiveMasteryRuntime.canChangeLoadout(player, ProgressionClock.now())) {
                    ProgressionNetwork.sendActiveResult(player, ActiveResult.INVALID_STATE);
                    ProgressionNetwork.sendSnapshot(player);
                    return;
                }
                MasteryProgressData.Result result = MasteryProgressData.get(player.func_184102_h()).selectRune(player.func_110124_au(), ActiveMasteryDefinition.byNetworkId(packet.abilityId), packet.variant, packet.masteryRevision);
                // Same mapping as the school handler, except that unrecognised results are
                // reported as NOT_LEARNED instead of INVALID_STATE.
                ProgressionNetwork.sendActiveResult(player, result == MasteryProgressData.Result.APPLIED ? ActiveResult.EQUIPPED : result == MasteryProgressData.Result.STALE ? ActiveResult.STALE_STATE : result == MasteryProgressData.Result.DUPLICATE ? ActiveResult.NO_CHANGE : ActiveResult.NOT_LEARNED);
                ProgressionNetwork.sendSnapshot(player);
            });
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Full progression state for ClientPassiveState: glory, level, tree allocation, five active
     * slots with remaining cooldowns, and mastery data for six schools and for every
     * ActiveMasteryDefinition constant. encode and decode must walk the fields in exactly the same
     * order.
     */
    public static final class SnapshotPacket {
        private final long glory;
        private final int level;
        private final long toNext;
        private final int earned;
        private final int revision;
        private final int resetCost;
        private final boolean freeReset;
        private final List<String> allocated;
        private final int[] equippedActiveIds;
        private final int loadoutRevision;
        private final long[] activeCooldownRemaining;
        private final long lastActiveSequence;
        private final MasteryProgressData.Snapshot mastery;
        private final boolean mobGloryDisabled;

        /**
         * Clamps negative counters to zero and copies the list and arrays, so later changes to the
         * caller's data do not reach the packet. mastery is stored by reference.
         */
        private SnapshotPacket(long glory, int level, long toNext, int earned, int revision, int resetCost, boolean freeReset, List<String> allocated, int[] equippedActiveIds, int loadoutRevision, long[] activeCooldownRemaining, long lastActiveSequence, MasteryProgressData.Snapshot mastery, boolean mobGloryDisabled) {
            this.glory = Math.max(0L, glory);
            this.level = level;
            this.toNext = Math.max(0L, toNext);
            this.earned = earned;
            this.revision = Math.max(0, revision);
            this.resetCost = Math.max(0, resetCost);
            this.freeReset = freeReset;
            this.allocated = new ArrayList<String>(allocated);
            this.equippedActiveIds = equippedActiveIds.clone();
            this.loadoutRevision = Math.max(0, loadoutRevision);
            this.activeCooldownRemaining = activeCooldownRemaining.clone();
            this.lastActiveSequence = Math.max(0L, lastActiveSequence);
            this.mastery = mastery;
            this.mobGloryDisabled = mobGloryDisabled;
        }

        private static void encode(SnapshotPacket packet, PacketBuffer buffer) {
            buffer.writeLong(packet.glory);
            buffer.func_150787_b(packet.level);
            buffer.writeLong(packet.toNext);
            buffer.func_150787_b(packet.earned);
            buffer.func_150787_b(packet.revision);
            buffer.func_150787_b(packet.resetCost);
            buffer.writeBoolean(packet.freeReset);
            // The mob-glory flag sits right after freeReset on the wire, ahead of the allocation
            // count, and decode reads it at the same point.
            buffer.writeBoolean(packet.mobGloryDisabled);
            // At most 150 ids are written, each with a 32-character limit, which matches the
            // decoder's count and string bounds.
            int size = Math.min(MAX_ALLOCATIONS, packet.allocated.size());
            buffer.func_150787_b(size);
            for (int i = 0; i < size && i < 150; ++i) {
                buffer.func_211400_a(packet.allocated.get(i), 32);
            }
            // Exactly five slots are written, so both arrays must hold at least five entries. An
            // empty slot holding -1 is preserved by the decoder's signed read.
            for (int slot = 0; slot < 5; ++slot) {
                buffer.writeByte(packet.equippedActiveIds[slot]);
                buffer.func_179254_b(packet.activeCooldownRemaining[slot]);
            }
            buffer.func_150787_b(packet.loadoutRevision);
            buffer.func_179254_b(packet.lastActiveSequence);
            // School indices and selected runes are sent plus one, so the value -1 for none
            // becomes 0 in an unsigned byte.
            buffer.writeByte(packet.mastery.primary + 1);
            buffer.writeByte(packet.mastery.secondary + 1);
            buffer.func_179254_b(packet.mastery.schoolChangeRemainingMillis);
            for (int school = 0; school < 6; ++school) {
                buffer.func_150787_b(packet.mastery.schoolXp[school]);
                buffer.writeByte(packet.mastery.schoolRanks[school]);
            }
            // One record per ability in enum order. The client must therefore have the same
            // ActiveMasteryDefinition constants in the same order, or every later field shifts.
            for (int ability = 0; ability < ActiveMasteryDefinition.values().length; ++ability) {
                buffer.writeByte(packet.mastery.unlockedRuneMasks[ability]);
                buffer.writeByte(packet.mastery.selectedRunes[ability] + 1);
                buffer.writeByte(packet.mastery.abilityRanks[ability]);
            }
            buffer.writeByte(packet.mastery.greatTrialMask);
            buffer.func_150787_b(packet.mastery.revision);
        }

        private static SnapshotPacket decode(PacketBuffer buffer) {
            long glory = buffer.readLong();
            int level = buffer.func_150792_a();
            long toNext = buffer.readLong();
            int earned = buffer.func_150792_a();
            int revision = buffer.func_150792_a();
            int resetCost = buffer.func_150792_a();
            boolean freeReset = buffer.readBoolean();
            boolean mobGloryDisabled = buffer.readBoolean();
            int count = buffer.func_150792_a();
            // Header bounds: level 1..1000, earned points 0..150, reset cost 0..200 and at most
            // 150 ids. Any violation throws and discards the whole snapshot.
            if (glory < 0L || level < 1 || level > 1000 || toNext < 0L || earned < 0 || earned > 150 || revision < 0 || resetCost < 0 || resetCost > 200 || count < 0 || count > 150) {
                throw new IllegalArgumentException("Invalid progression snapshot");
            }
            ArrayList<String> allocated = new ArrayList<String>(count);
            for (int i = 0; i < count; ++i) {
                String id = buffer.func_150789_c(32);
                // Unknown or repeated ids are skipped rather than rejected, but the string is
                // still read, so the fields after the list stay aligned.
                if (PassiveTreeCatalog.get(id) == null || allocated.contains(id)) continue;
                allocated.add(id);
            }
            int[] activeIds = new int[5];
            long[] cooldowns = new long[5];
            for (int slot = 0; slot < 5; ++slot) {
                activeIds[slot] = buffer.readByte();
                cooldowns[slot] = buffer.func_179260_f();
                // Each slot holds -1 or a known ability network id, and a negative remaining
                // cooldown is refused. The && binds before ||, so -1 passes the lookup test.
                if (activeIds[slot] < -1 || ActiveMasteryDefinition.byNetworkId(activeIds[slot]) == null && activeIds[slot] != -1 || cooldowns[slot] < 0L) {
                    throw new IllegalArgumentException("Invalid active mastery slot");
                }
            }
            int loadoutRevision = buffer.func_150792_a();
            long lastSequence = buffer.func_179260_f();
            if (loadoutRevision < 0 || lastSequence < 0L) {
                throw new IllegalArgumentException("Invalid active mastery snapshot");
            }
            int primary = buffer.readUnsignedByte() - 1;
            int secondary = buffer.readUnsignedByte() - 1;
            long changeRemaining = buffer.func_179260_f();
            int[] schoolXp = new int[6];
            int[] schoolRanks = new int[6];
            for (int school = 0; school < 6; ++school) {
                schoolXp[school] = buffer.func_150792_a();
                schoolRanks[school] = buffer.readUnsignedByte();
                if (schoolXp[school] < 0 || schoolXp[school] > 4000 || schoolRanks[school] < 0 || schoolRanks[school] > 20) {
                    throw new IllegalArgumentException("Invalid school snapshot");
                }
            }
            int[] runeMasks = new int[ActiveMasteryDefinition.values().length];
            int[] selectedRunes = new int[ActiveMasteryDefinition.values().length];
            int[] abilityRanks = new int[ActiveMasteryDefinition.values().length];
            for (int ability = 0; ability < runeMasks.length; ++ability) {
                runeMasks[ability] = buffer.readUnsignedByte();
                selectedRunes[ability] = buffer.readUnsignedByte() - 1;
                abilityRanks[ability] = buffer.readUnsignedByte();
                // The rune mask may use only its low three bits, a selected rune must be one of
                // its unlocked bits, and ranks run 1..5. Example: mask 0b101 with rune 1 tests bit
                // value 2, and 5 & 2 = 0, so it is refused. Rune 2 tests 4 and passes.
                if (runeMasks[ability] > 0b00000111 || selectedRunes[ability] < -1 || selectedRunes[ability] > 2 || (selectedRunes[ability] >= 0 && (runeMasks[ability] & (1 << selectedRunes[ability])) == 0) || abilityRanks[ability] < 1 || abilityRanks[ability] > 5) {
                    throw new IllegalArgumentException("Invalid rune snapshot");
                }
            }
            int greatTrials = buffer.readUnsignedByte();
            int masteryRevision = buffer.func_150792_a();
            // School indices lie in -1..5, and two set indices must differ. The great trial mask
            // fits in four bits (at most 15), and the remaining time and revision must not be
            // negative.
            if (primary < -1 || primary > 5 || secondary < -1 || secondary > 5 || (primary >= 0 && primary == secondary) || changeRemaining < 0L || greatTrials > 15 || masteryRevision < 0) {
                throw new IllegalArgumentException("Invalid mastery snapshot");
            }
            // clientSnapshot rebuilds a mastery snapshot from the decoded arrays, and handle later
            // unpacks it field by field into ClientPassiveState.
            MasteryProgressData.Snapshot mastery = MasteryProgressData.clientSnapshot(primary, secondary, changeRemaining, schoolXp, schoolRanks, runeMasks, selectedRunes, abilityRanks, greatTrials, masteryRevision);
            return new SnapshotPacket(glory, level, toNext, earned, revision, resetCost, freeReset, allocated, activeIds, loadoutRevision, cooldowns, lastSequence, mastery, mobGloryDisabled);
        }

        private static void handle(SnapshotPacket packet, Supplier<NetworkEvent.Context> context) {
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPassiveState.accept(packet.glory, packet.level, packet.toNext, packet.earned, packet.revision, packet.resetCost, packet.freeReset, packet.allocated, packet.equippedActiveIds, packet.loadoutRevision, packet.activeCooldownRemaining, packet.lastActiveSequence, packet.mastery.primary, packet.mastery.secondary, packet.mastery.schoolChangeRemainingMillis, packet.mastery.schoolXp, packet.mastery.schoolRanks, packet.mastery.unlockedRuneMasks, packet.mastery.selectedRunes, packet.mastery.abilityRanks, packet.mastery.greatTrialMask, packet.mastery.revision, packet.mobGloryDisabled)));
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Tree reset request. The decoder does no range check: the constructor turns a negative
     * revision into 0, and tree.reset judges whether it is current.
     */
    public static final class ResetPacket {
        private final int revision;

        private ResetPacket(int revision) {
            this.revision = Math.max(0, revision);
        }

        private static void encode(ResetPacket packet, PacketBuffer buffer) {
            buffer.func_150787_b(packet.revision);
        }

        private static ResetPacket decode(PacketBuffer buffer) {
            return new ResetPacket(buffer.func_150792_a());
        }

        private static void handle(ResetPacket packet, Supplier<NetworkEvent.Context> context) {
            context.get().enqueueWork(() -> {
                ServerPlayerEntity player = context.get().getSender();
                if (!ProgressionNetwork.valid(player)) {
                    return;
                }
                // Throttled resets are dropped with no reply and no snapshot.
                if (!ProgressionNetwork.allowed(LAST_MUTATION, player.func_110124_au(), 120_000_000L)) {
                    return;
                }
                PassiveTreeData tree = PassiveTreeData.get(player.func_184102_h());
                // Ability ranks are reset and passive effects reapplied only after the tree reset
                // succeeds, and a snapshot follows in either outcome.
                if (tree.reset(player, packet.revision)) {
                    MasteryProgressData.get(player.func_184102_h()).resetAbilityRanks(player.func_110124_au());
                    PassiveTreeEffects.apply(player);
                    player.func_146105_b(new StringTextComponent("Древо навыков сброшено; очки приёмов возвращены."), true);
                } else {
                    player.func_146105_b(new StringTextComponent("Сброс отклонён: состояние изменилось или не хватает RAF Coins."), true);
                }
                ProgressionNetwork.sendSnapshot(player);
            });
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Hero level derived from stored glory through ProgressionRules. Slot unlocks, upgrades and
     * the school check all use this same derivation.
     */
    private static int heroLevel(ServerPlayerEntity player) {
        return ProgressionRules.playerLevel(PlayerProgressData.get(player.func_184102_h()).getGlory(player.func_110124_au()));
    }

    /**
     * Mob-glory toggle. It uses its own ledger, so toggling never delays tree or mastery changes.
     */
    public static final class ToggleMobGloryPacket {
        private final boolean disabled;

        private ToggleMobGloryPacket(boolean disabled) { this.disabled = disabled; }

        private static void encode(ToggleMobGloryPacket packet, PacketBuffer buffer) { buffer.writeBoolean(packet.disabled); }

        private static ToggleMobGloryPacket decode(PacketBuffer buffer) { return new ToggleMobGloryPacket(buffer.readBoolean()); }

        private static void handle(ToggleMobGloryPacket packet, Supplier<NetworkEvent.Context> context) {
            context.get().enqueueWork(() -> {
                ServerPlayerEntity player = context.get().getSender();
                if (!ProgressionNetwork.valid(player)) {
                    return;
                }
                // A throttled toggle still receives a snapshot without the journal, so the
                // client's displayed flag returns to the stored value.
                if (!ProgressionNetwork.allowed(LAST_PREFERENCE_MUTATION, player.func_110124_au(), 120_000_000L)) {
                    ProgressionNetwork.sendSnapshot(player, false);
                    return;
                }
                PlayerProgressData progress = PlayerProgressData.get(player.func_184102_h());
                progress.setMobGloryDisabled(player.func_110124_au(), packet.disabled);
                // Disabling also clears the player's hostile-kill anti-farm record, while enabling
                // leaves that record as it is.
                if (packet.disabled) {
                    HostileKillProgression.get(player.func_184102_h()).resetAntiFarm(player.func_110124_au());
                }
                player.func_146105_b(new StringTextComponent(packet.disabled
                    ? "Получение славы за убийства отключено. Убийства не учитываются антифармом."
                    : "Получение славы за убийства включено."), true);
                ProgressionNetwork.sendSnapshot(player, false);
            });
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Ordered list of node ids to allocate in one step, checked against the expected tree
     * revision.
     */
    public static final class AllocatePathPacket {
        private final int revision;
        private final List<String> ids;

        private AllocatePathPacket(int revision, List<String> ids) {
            this.revision = Math.max(0, revision);
            this.ids = new ArrayList<String>(ids == null ? Collections.emptyList() : ids);
        }

        private static void encode(AllocatePathPacket packet, PacketBuffer buffer) {
            buffer.func_150787_b(packet.revision);
            buffer.func_150787_b(Math.min(MAX_ALLOCATIONS, packet.ids.size()));
            for (int i = 0; i < packet.ids.size() && i < 150; ++i) {
                buffer.func_211400_a(packet.ids.get(i), 32);
            }
        }

        private static AllocatePathPacket decode(PacketBuffer buffer) {
            int revision = buffer.func_150792_a();
            int count = buffer.func_150792_a();
            // The decoder accepts 1 to 150 ids of up to 32 characters each but does not look them
            // up. allocatePath reports unknown or invalid ids through its result, and message()
            // turns that result into chat text.
            if (revision < 0 || count < 1 || count > 150) {
                throw new IllegalArgumentException("Invalid passive path packet");
            }
            ArrayList<String> ids = new ArrayList<String>(count);
            for (int i = 0; i < count; ++i) {
                ids.add(buffer.func_150789_c(32));
            }
            return new AllocatePathPacket(revision, ids);
        }

        private static void handle(AllocatePathPacket packet, Supplier<NetworkEvent.Context> context) {
            context.get().enqueueWork(() -> {
                ServerPlayerEntity player = context.get().getSender();
                if (!ProgressionNetwork.valid(player)) {
                    return;
                }
                // Throttled allocations are dropped with no reply and no snapshot.
                if (!ProgressionNetwork.allowed(LAST_MUTATION, player.func_110124_au(), 120_000_000L)) {
                    return;
                }
                PassiveTreeData.Result result = PassiveTreeData.get(player.func_184102_h()).allocatePath(player.func_184102_h(), player.func_110124_au(), packet.ids, packet.revision);
                // PassiveTreeEffects.apply runs only on success, so the player's applied effects
                // follow the new allocation.
                if (result == PassiveTreeData.Result.APPLIED) {
                    PassiveTreeEffects.apply(player);
                    player.func_146105_b(new StringTextComponent("Путь древа подтверждён."), true);
                } else {
                    player.func_146105_b(new StringTextComponent(ProgressionNetwork.message(result)), true);
                }
                ProgressionNetwork.sendSnapshot(player);
            });
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Request to put an ability into one of the five slots, carrying both the tree and the loadout
     * revision.
     */
    public static final class EquipActivePacket {
        private final int slot;
        private final int abilityId;
        private final int treeRevision;
        private final int loadoutRevision;

        private EquipActivePacket(int slot, int abilityId, int treeRevision, int loadoutRevision) {
            this.slot = slot;
            this.abilityId = abilityId;
            this.treeRevision = treeRevision;
            this.loadoutRevision = loadoutRevision;
        }

        private static void encode(EquipActivePacket packet, PacketBuffer buffer) {
            buffer.writeByte(packet.slot);
            buffer.writeByte(packet.abilityId);
            buffer.func_150787_b(packet.treeRevision);
            buffer.func_150787_b(packet.loadoutRevision);
        }

        private static EquipActivePacket decode(PacketBuffer buffer) {
            int slot = buffer.readUnsignedByte();
            int abilityId = buffer.readUnsignedByte();
            int treeRevision = buffer.func_150792_a();
            int loadoutRevision = buffer.func_150792_a();
            if (slot >= 5 || ActiveMasteryDefinition.byNetworkId(abilityId) == null || treeRevision < 0 || loadoutRevision < 0) {
                throw new IllegalArgumentException("Invalid active equip packet");
            }
            return new EquipActivePacket(slot, abilityId, treeRevision, loadoutRevision);
        }

        private static void handle(EquipActivePacket packet, Supplier<NetworkEvent.Context> context) {
            context.get().enqueueWork(() -> {
                ServerPlayerEntity player = context.get().getSender();
                if (!ProgressionNetwork.valid(player)) {
                    return;
                }
                if (!ProgressionNetwork.allowed(LAST_MUTATION, player.func_110124_au(), 120_000_000L)) {
                    // A throttled equip gets RATE_LIMITED but no snapshot, unlike the refusals
                    // after it.
                    ProgressionNetwork.sendActiveResult(player, ActiveResult.RATE_LIMITED);
                    return;
                }
                // Slot availability depends on hero level. It is checked before the loadout lock
                // and before any tree data is touched.
                if (!ActiveMasteryDefinition.slotUnlocked(packet.slot, ProgressionNetwork.heroLevel(player))) {
                    ProgressionNetwork.sendActiveResult(player, ActiveResult.INVALID_STATE);
                    ProgressionNetwork.sendSnapshot(player);
                    return;
                }
                if (!ActiveMasteryRuntime.canChangeLoadout(player, ProgressionClock.now())) {
                    ProgressionNetwork.sendActiveResult(player, ActiveResult.INVALID_STATE);
                    ProgressionNetwork.sendSnapshot(player);
                    return;
                }
                PassiveTreeData tree = PassiveTreeData.get(player.func_184102_h());
                ActiveMasteryState.EquipResult result = tree.equipActive(player.func_110124_au(), packet.slot, ActiveMasteryDefinition.byNetworkId(packet.abilityId), packet.treeRevision, packet.loadoutRevision);
                // APPLIED maps to EQUIPPED, NO_CHANGE to NO_CHANGE and STALE_LOADOUT to
                // STALE_STATE. Every other result is reported as NOT_LEARNED.
                ActiveResult activeResult = result == ActiveMasteryState.EquipResult.APPLIED ? ActiveResult.EQUIPPED
                        : result == ActiveMasteryState.EquipResult.NO_CHANGE ? ActiveResult.NO_CHANGE
                        : result == ActiveMasteryState.EquipResult.STALE_LOADOUT ? ActiveResult.STALE_STATE
                        : ActiveResult.NOT_LEARNED;
                ProgressionNetwork.sendActiveResult(player, activeResult);
                ProgressionNetwork.sendSnapshot(player);
            });
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Cast request for one slot. sequence is a positive client counter that the tree data uses,
     * with the revisions, to spot stale or repeated intents.
     */
    public static final class UseActivePacket {
        private final int slot;
        private final int treeRevision;
        private final int loadoutRevision;
        private final long sequence;

        private UseActivePacket(int slot, int treeRevision, int loadoutRevision, long sequence) {
            this.slot = slot;
            this.treeRevision = treeRevision;
            this.loadoutRevision = loadoutRevision;
            this.sequence = sequence;
        }

        private static void encode(UseActivePacket packet, PacketBuffer buffer) {
            buffer.writeByte(packet.slot);
            buffer.func_150787_b(packet.treeRevision);
            buffer.func_150787_b(packet.loadoutRevision);
            buffer.func_179254_b(packet.sequence);
        }

        private static UseActivePacket decode(PacketBuffer buffer) {
            int slot = buffer.readUnsignedByte();
            int treeRevision = buffer.func_150792_a();
            int loadoutRevision = buffer.func_150792_a();
            long sequence = buffer.func_179260_f();
            if (slot >= 5 || treeRevision < 0 || loadoutRevision < 0 || sequence <= 0L) {
                throw new IllegalArgumentException("Invalid active use packet");
            }
            return new UseActivePacket(slot, treeRevision, loadoutRevision, sequence);
        }

        private static void handle(UseActivePacket packet, Supplier<NetworkEvent.Context> context) {
            context.get().enqueueWork(() -> {
                ServerPlayerEntity player = context.get().getSender();
                if (!ProgressionNetwork.valid(player)) {
                    return;
                }
                // A slot above the hero's unlocked range is refused before any tree state is read.
                if (!ActiveMasteryDefinition.slotUnlocked(packet.slot, ProgressionNetwork.heroLevel(player))) {
                    ProgressionNetwork.sendActiveResult(player, ActiveResult.INVALID_STATE);
                    ProgressionNetwork.sendSnapshot(player);
                    return;
                }
                PassiveTreeData tree = PassiveTreeData.get(player.func_184102_h());
                long now = ProgressionClock.now();
                // beginActiveIntent returns READY or a reason. Any other result is mapped to a
                // reply, with unrecognised reasons shown as COOLDOWN, and a snapshot is sent
                // without casting.
                ActiveMasteryState.IntentResult intent = tree.beginActiveIntent(player.func_110124_au(), packet.slot, packet.treeRevision, packet.loadoutRevision, packet.sequence, now);
                if (intent != ActiveMasteryState.IntentResult.READY) {
                    ActiveResult result = intent == ActiveMasteryState.IntentResult.STALE_LOADOUT ? ActiveResult.STALE_STATE
                            : intent == ActiveMasteryState.IntentResult.REPLAYED ? ActiveResult.REPLAYED
                            : intent == ActiveMasteryState.IntentResult.NOT_EQUIPPED ? ActiveResult.NOT_EQUIPPED
                            : intent == ActiveMasteryState.IntentResult.NOT_LEARNED ? ActiveResult.NOT_LEARNED
                            : ActiveResult.COOLDOWN;
                    ProgressionNetwork.sendActiveResult(player, result);
                    ProgressionNetwork.sendSnapshot(player);
                    return;
                }
                // The 100 ms cast throttle is checked only after the intent is READY, so intents
                // refused above never touch LAST_ACTIVE_USE.
                if (!ProgressionNetwork.allowed(LAST_ACTIVE_USE, player.func_110124_au(), 100_000_000L)) {
                    ProgressionNetwork.sendActiveResult(player, ActiveResult.RATE_LIMITED);
                    ProgressionNetwork.sendSnapshot(player);
                    return;
                }
                ActiveMasteryDefinition ability = tree.activeSnapshot(player.func_110124_au()).ability(packet.slot);
                // Power combines mastery data with the tree's atlas value for this ability. Rune,
                // rank and duration also come from mastery data, and all of them go into
                // ActiveMasteryRuntime.activate.
                int totalPower = MasteryProgressData.get(player.func_184102_h()).activePowerBps(player.func_110124_au(), ability, tree.activeAtlasBps(player.func_110124_au(), ability));
                int runeVariant = MasteryProgressData.get(player.func_184102_h()).selectedRune(player.func_110124_au(), ability);
                MasteryProgressData masteryData = MasteryProgressData.get(player.func_184102_h());
                int abilityRank = masteryData.abilityRank(player.func_110124_au(), ability);
                long runtimeDuration = masteryData.activeDurationMillis(player.func_110124_au(), ability);
                ActiveMasteryRuntime.Result runtime = ActiveMasteryRuntime.activate(player, ability, now, totalPower, runeVariant, abilityRank, runtimeDuration);
                // APPLIED and PRIMED both count as success. NO_TARGET, NO_RESOURCE and NO_ITEM
                // pass through under the same names, and anything else becomes INVALID_STATE.
                ActiveResult finalResult = runtime == ActiveMasteryRuntime.Result.APPLIED || runtime == ActiveMasteryRuntime.Result.PRIMED ? ActiveResult.APPLIED : runtime == ActiveMasteryRuntime.Result.NO_TARGET ? ActiveResult.NO_TARGET : runtime == ActiveMasteryRuntime.Result.NO_RESOURCE ? ActiveResult.NO_RESOURCE : runtime == ActiveMasteryRuntime.Result.NO_ITEM ? ActiveResult.NO_ITEM : ActiveResult.INVALID_STATE;
                if (finalResult == ActiveResult.APPLIED) {
                    ProgressionNetwork.showSchoolActivationVfx(player, ability);
                    DailyQuestService.recordActiveSkill(player, ability.name());
                    // CounterLungeRules decides whether this success starts the cooldown. When it
                    // does, the length comes from mastery data.
                    if (CounterLungeRules.startsCooldown(ability, runtime)) {
                        tree.startActiveCooldown(player.func_110124_au(), ability, now, MasteryProgressData.get(player.func_184102_h()).activeCooldownMillis(player.func_110124_au(), ability));
                        // Great trial 1 shortens the cooldowns of all other actives by two seconds.
                        if (MasteryProgressData.get(player.func_184102_h()).hasGreatTrial(player.func_110124_au(), 1)) {
                            tree.reduceAllActiveCooldownsExcept(player.func_110124_au(), ability, now, 2000L);
                        }
                    }
                }
                ProgressionNetwork.sendActiveResult(player, finalResult);
                ProgressionNetwork.sendSnapshot(player);
            });
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Sent by ordinal, so the client reads results by position. Inserting or reordering constants
     * changes what each ordinal means on the client.
     */
    public static enum ActiveResult {
        APPLIED,
        EQUIPPED,
        NO_CHANGE,
        STALE_STATE,
        REPLAYED,
        NOT_EQUIPPED,
        NOT_LEARNED,
        COOLDOWN,
        INVALID_STATE,
        NO_TARGET,
        NO_RESOURCE,
        NO_ITEM,
        RATE_LIMITED;

    }

    public static final class ActiveResultPacket {
        private final ActiveResult result;

        private ActiveResultPacket(ActiveResult result) {
            this.result = result;
        }

        private static void encode(ActiveResultPacket packet, PacketBuffer buffer) {
            buffer.writeByte(packet.result.ordinal());
        }

        private static ActiveResultPacket decode(PacketBuffer buffer) {
            int ordinal = buffer.readUnsignedByte();
            // An ordinal past the last constant throws, so a client can only receive known
            // results.
            if (ordinal >= ActiveResult.values().length) {
                throw new IllegalArgumentException("Invalid active result packet");
            }
            return new ActiveResultPacket(ActiveResult.values()[ordinal]);
        }

        private static void handle(ActiveResultPacket packet, Supplier<NetworkEvent.Context> context) {
            // The client receives the ordinal rather than the enum constant.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPassiveState.acceptActiveResult(packet.result.ordinal())));
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Sends one result to one player. Most callers follow it with a snapshot so the client can
     * resync.
     */
    private static void sendActiveResult(ServerPlayerEntity player, ActiveResult result) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ActiveResultPacket(result));
    }

    public static final class AwardNoticePacket {
        private final long amount;
        private final long glory;
        private final long toNext;
        private final int oldLevel;
        private final int level;

        /**
         * Clamps amount, glory and toNext to zero or more, oldLevel to at least 1 and level to at
         * least oldLevel. Decode goes through this constructor, so received values are clamped
         * too. Example: oldLevel 0 and level 0 become 1 and 1.
         */
        private AwardNoticePacket(long amount, long glory, int oldLevel, int level, long toNext) {
            this.amount = Math.max(0L, amount);
            this.glory = Math.max(0L, glory);
            this.oldLevel = Math.max(1, oldLevel);
            this.level = Math.max(this.oldLevel, level);
            this.toNext = Math.max(0L, toNext);
        }

        private static void encode(AwardNoticePacket packet, PacketBuffer buffer) {
            buffer.func_179254_b(packet.amount);
            buffer.func_179254_b(packet.glory);
            buffer.func_150787_b(packet.oldLevel);
            buffer.func_150787_b(packet.level);
            buffer.func_179254_b(packet.toNext);
        }

        private static AwardNoticePacket decode(PacketBuffer buffer) {
            // Java evaluates arguments left to right, so the reads follow the encode order amount,
            // glory, oldLevel, level, toNext, which is also the constructor's parameter order.
            return new AwardNoticePacket(buffer.func_179260_f(), buffer.func_179260_f(), buffer.func_150792_a(), buffer.func_150792_a(), buffer.func_179260_f());
        }

        private static void handle(AwardNoticePacket packet, Supplier<NetworkEvent.Context> context) {
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ProgressionHud.notice(packet.amount, packet.glory, packet.oldLevel, packet.level, packet.toNext)));
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Empty snapshot request. The server answers with a snapshot including the quest journal at
     * most once per 150 ms per player and ignores faster requests without reply.
     */
    public static final class RequestPacket {
        private static void encode(RequestPacket packet, PacketBuffer buffer) {
        }

        private static RequestPacket decode(PacketBuffer buffer) {
            return new RequestPacket();
        }

        private static void handle(RequestPacket packet, Supplier<NetworkEvent.Context> context) {
            context.get().enqueueWork(() -> {
                ServerPlayerEntity player = context.get().getSender();
                if (!ProgressionNetwork.valid(player)) return;
                if (ProgressionNetwork.allowed(LAST_REQUEST, player.func_110124_au(), 150_000_000L)) {
                    ProgressionNetwork.sendSnapshot(player);
                }
            });
            context.get().setPacketHandled(true);
        }
    }
}
