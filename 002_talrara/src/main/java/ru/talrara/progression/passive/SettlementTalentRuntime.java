/*
 * Applies settlement-sector passive talents to manual survival work: block breaking, placing,
 * crafting, smelting, animal breeding, eating, magic item use, and a periodic player tick. Each
 * handler first gets the player's compiled build, which is cached per player until the passive
 * tree revision changes. Accepted actions go through recordWork, which keeps a per-player work
 * streak in WORK and pays out periodic tool repairs. The other handlers read that streak to scale
 * mining speed, crop yield, healing, food bonuses and refunds. Colony membership, nearby clanmates
 * and backpacks are looked up through short-lived per-player caches, and all per-player maps are
 * cleared on logout.
 */
package ru.talrara.progression.passive;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.block.CropsBlock;
import net.minecraft.block.NetherWartBlock;
import net.minecraft.entity.Entity;
import net.minecraft.entity.passive.AnimalEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ArmorItem;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.item.Rarity;
import net.minecraft.potion.EffectInstance;
import net.minecraft.potion.Effects;
import net.minecraft.state.IntegerProperty;
import net.minecraft.state.Property;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.Tags;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

import ru.talrara.compat.MineColoniesRatingCompat;
import ru.talrara.data.Clan;
import ru.talrara.data.ClanManager;
import ru.talrara.progression.MineColoniesInfluenceData;

public final class SettlementTalentRuntime {
    /**
     * How long a recorded breeding feed stays valid for a refund, in milliseconds: 120 000 ms is
     * two minutes between the feed and the baby spawn.
     */
    private static final long FEED_ATTEMPT_MILLIS = 120_000L;

    /**
     * Per-player caches keyed by UUID. Each map holds at most one entry per player, and clear
     * drops all of them together.
     */
    private static final Map<UUID, CachedBuild> BUILDS = new HashMap<>();
    private static final Map<UUID, WorkState> WORK = new HashMap<>();
    private static final Map<UUID, FeedAttempt> FEED = new HashMap<>();
    private static final Map<UUID, ColonyCheck> COLONY = new HashMap<>();
    private static final Map<UUID, NearbyCheck> NEARBY_CLAN = new HashMap<>();
    private static final Map<UUID, BackpackCheck> BACKPACK = new HashMap<>();
    /**
     * These position sets are shared by all players and are not cleared on logout. The 65536 cap
     * evicts the least recently used position once it is exceeded.
     */
    private static final BoundedPositions PLAYER_PLACED = new BoundedPositions(65536);
    private static final BoundedPositions BUILDING_CREDIT = new BoundedPositions(65536);

    /**
     * One player's tree compiled into mechanics, cluster progress and settlement weave powers,
     * tagged with the tree revision it was built from so compiled can tell when it is stale.
     */
    private static final class CachedBuild {
        final int revision;
        final CompiledMechanics mechanics;
        final TalentClusterProgress clusters;
        final EnumMap<TalentWeave, Double> settlementWeaves;
        final boolean settlement;

        CachedBuild(int revision, CompiledMechanics mechanics, TalentClusterProgress clusters,
                    EnumMap<TalentWeave, Double> settlementWeaves, boolean settlement) {
            this.revision = revision;
            this.mechanics = mechanics;
            this.clusters = clusters;
            this.settlementWeaves = settlementWeaves;
            this.settlement = settlement;
        }
    }

    /**
     * Mutable per-player work streak. resetStreak zeroes the counters, while the timestamps and
     * the food history survive a reset.
     */
    private static final class WorkState {
        long streakStarted;
        long lastAction;
        long combatLockUntil;
        long lastRepair;
        long lastRecovery;
        long lastProvisionSave;
        int actions;
        int diversityMask;
        int buildingActions;
        int miningActions;
        int pendingToolRepairs;
        /**
         * One counter per WorkKind, indexed by its ordinal and capped at 10 000 each by
         * recordWork.
         */
        final int[] workActions = new int[SettlementTalentRules.WorkKind.values().length];
        long lastCombatAt;
        long lastArcaneWork;
        long lastRoadRest;
        boolean distantSurvey;
        /**
         * Two-meal history used by onEat to detect a varied diet. An empty lastFood means no meal
         * has been recorded yet, so the first meal is never varied.
         */
        String lastFood = "";
        String previousFood = "";
    }

    /**
     * A single-item copy of the stack used to feed an animal, with its expiry time. onBaby
     * consumes it to decide on a refund.
     */
    private static final class FeedAttempt {
        final ItemStack food;
        final long expiresAt;

        FeedAttempt(ItemStack food, long expiresAt) {
            this.food = food;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * Remembered result of a colony lookup. It is valid only while the chunk, dimension, clan,
     * binding owner and colony id all match and expiresAt lies in the future.
     */
    private static final class ColonyCheck {
        final long chunk;
        final ResourceLocation dimension;
        final UUID clanId;
        final UUID bindingOwner;
        final int colonyId;
        final long expiresAt;
        final boolean inside;

        ColonyCheck(long chunk, ResourceLocation dimension, UUID clanId, UUID bindingOwner, int colonyId,
                    long expiresAt, boolean inside) {
            this.chunk = chunk;
            this.dimension = dimension;
            this.clanId = clanId;
            this.bindingOwner = bindingOwner;
            this.colonyId = colonyId;
            this.expiresAt = expiresAt;
            this.inside = inside;
        }
    }

    /**
     * Ten-second cached answer for whether a clanmate is near the player.
     */
    private static final class NearbyCheck {
        final long expiresAt;
        final boolean present;

        NearbyCheck(long expiresAt, boolean present) {
            this.expiresAt = expiresAt;
            this.present = present;
        }
    }

    /**
     * Ten-second cached answer for whether the player carries a backpack, as reported by the
     * inventory compat layer.
     */
    private static final class BackpackCheck {
        final long expiresAt;
        final boolean present;

        BackpackCheck(long expiresAt, boolean present) {
            this.expiresAt = expiresAt;
            this.present = present;
        }
    }

    /**
     * Key for a block position that includes its dimension, so the same coordinates in two
     * dimensions stay distinct. The position is stored as a packed long.
     */
    private static final class WorldPosition {
        final ResourceLocation dimension;
        final long position;

        WorldPosition(World world, BlockPos position) {
            dimension = world.func_234923_W_().func_240901_a_();
            this.position = position.func_218275_a();
        }

        /**
         * Equality needs both the packed position and the dimension to match, consistent with
         * hashCode below.
         */
        @Override
        public boolean equals(Object value) {
            if (!(value instanceof WorldPosition)) {
                return false;
            }
            WorldPosition other = (WorldPosition) value;
            return position == other.position && dimension.equals(other.dimension);
        }

        @Override
        public int hashCode() {
            return dimension.hashCode() * 31 + Long.hashCode(position);
        }
    }

    // Access-ordered map that evicts the least recently used position once the limit is exceeded.
    private static final class BoundedPositions extends LinkedHashMap<WorldPosition, Long> {
        /**
         * Largest number of positions kept before removeEldestEntry drops the least recently
         * accessed one.
         */
        final int maximum;

        BoundedPositions(int maximum) {
            // The third argument true makes iteration follow access order, so get and put refresh
            // a position's recency.
            super(1024, 0.75F, true);
            this.maximum = maximum;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<WorldPosition, Long> eldest) {
            // Returning true after a put evicts exactly one eldest entry, which keeps the size at
            // the maximum.
            return size() > maximum;
        }
    }

    /**
     * Speeds up breaking mineable blocks with a suitable held tool for settlement builds. It runs
     * at lowest priority, so it scales whatever speed earlier listeners left.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (!manual(event.getPlayer())) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
        CachedBuild build = compiled(player);
        if (!build.settlement || !isMineableWork(event.getState()) || !player.func_184614_ca().func_150998_b(event.getState())) {
            return;
        }
        WorkState state = WORK.get(player.func_110124_au());
        long now = System.currentTimeMillis();
        boolean colony = colonyWork(player, build, event.getPos(), now);
        // Rhythm needs at least four accepted mining actions in the current streak, because
        // resetStreak zeroes miningActions.
        boolean rhythm = state != null && state.miningActions >= 4;
        // Cluster 1 drives the base bonus and cluster 8 adds a second power; the stone-voice bonus
        // applies only while the rhythm holds.
        double multiplier = SettlementTalentRules.miningSpeedMultiplier(
                actionPower(build, 1), build.mechanics.has(Mechanics.STONE_VOICE) && rhythm, colony,
                TalentCulmination.unlocked(build.clusters, PassiveNode.Sector.SETTLEMENT, 1),
                actionPower(build, 8));
        // The speed is only ever raised; a multiplier of 1.0 or below leaves it untouched.
        if (multiplier > 1.0D) event.setNewSpeed((float) (event.getNewSpeed() * multiplier));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onBreak(BlockEvent.BreakEvent event) {
        if (!manual(event.getPlayer())) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
        CachedBuild build = compiled(player);
        // The placed-position mark is removed before the settlement check, so breaking a block
        // forgets it for every build. A block the player placed earlier does not count as mining
        // work.
        boolean playerPlaced = PLAYER_PLACED.remove(new WorldPosition(player.field_70170_p, event.getPos())) != null;
        if (!build.settlement) return;
        BlockState state = event.getState();
        long now = System.currentTimeMillis();
        // Mature crops count as farming. Other blocks count as mining only when they are mineable,
        // suited to the held tool, and not player placed.
        if (isMatureCrop(state)) {
            boolean colony = colonyWork(player, build, event.getPos(), now);
            boolean home = atHome(player);
            double power = actionPower(build, 4);
            recordWork(player, build, SettlementTalentRules.WorkKind.FARMING, isSettlementMod(state), colony, home, false, now);
            boolean irrigated = build.mechanics.has(Mechanics.IRRIGATION) && nearWater(player.field_70170_p, event.getPos());
            boolean farmersHand = build.mechanics.has(Mechanics.FARMERS_HAND) && isFoodMod(state);
            // Extra crop chance is enabled either by the cultivator mechanic or by any cluster 4
            // power, and it is boosted by water, food-namespace crops and colony work.
            double chance = SettlementTalentRules.extraCropChance(
                    build.mechanics.has(Mechanics.CULTIVATOR) || power > 0.0D, irrigated, farmersHand, colony,
                    power, actionPower(build, 8));
            if (chance > 0.0D && player.func_70681_au().nextDouble() < chance) giveExtraCrop(player, state, event.getPos());
        } else if (isMineableWork(state) && player.func_184614_ca().func_150998_b(state) && !playerPlaced) {
            boolean colony = colonyWork(player, build, event.getPos(), now);
            boolean home = atHome(player);
            // Tools from the area-tool namespace count as modded work. They also make recordWork
            // demand a 750 ms gap instead of 80 ms between accepted actions.
            boolean areaTool = namespace(player.func_184614_ca().func_77973_b()).equals("easy_hammers");
            double power = actionPower(build, 1);
            boolean accepted = recordWork(player, build, SettlementTalentRules.WorkKind.MINING,
                    isSettlementMod(state) || areaTool, colony, home, areaTool, now);
            // Mining counters only advance when recordWork accepted the action, so rapid area-tool
            // breaks inside the interval give no rhythm or preservation.
            WorkState work = WORK.computeIfAbsent(player.func_110124_au(), ignored -> new WorkState());
            if (accepted) {
                work.miningActions = Math.min(32, work.miningActions + 1);
                ItemStack tool = player.func_184614_ca();
                // Low durability means damage has reached three quarters of the maximum. For
                // example, with a maximum of 100 and damage 75, 300 >= 300 is true.
                boolean low = tool.func_77984_f() && tool.func_77952_i() * 4 >= tool.func_77958_k() * 3;
                boolean moddedTool = "easy_hammers".equals(namespace(tool.func_77973_b())) || isSettlementMod(tool.func_77973_b());
                // 4096 is 64 squared, so far means at least 64 blocks from the nearest home point.
                boolean far = homeDistanceSqr(player) >= 4096.0D;
                double chance = SettlementTalentRules.toolPreservationChance(power, low, moddedTool,
                        TalentCulmination.unlocked(build.clusters, PassiveNode.Sector.SETTLEMENT, 1),
                        actionPower(build, 6), far);
                // Preservation does not repair immediately. It queues a repair that onPlayerTick
                // applies to the main hand, at most three per pass.
                if (chance > 0.0D && player.func_70681_au().nextDouble() < chance) work.pendingToolRepairs++;
            }
        }
    }

    /**
     * Credits building work for solid or builder-namespace blocks. Every qualifying placement is
     * also remembered, so onBreak will not count that block as mining.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onPlace(BlockEvent.EntityPlaceEvent event) {
        Entity entity = event.getEntity();
        if (!manual(entity) || !isBuildingBlock(event.getPlacedBlock())) return;
        ServerPlayerEntity player = (ServerPlayerEntity) entity;
        long now = System.currentTimeMillis();
        WorldPosition placedAt = new WorldPosition(player.field_70170_p, event.getPos());
        // This is recorded before the settlement check, so the mark applies to all manual players.
        PLAYER_PLACED.put(placedAt, now);
        CachedBuild build = compiled(player);
        if (!build.settlement) return;
        // put stores the new time even when credit is refused below. Each placement at the same
        // position restarts its 30-minute (1 800 000 ms) wait.
        Long previousCredit = BUILDING_CREDIT.put(placedAt, now);
        if (previousCredit != null && now - previousCredit < 1_800_000L) return;
        boolean colony = colonyWork(player, build, event.getPos(), now);
        boolean home = atHome(player);
        double power = actionPower(build, 2);
        if (!recordWork(player, build, SettlementTalentRules.WorkKind.BUILDING, isSettlementMod(event.getPlacedBlock()),
                colony, home, false, now)) return;
        WorkState state = WORK.computeIfAbsent(player.func_110124_au(), ignored -> new WorkState());
        state.buildingActions++;
        // The mason repair is enabled either by the rhythm mechanic or by any cluster 2 power.
        boolean mason = build.mechanics.has(Mechanics.MASON_RHYTHM) || power > 0.0D;
        int threshold = SettlementTalentRules.buildingRepairThreshold(colony,
                Integer.bitCount(state.diversityMask) >= 3,
                home && build.mechanics.has(Mechanics.LORD_OF_HOMESTEAD), power, actionPower(build, 8));
        // A repair fires once the building count reaches the threshold and at least 20 seconds
        // have passed since the last one. The count is then reset and the repair timestamp set.
        if (mason && state.buildingActions >= threshold && now - state.lastRepair >= 20_000L) {
            state.buildingActions = 0;
            state.lastRepair = now;
            // Lord of the homestead at home doubles the base repair to 2, and a random roll can
            // add one more, giving at most 3.
            int repair = home && build.mechanics.has(Mechanics.LORD_OF_HOMESTEAD) ? 2 : 1;
            if (player.func_70681_au().nextDouble() < SettlementTalentRules.buildingExtraRepairChance(power)) {
                repair++;
            }
            // The effect is granted only when a damaged hotbar tool was actually repaired.
            if (repairWorkingTool(player, repair)) {
                player.func_195064_c(new EffectInstance(Effects.field_76422_e, 80, 0));
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onCraft(PlayerEvent.ItemCraftedEvent event) {
        if (!manual(event.getPlayer()) || event.getCrafting().func_190926_b()) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
        CachedBuild build = compiled(player);
        if (!build.settlement) return;
        Item item = event.getCrafting().func_77973_b();
        // A crafted item counts when it is from a settlement namespace, has durability, or
        // declares tool types; anything else is ignored.
        boolean relevant = isSettlementMod(item) || event.getCrafting().func_77984_f()
                || !event.getCrafting().getToolTypes().isEmpty();
        if (!relevant) return;
        long now = System.currentTimeMillis();
        boolean colony = colonyWork(player, build, player.func_233580_cy_(), now);
        recordWork(player, build, SettlementTalentRules.WorkKind.BUILDING, isSettlementMod(item), colony, atHome(player), false, now);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onSmelt(PlayerEvent.ItemSmeltedEvent event) {
        if (!manual(event.getPlayer()) || event.getSmelting().func_190926_b()) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
        CachedBuild build = compiled(player);
        if (!build.settlement) return;
        Item item = event.getSmelting().func_77973_b();
        // Smelted food counts as farming; other smelted items count only if they come from a
        // settlement namespace, and then as building.
        if (!item.func_219971_r() && !isSettlementMod(item)) return;
        long now = System.currentTimeMillis();
        boolean colony = colonyWork(player, build, player.func_233580_cy_(), now);
        // The colony check uses the player's own position, because this event carries no block
        // position.
        recordWork(player, build,
                item.func_219971_r() ? SettlementTalentRules.WorkKind.FARMING : SettlementTalentRules.WorkKind.BUILDING,
                isSettlementMod(item), colony, atHome(player), false, now);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onAnimalUse(PlayerInteractEvent.EntityInteract event) {
        if (!manual(event.getPlayer()) || !(event.getTarget() instanceof AnimalEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
        CachedBuild build = compiled(player);
        if (!build.mechanics.has(Mechanics.HUSBANDRY)) return;
        AnimalEntity animal = (AnimalEntity) event.getTarget();
        ItemStack held = player.func_184586_b(event.getHand());
        // The feed is remembered only when the held stack is a valid breeding item for the animal
        // and the animal passes the second check.
        if (held.func_190926_b() || !animal.func_70877_b(held) || !animal.func_204701_dC()) return;
        // A single-item copy is stored so that later changes to the held stack do not affect the
        // refund. A new feed replaces any earlier attempt.
        ItemStack refund = held.func_77946_l();
        refund.func_190920_e(1);
        FEED.put(player.func_110124_au(), new FeedAttempt(
                refund, System.currentTimeMillis() + FEED_ATTEMPT_MILLIS));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onBaby(BabyEntitySpawnEvent event) {
        if (!(event.getCausedByPlayer() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getCausedByPlayer();
        if (!manual(player)) return;
        CachedBuild build = compiled(player);
        if (!build.mechanics.has(Mechanics.HUSBANDRY)) return;
        // The attempt is removed before the expiry and chance checks, so each feed is spent on the
        // first baby whether or not it refunds.
        FeedAttempt attempt = FEED.remove(player.func_110124_au());
        long now = System.currentTimeMillis();
        // Refund requires an unexpired attempt and a roll below 0.2, which is a 20% chance.
        if (attempt == null || attempt.expiresAt < now
                || player.func_70681_au().nextDouble() >= 0.2D) return;
        giveOrDrop(player, attempt.food.func_77946_l());
        recordWork(player, build, SettlementTalentRules.WorkKind.FARMING, isSettlementMod(attempt.food.func_77973_b()),
                colonyWork(player, build, player.func_233580_cy_(), now), atHome(player), false, now);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onEat(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntityLiving() instanceof ServerPlayerEntity)
                || !event.getItem().func_77973_b().func_219971_r()) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getEntityLiving();
        if (!manual(player)) return;
        CachedBuild build = compiled(player);
        if (!build.settlement) return;
        // A one-item copy is taken up front so that a preserved provision returns exactly one
        // meal.
        ItemStack meal = event.getItem().func_77946_l();
        meal.func_190920_e(1);
        boolean modMeal = isFoodMod(event.getItem().func_77973_b());
        long now = System.currentTimeMillis();
        boolean home = atHome(player);
        boolean colony = colonyWork(player, build, player.func_233580_cy_(), now);
        double foodPower = actionPower(build, 4);
        recordWork(player, build, SettlementTalentRules.WorkKind.FARMING, modMeal, colony, home, false, now);
        WorkState work = WORK.computeIfAbsent(player.func_110124_au(), ignored -> new WorkState());
        String mealId = id(meal.func_77973_b()).toString();
        // A meal is varied when it differs from both of the last two meals and at least one meal
        // came before. Example: previous carrot, last bread, now apple gives varied; eating bread
        // again does not.
        boolean varied = !mealId.equals(work.lastFood) && !mealId.equals(work.previousFood)
                && !work.lastFood.isEmpty();
        // The history shifts after the check, so the comparison uses the meals eaten before this
        // one.
        work.previousFood = work.lastFood;
        work.lastFood = mealId;
        boolean provider = TalentCulmination.unlocked(build.clusters, PassiveNode.Sector.SETTLEMENT, 4);
        int hunger = SettlementTalentRules.foodHungerBonus(foodPower, modMeal, varied, provider);
        // Quiet life adds one hunger point for food-namespace meals, with the total capped at 4.
        if (modMeal && build.mechanics.has(Mechanics.QUIET_LIFE)) hunger = Math.min(4, hunger + 1);
        float saturation = SettlementTalentRules.foodSaturationBonus(foodPower, modMeal, varied);
        if (hunger > 0 || saturation > 0.0F) {
            player.func_71024_bL().func_75122_a(hunger, saturation);
        }
        double storagePower = actionPower(build, 5);
        double thriftPower = actionPower(build, 7);
        // The stronger of storage and thrift counts fully and the weaker adds 35%, capped at 1.25.
        // Example: 0.8 and 0.5 give 0.8 + 0.175 = 0.975.
        double supplyPower = Math.min(1.25D, Math.max(storagePower, thriftPower)
                + Math.min(storagePower, thriftPower) * 0.35D);
        boolean backpack = hasBackpack(player, now);
        boolean far = homeDistanceSqr(player) >= 4096.0D;
        // Expedition power adds cluster 6 power to 35% of the road weave and 25% of the hunt
        // weave, capped at 1.25.
        double expedition = Math.min(1.25D, actionPower(build, 6)
                + weave(build, TalentWeave.HOMESTEAD_ROAD) * 0.35D
                + weave(build, TalentWeave.HOMESTEAD_HUNT) * 0.25D);
        double preserve = SettlementTalentRules.provisionPreservationChance(supplyPower, backpack,
                build.mechanics.has(Mechanics.PACIFIST_COVENANT) || build.mechanics.has(Mechanics.DEEP_ROOTS),
                TalentCulmination.unlocked(build.clusters, PassiveNode.Sector.SETTLEMENT, 7),
                expedition, far);
        // Only common-rarity ordinary food can be returned, and at most once every two seconds, so
        // quick repeated meals cannot all be refunded.
        if (isSafeProvision(meal) && now - work.lastProvisionSave >= 2000L
                && preserve > 0.0D && player.func_70681_au().nextDouble() < preserve) {
            work.lastProvisionSave = now;
            giveOrDrop(player, meal);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onPeacefulMagic(PlayerInteractEvent.RightClickItem event) {
        if (!manual(event.getPlayer()) || event.isCanceled()) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
        CachedBuild build = compiled(player);
        double power = weave(build, TalentWeave.HOMESTEAD_ARCANA);
        if (power <= 0.0D || !atHome(player)) return;
        String namespace = namespace(event.getItemStack().func_77973_b());
        if (!"ars_nouveau".equals(namespace) && !"bloodmagic".equals(namespace)) return;
        WorkState work = WORK.computeIfAbsent(player.func_110124_au(), ignored -> new WorkState());
        long now = System.currentTimeMillis();
        // Arcane work is rate-limited to once per 30 seconds. The timestamp is set before
        // recordWork, so a refused record still uses up the window.
        if (now - work.lastArcaneWork < 30_000L) return;
        work.lastArcaneWork = now;
        // Magic-item use at home is always treated as modded and at home.
        recordWork(player, build, SettlementTalentRules.WorkKind.ARCANE, true,
                colonyWork(player, build, player.func_233580_cy_(), now), true, false, now);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onCombat(LivingHurtEvent event) {
        // Both sides of a hit lose their peace: the attacking player, if the source entity is one,
        // and the hurt entity if it is a player. breakPeace ignores builds without settlement
        // nodes.
        Entity source = event.getSource().func_76346_g();
        long now = System.currentTimeMillis();
        if (source instanceof ServerPlayerEntity) {
            ServerPlayerEntity player = (ServerPlayerEntity) source;
            CachedBuild build = compiled(player);
            breakPeace(player, build, now);
        }
        // A player hurting themself is both source and target, so breakPeace runs twice with the
        // same time, which has the same result.
        if (event.getEntityLiving() instanceof ServerPlayerEntity) {
            breakPeace((ServerPlayerEntity) event.getEntityLiving(),
                    compiled((ServerPlayerEntity) event.getEntityLiving()), now);
        }
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Works only at the end of a player tick on the server, and only on every 20th tick of the
        // player's tick counter.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayerEntity)
                || event.player.field_70173_aa % 20 != 0) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.player;
        CachedBuild build = compiled(player);
        boolean survival = manual(player);
        if (survival && build.settlement) {
            WorkState work = WORK.computeIfAbsent(player.func_110124_au(), ignored -> new WorkState());
            double homeDistance = homeDistanceSqr(player);
            // 9216 is 96 squared, so reaching 96 blocks from home marks a distant survey that pays
            // out on the next return home.
            if (homeDistance >= 9216.0D) {
                work.distantSurvey = true;
            }
            long now = System.currentTimeMillis();
            boolean colony = colonyWork(player, build, player.func_233580_cy_(), now);
            boolean home = atHome(player) || colony;
            // Queued repairs from tool preservation drain at no more than three per pass; any
            // remainder waits for later passes.
            if (work.pendingToolRepairs > 0) {
                int repairs = Math.min(3, work.pendingToolRepairs);
                work.pendingToolRepairs -= repairs;
                repairMainHand(player, repairs);
            }
            double hearthPower = actionPower(build, 3);
            // Hearth recovery needs cluster 3 power, no active combat lock, missing health, and at
            // least five seconds since the last heal.
            if (hearthPower > 0.0D && work.combatLockUntil <= now
                    && player.func_110143_aJ() < player.func_110138_aP()
                    && now - work.lastRecovery >= 5_000L) {
                work.lastRecovery = now;
                // Heals a fraction of maximum health, and never less than one point.
                player.func_70691_i((float) Math.max(1.0D, player.func_110138_aP() * SettlementTalentRules.recoveryFraction(
                        hearthPower, weave(build, TalentWeave.HOMESTEAD_WARD), home,
                        build.mechanics.has(Mechanics.LORD_OF_HOMESTEAD))));
                // Recovery at home also repairs one point of equipment when cluster 3's
                // culmination is unlocked or the ward weave is active.
                if (home && (TalentCulmination.unlocked(build.clusters, PassiveNode.Sector.SETTLEMENT, 3)
                        || weave(build, TalentWeave.HOMESTEAD_WARD) > 0.0D)) {
                    repairWorkingEquipment(player, 1);
                }
            }
            // After a distant survey, returning home repairs equipment at most once every ten
            // minutes (600 000 ms) and clears the survey flag.
            if (home && work.distantSurvey && now - work.lastRoadRest >= 600_000L) {
                int repair = SettlementTalentRules.returnHomeRepair(
                        weave(build, TalentWeave.HOMESTEAD_ROAD),
                        actionPower(build, 9), true);
                if (repair > 0) repairWorkingEquipment(player, repair);
                work.distantSurvey = false;
                work.lastRoadRest = now;
            }
        }
        // This runs for any manual player at home with the hearthbound mechanic, even without
        // settlement nodes. It uses WORK.get so it creates no state.
        if (!survival || !atHome(player) || !build.mechanics.has(Mechanics.HEARTHBOUND)) return;
        WorkState work = WORK.get(player.func_110124_au());
        long now = System.currentTimeMillis();
        // Checking for a multiple of 100 inside the 20-tick gate means effects are cleared every
        // fifth pass, and only after four actions in the current streak.
        if (work != null && work.actions >= 4 && work.combatLockUntil <= now && player.field_70173_aa % 100 == 0) {
            player.func_195063_d(Effects.field_76419_f);
            player.func_195063_d(Effects.field_76437_t);
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops every per-player cache so a rejoining player starts with a fresh build and a fresh
        // streak.
        clear(event.getPlayer().func_110124_au());
    }

    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
    }

    /**
     * Counts one accepted work action and pays out streak-based tool repairs. It returns false,
     * changing nothing, when the previous action is too recent, and callers use that to skip their
     * own follow-up rewards.
     */
    private static boolean recordWork(ServerPlayerEntity player, CachedBuild build, SettlementTalentRules.WorkKind kind,
                                      boolean modded, boolean colony, boolean home, boolean areaTool,
                                      long now) {
        WorkState state = WORK.computeIfAbsent(player.func_110124_au(), ignored -> new WorkState());
        // Area tools break many blocks at once, so they need 750 ms between accepted actions
        // instead of 80 ms.
        long minimumInterval = areaTool ? 750L : 80L;
        if (now - state.lastAction < minimumInterval) return false;
        boolean lordAtHome = home && build.mechanics.has(Mechanics.LORD_OF_HOMESTEAD);
        // Support comes from colony work or, with cluster 5 power, a clanmate nearby. It lengthens
        // the window before an idle gap breaks the streak.
        boolean supported = colony || clusterPower(build, 5) > 0.0D && nearbyClanmate(player, now);
        // A new streak starts on the first action ever, or when the gap since the last action
        // exceeds the work window.
        if (state.streakStarted == 0L || now - state.lastAction > SettlementTalentRules.workWindow(
                supported, lordAtHome)) {
            resetStreak(state, now);
        }
        state.lastAction = now;
        // Counts are capped at 10 000 to keep them bounded during very long streaks.
        state.actions = Math.min(10_000, state.actions + 1);
        state.workActions[kind.ordinal()] = Math.min(10_000, state.workActions[kind.ordinal()] + 1);
        // Each work kind sets its own bit, so bitCount of the mask is the number of distinct kinds
        // done in this streak.
        state.diversityMask |= 1 << kind.ordinal();
        boolean diverse = build.mechanics.has(Mechanics.ESTATE_RHYTHM)
                && Integer.bitCount(state.diversityMask) >= 3;
        // Recent combat means a fight within the last three minutes whose 15-second lock has
        // already expired.
        boolean recentCombat = state.lastCombatAt > 0L && now - state.lastCombatAt <= 180_000L
                && state.combatLockUntil <= now;
        // Integer.MAX_VALUE from the rules means no maintenance. Otherwise every threshold-th
        // action repairs, e.g. actions 25, 50 and 75 for a threshold of 25.
        int maintenance = SettlementTalentRules.maintenanceThreshold(actionPower(build, 0));
        // Because actions restart at zero on a streak reset, the count toward maintenance restarts
        // with each new streak.
        if (maintenance != Integer.MAX_VALUE && state.actions % maintenance == 0) {
            repairWorkingTool(player, recentCombat && weave(build, TalentWeave.HOMESTEAD_VANGUARD) > 0.0D
                    ? 2 : 1);
        }
        double settlementCraft = weave(build, TalentWeave.HOMESTEAD_CRAFT);
        // The craft weave adds its own periodic repair, but only for diverse (three kinds with
        // estate rhythm) or modded work.
        if (settlementCraft > 0.0D && (diverse || modded)
                && state.actions % SettlementTalentRules.settlementCraftRepairThreshold(
                settlementCraft, hasBackpack(player, now)) == 0) {
            repairWorkingTool(player, 1);
        }
        return true;
    }

    /**
     * Ends the current work streak and blocks hearth recovery and hearthbound cleansing for 15
     * seconds. It also stamps the time of the fight.
     */
    private static void breakPeace(ServerPlayerEntity player, CachedBuild build, long now) {
        if (!build.settlement) return;
        WorkState state = WORK.computeIfAbsent(player.func_110124_au(), ignored -> new WorkState());
        resetStreak(state, now);
        state.combatLockUntil = now + 15_000L;
        state.lastCombatAt = now;
    }

    /**
     * Clears the streak's counters and starts it now; timestamps and food history are left as they
     * were.
     */
    private static void resetStreak(WorkState state, long now) {
        state.streakStarted = now;
        state.actions = 0;
        state.diversityMask = 0;
        state.buildingActions = 0;
        state.miningActions = 0;
        Arrays.fill(state.workActions, 0);
    }

    /**
     * Returns the cached build unless the tree revision changed. In that case the mechanics,
     * clusters and weaves are recompiled from the allocated node ids and the cache entry is
     * replaced.
     */
    private static CachedBuild compiled(ServerPlayerEntity player) {
        PassiveTreeData tree = PassiveTreeData.get(player.func_184102_h());
        int revision = tree.revision(player.func_110124_au());
        CachedBuild cached = BUILDS.get(player.func_110124_au());
        if (cached != null && cached.revision == revision) return cached;
        List<String> allocated = tree.allocated(player.func_110124_au());
        boolean settlement = false;
        // settlement is true as soon as any allocated node belongs to the settlement sector;
        // unknown ids are skipped.
        for (String id : allocated) {
            PassiveNode node = PassiveTreeCatalog.get(id);
            if (node != null && node.sector == PassiveNode.Sector.SETTLEMENT) {
                settlement = true;
                break;
            }
        }
        TalentClusterProgress clusters = TalentClusterProgress.from(allocated);
        cached = new CachedBuild(revision, CompiledMechanics.from(allocated), clusters,
                compileSettlementWeaves(clusters), settlement);
        BUILDS.put(player.func_110124_au(), cached);
        return cached;
    }

    /**
     * Power of one settlement cluster, with valid indices 0 to 9. A null build or an out-of-range
     * index gives zero.
     */
    private static double clusterPower(CachedBuild build, int cluster) {
        return build == null || cluster < 0 || cluster >= 10
                ? 0.0D
                : SettlementTalentRules.branchPower(build.clusters.effective(
                PassiveNode.Sector.SETTLEMENT, cluster));
    }

    /**
     * Cluster 9 acts as a fallback for every action at 75% strength. Example: cluster 0.4 with
     * cluster 9 at 0.8 gives max(0.4, 0.6) = 0.6.
     */
    private static double actionPower(CachedBuild build, int cluster) {
        return Math.max(clusterPower(build, cluster), clusterPower(build, 9) * 0.75D);
    }

    /**
     * For each weave that involves the settlement sector, finds the strongest cluster with a weave
     * catalyst in each of its two sectors and passes those indices to the weave. Only weaves with
     * positive power are kept.
     */
    private static EnumMap<TalentWeave, Double> compileSettlementWeaves(TalentClusterProgress progress) {
        EnumMap<TalentWeave, Double> result = new EnumMap<>(TalentWeave.class);
        for (TalentWeave weave : TalentWeave.all()) {
            if (!weave.involves(PassiveNode.Sector.SETTLEMENT)) continue;
            // Indexed by sector ordinal; -1 marks a sector in which no catalyst cluster was found.
            int[] triggered = new int[PassiveNode.Sector.values().length];
            Arrays.fill(triggered, -1);
            for (PassiveNode.Sector sector : new PassiveNode.Sector[]{weave.first, weave.second}) {
                double strongest = 0.0D;
                // Settlement clusters are rated with the settlement branch formula and other
                // sectors with the shared cluster rules. Only a strictly stronger power replaces
                // the stored index, so ties keep the lower cluster.
                for (int cluster = 0; cluster < 10; cluster++) {
                    if (!TalentClusterRules.hasWeaveCatalyst(progress, sector, cluster)) continue;
                    double power = sector == PassiveNode.Sector.SETTLEMENT
                            ? SettlementTalentRules.branchPower(progress.effective(sector, cluster))
                            : TalentClusterRules.power(progress, sector, cluster);
                    if (power > strongest) {
                        strongest = power;
                        triggered[sector.ordinal()] = cluster;
                    }
                }
            }
            // The weave computes its power from the chosen cluster per sector; a zero or negative
            // result leaves the weave out of the map.
            double power = weave.power(progress, triggered);
            if (power > 0.0D) result.put(weave, Double.valueOf(power));
        }
        return result;
    }

    /**
     * Power of a settlement weave for this build, or zero when the build or weave is null or the
     * weave was not compiled in.
     */
    private static double weave(CachedBuild build, TalentWeave weave) {
        return build == null || weave == null
                ? 0.0D
                : build.settlementWeaves.getOrDefault(weave, Double.valueOf(0.0D));
    }

    /**
     * Decides whether work at a position happens inside the colony bound to the player's clan. The
     * answer is cached for 15 seconds per player and chunk. It needs the colony-steward mechanic
     * or cluster 8 power, otherwise it is false.
     */
    private static boolean colonyWork(ServerPlayerEntity player, CachedBuild build, BlockPos position, long now) {
        // The colony check runs only for builds with the steward mechanic or cluster 8 power; all
        // others get false without touching the cache.
        if (!build.mechanics.has(Mechanics.COLONY_STEWARD) && clusterPower(build, 8) <= 0.0D) return false;
        ResourceLocation dimension = player.field_70170_p.func_234923_W_().func_240901_a_();
        // The chunk key comes from the block coordinates shifted right by four, so every position
        // in one chunk shares one cache entry.
        long chunk = ChunkPos.func_77272_a(position.func_177958_n() >> 4, position.func_177952_p() >> 4);
        Clan clan = ClanManager.get(player.func_184102_h()).getClanOf(player.func_110124_au());
        MineColoniesInfluenceData.Binding binding = clan == null
                ? null : MineColoniesInfluenceData.get(player.func_184102_h()).binding(clan.getClanId());
        // No clan, no binding, or a binding owner who has left the clan drops the cached answer so
        // it cannot outlive the binding.
        if (clan == null || binding == null || !clan.isMember(binding.owner)) {
            COLONY.remove(player.func_110124_au());
            return false;
        }
        ColonyCheck cached = COLONY.get(player.func_110124_au());
        // A cached answer is reused only if every identifying field still matches and it has not
        // expired; any change forces a fresh lookup.
        if (cached != null && cached.chunk == chunk && cached.dimension.equals(dimension)
                && cached.clanId.equals(clan.getClanId()) && cached.bindingOwner.equals(binding.owner)
                && cached.colonyId == binding.colonyId && cached.expiresAt > now) return cached.inside;
        // The colony must be in the player's current dimension and still resolve as bound before
        // the inside check runs.
        boolean stillOwned = binding.dimension.equals(player.field_70170_p.func_234923_W_())
                && MineColoniesRatingCompat.boundColony(player.func_184102_h(), binding.dimension,
                binding.colonyId, binding.owner) != null;
        boolean inside = stillOwned && MineColoniesRatingCompat.isInsideBoundColony(
                player.func_184102_h(), binding.dimension, position, binding.colonyId);
        // Negative answers are cached too, so repeated work outside the colony costs one lookup
        // per 15 seconds.
        COLONY.put(player.func_110124_au(), new ColonyCheck(chunk, dimension, clan.getClanId(),
                binding.owner, binding.colonyId, now + 15_000L, inside));
        return inside;
    }

    /**
     * Searches a box grown by 16 blocks around the player for another player from the same clan.
     * Candidates must pass the filter's two state checks and must not be the player.
     */
    private static boolean nearbyClanmate(ServerPlayerEntity player, long now) {
        NearbyCheck cached = NEARBY_CLAN.get(player.func_110124_au());
        if (cached != null && cached.expiresAt > now) return cached.present;
        Clan clan = ClanManager.get(player.func_184102_h()).getClanOf(player.func_110124_au());
        boolean present = false;
        if (clan != null) {
            // The filter excludes the player itself, so a player alone never counts as supported.
            for (ServerPlayerEntity other : player.field_70170_p.func_175647_a(ServerPlayerEntity.class,
                    player.func_174813_aQ().func_186662_g(16.0D), candidate -> candidate != player && candidate.func_70089_S()
                            && !candidate.func_175149_v())) {
                if (clan.isMember(other.func_110124_au())) {
                    present = true;
                    break;
                }
            }
        }
        // The result is cached for ten seconds, including false for players without a clan.
        NEARBY_CLAN.put(player.func_110124_au(), new NearbyCheck(now + 10_000L, present));
        return present;
    }

    /**
     * Result cached for ten seconds, because eating and work checks may call this often.
     */
    private static boolean hasBackpack(ServerPlayerEntity player, long now) {
        BackpackCheck cached = BACKPACK.get(player.func_110124_au());
        if (cached != null && cached.expiresAt > now) return cached.present;
        boolean present = ModInventoryCompat.hasBackpack(player);
        BACKPACK.put(player.func_110124_au(), new BackpackCheck(now + 10_000L, present));
        return present;
    }

    /**
     * At home means within 32 blocks (1024 squared) of the nearest home point, which includes
     * standing in a chunk claimed by the player's own clan.
     */
    private static boolean atHome(ServerPlayerEntity player) {
        return homeDistanceSqr(player) <= 32.0D * 32.0D;
    }

    /**
     * Squared distance to the nearest home point: the respawn point in the current dimension or
     * the clan home in the same dimension. Standing in a chunk claimed by the player's own clan
     * returns zero. With none of these it stays positive infinity.
     */
    private static double homeDistanceSqr(ServerPlayerEntity player) {
        double nearest = Double.POSITIVE_INFINITY;
        // The respawn point counts only when its dimension equals the player's current one, and
        // the block centre is used by adding 0.5.
        if (player.func_241141_L_().equals(player.field_70170_p.func_234923_W_())) {
            BlockPos respawn = player.func_241140_K_();
            if (respawn != null) {
                nearest = player.func_70092_e(respawn.func_177958_n() + 0.5D, respawn.func_177956_o() + 0.5D,
                        respawn.func_177952_p() + 0.5D);
            }
        }
        ClanManager manager = ClanManager.get(player.func_184102_h());
        Clan clan = manager.getClanOf(player.func_110124_au());
        if (clan == null) return nearest;
        // The claim check uses the player's own chunk, so any land the clan owns counts as home
        // regardless of distance.
        Clan owner = manager.getClaimOwner(new ChunkPos(player.func_233580_cy_()));
        if (owner != null && owner.getClanId().equals(clan.getClanId())) return 0.0D;
        Clan.Home home = clan.getHome();
        // The clan home's dimension is stored as a string and compared with the current
        // dimension's id string.
        if (home == null
                || !player.field_70170_p.func_234923_W_().func_240901_a_().toString().equals(home.dimension)) {
            return nearest;
        }
        return Math.min(nearest, player.func_70092_e(home.x, home.y, home.z));
    }

    /**
     * Mature for crop blocks means their own maturity check, and for the block compared below, an
     * age of at least 3. Blocks from the two food namespaces count at the maximum of their first
     * integer property named age; all else is never mature.
     */
    private static boolean isMatureCrop(BlockState state) {
        if (state.func_177230_c() instanceof CropsBlock) {
            return ((CropsBlock) state.func_177230_c()).func_185525_y(state);
        }
        if (state.func_177230_c() == Blocks.field_150388_bm) {
            return state.func_177229_b(NetherWartBlock.field_176486_a) >= 3;
        }
        String namespace = namespace(state.func_177230_c());
        if (!"farmersdelight".equals(namespace) && !"pamhc2foodcore".equals(namespace)) return false;
        // Only the first integer property named age decides. Its maximum is the largest allowed
        // value, so age 7 of 0 to 7 is mature.
        for (Property<?> property : state.func_235904_r_()) {
            if (property instanceof IntegerProperty && "age".equals(property.func_177701_a())) {
                IntegerProperty age = (IntegerProperty) property;
                Integer maximum = Collections.max(age.func_177700_c());
                return state.func_177229_b(age) >= maximum;
            }
        }
        return false;
    }

    /**
     * Mineable work means the ore tag, the block tag, or one of the listed blocks.
     */
    private static boolean isMineableWork(BlockState state) {
        Block block = state.func_177230_c();
        return state.func_235714_a_(Tags.Blocks.ORES) || state.func_235714_a_(BlockTags.field_200031_h)
                || block == Blocks.field_150348_b || block == Blocks.field_196650_c
                || block == Blocks.field_196654_e || block == Blocks.field_196656_g
                || block == Blocks.field_150424_aL || block == Blocks.field_150377_bs
                || block == Blocks.field_235406_np_ || block == Blocks.field_235337_cO_;
    }

    /**
     * Rejects a state that fails the first two checks or is a mature crop. Blocks from the builder
     * namespaces always count, and any other block depends on its material check.
     */
    private static boolean isBuildingBlock(BlockState state) {
        if (state.func_196958_f() || !state.func_204520_s().func_206888_e()
                || isMatureCrop(state)) return false;
        String namespace = namespace(state.func_177230_c());
        // Builder namespaces count even when their blocks fail the material check below.
        if ("chisel".equals(namespace) || "dawnoftimebuilder".equals(namespace)
                || "structurize".equals(namespace) || "minecolonies".equals(namespace)
                || "fantasyfurniture".equals(namespace)) return true;
        return state.func_185904_a().func_76220_a();
    }

    /**
     * Irrigated when any of the five neighbouring positions checked holds fluid with the water
     * tag.
     */
    private static boolean nearWater(World world, BlockPos position) {
        return world.func_204610_c(position.func_177977_b()).func_206884_a(FluidTags.field_206959_a)
                || world.func_204610_c(position.func_177978_c()).func_206884_a(FluidTags.field_206959_a)
                || world.func_204610_c(position.func_177968_d()).func_206884_a(FluidTags.field_206959_a)
                || world.func_204610_c(position.func_177974_f()).func_206884_a(FluidTags.field_206959_a)
                || world.func_204610_c(position.func_177976_e()).func_206884_a(FluidTags.field_206959_a);
    }

    /**
     * Gives one extra crop item. Known blocks use a fixed item; others compute their real drops
     * for this player and tool and take the first drop that is not a seed or kernel.
     */
    private static void giveExtraCrop(ServerPlayerEntity player, BlockState state, BlockPos position) {
        ItemStack result = vanillaCrop(state.func_177230_c());
        // Computing drops needs a server world; when the world is not one, unknown crops give
        // nothing.
        if (result.func_190926_b() && player.field_70170_p instanceof ServerWorld) {
            List<ItemStack> drops = Block.func_220077_a(state, (ServerWorld) player.field_70170_p,
                    position, player.field_70170_p.func_175625_s(position), player, player.func_184614_ca());
            for (ItemStack drop : drops) {
                if (drop.func_190926_b()) continue;
                String path = id(drop.func_77973_b()).func_110623_a();
                // Seed-like drops are skipped by their registry path, so the bonus favours the
                // produce over replanting material.
                if (path.contains("seed") || path.contains("kernel")) continue;
                if (drop.func_77973_b().func_219971_r() || !path.isEmpty()) {
                    result = drop.func_77946_l();
                    result.func_190920_e(1);
                    break;
                }
            }
        }
        if (!result.func_190926_b()) giveOrDrop(player, result);
    }

    /**
     * Fixed crop-to-item table; any other block yields the empty stack so the caller falls back to
     * the loot drops.
     */
    private static ItemStack vanillaCrop(Block block) {
        if (block == Blocks.field_150464_aj) return new ItemStack(Items.field_151015_O);
        if (block == Blocks.field_150459_bM) return new ItemStack(Items.field_151172_bF);
        if (block == Blocks.field_150469_bN) return new ItemStack(Items.field_151174_bG);
        if (block == Blocks.field_185773_cZ) return new ItemStack(Items.field_185164_cV);
        if (block == Blocks.field_150388_bm) return new ItemStack(Items.field_151075_bm);
        return ItemStack.field_190927_a;
    }

    /**
     * Repairs the most worn tool in the first nine inventory slots by at least one point. A stack
     * must have durability, some damage and tool types. It returns false when no stack qualifies.
     */
    private static boolean repairWorkingTool(ServerPlayerEntity player, int amount) {
        ItemStack best = ItemStack.field_190927_a;
        double damaged = 0.0D;
        // Only the first nine slots are searched, so tools elsewhere in the inventory are never
        // chosen.
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = player.field_71071_by.func_70301_a(slot);
            if (stack.func_190926_b() || !stack.func_77984_f() || stack.func_77952_i() <= 0
                    || stack.getToolTypes().isEmpty()) continue;
            // Wear is compared as a fraction, and a strict > keeps the earlier slot on ties.
            // Example: 30 of 100 (0.3) beats 50 of 250 (0.2).
            double ratio = stack.func_77952_i() / (double) Math.max(1, stack.func_77958_k());
            if (ratio > damaged) {
                damaged = ratio;
                best = stack;
            }
        }
        if (best.func_190926_b()) return false;
        // Damage never drops below zero, and an amount of zero or less still repairs one point.
        best.func_196085_b(Math.max(0, best.func_77952_i() - Math.max(1, amount)));
        player.field_71071_by.func_70296_d();
        return true;
    }

    /**
     * Uses the same selection over the main inventory and worn armour, and also accepts armour
     * items.
     */
    private static boolean repairWorkingEquipment(ServerPlayerEntity player, int amount) {
        ItemStack best = ItemStack.field_190927_a;
        double damaged = 0.0D;
        // The main inventory is scanned before worn armour, so on an equal wear fraction the
        // inventory item wins.
        for (List<ItemStack> inventory : Arrays.asList(player.field_71071_by.field_70462_a,
                player.field_71071_by.field_70460_b)) {
            for (ItemStack stack : inventory) {
                if (stack.func_190926_b() || !stack.func_77984_f() || stack.func_77952_i() <= 0) continue;
                boolean workTool = !stack.getToolTypes().isEmpty();
                boolean armor = stack.func_77973_b() instanceof ArmorItem;
                if (!workTool && !armor) continue;
                double ratio = stack.func_77952_i() / (double) Math.max(1, stack.func_77958_k());
                if (ratio > damaged) {
                    damaged = ratio;
                    best = stack;
                }
            }
        }
        if (best.func_190926_b()) return false;
        best.func_196085_b(Math.max(0, best.func_77952_i() - Math.max(1, amount)));
        player.field_71071_by.func_70296_d();
        return true;
    }

    /**
     * Repairs whatever is in the main hand, whatever its kind, by at least one point, as long as
     * it has durability and some damage.
     */
    private static void repairMainHand(ServerPlayerEntity player, int amount) {
        ItemStack stack = player.func_184614_ca();
        if (stack.func_190926_b() || !stack.func_77984_f() || stack.func_77952_i() <= 0) return;
        stack.func_196085_b(Math.max(0, stack.func_77952_i() - Math.max(1, amount)));
        player.field_71071_by.func_70296_d();
    }

    /**
     * A provision is food of common rarity outside the two magic namespaces whose path avoids the
     * listed keywords. Anything else is never refunded.
     */
    private static boolean isSafeProvision(ItemStack stack) {
        if (stack == null || stack.func_190926_b()
                || !stack.func_77973_b().func_219971_r()
                || stack.func_77953_t() != Rarity.COMMON) return false;
        ResourceLocation itemId = id(stack.func_77973_b());
        String namespace = itemId.func_110624_b();
        String path = itemId.func_110623_a();
        // Items from these two namespaces are excluded even when they are common food.
        if ("bloodmagic".equals(namespace) || "ars_nouveau".equals(namespace)) return false;
        return !path.contains("golden") && !path.contains("enchanted")
                && !path.contains("ambrosia");
    }

    /**
     * Tries to add the stack to the inventory and drops it at the player if that fails, then marks
     * the inventory changed.
     */
    private static void giveOrDrop(ServerPlayerEntity player, ItemStack stack) {
        if (!player.field_71071_by.func_70441_a(stack)) player.func_71019_a(stack, false);
        player.field_71071_by.func_70296_d();
    }

    /**
     * Manual means a real server player: not a fake player and passing the two player-mode checks.
     */
    private static boolean manual(Entity entity) {
        return entity instanceof ServerPlayerEntity && !(entity instanceof FakePlayer)
                && !((ServerPlayerEntity) entity).func_184812_l_() && !entity.func_175149_v();
    }

    private static boolean isSettlementMod(net.minecraft.block.BlockState state) {
        return isSettlementNamespace(namespace(state.func_177230_c()));
    }

    private static boolean isSettlementMod(Item item) {
        return isSettlementNamespace(namespace(item));
    }

    private static boolean isFoodMod(net.minecraft.block.BlockState state) {
        return isFoodNamespace(namespace(state.func_177230_c()));
    }

    private static boolean isFoodMod(Item item) {
        return isFoodNamespace(namespace(item));
    }

    /**
     * Food namespaces are one exact id plus every namespace with the shared prefix. The null check
     * guards direct callers, although id never yields a null namespace.
     */
    private static boolean isFoodNamespace(String value) {
        return "farmersdelight".equals(value) || value != null && value.startsWith("pamhc2");
    }

    private static boolean isSettlementNamespace(String value) {
        return isFoodNamespace(value) || "minecolonies".equals(value) || "structurize".equals(value)
                || "easy_hammers".equals(value) || "chisel".equals(value)
                || "dawnoftimebuilder".equals(value) || "fantasyfurniture".equals(value)
                || "sophisticatedbackpacks".equals(value);
    }

    private static String namespace(Block block) {
        return id(block).func_110624_b();
    }

    private static String namespace(Item item) {
        return id(item).func_110624_b();
    }

    /**
     * Unregistered blocks and items fall back to a fixed location, so namespace checks always get
     * a non-null string.
     */
    private static ResourceLocation id(Block block) {
        ResourceLocation value = ForgeRegistries.BLOCKS.getKey(block);
        return value == null ? new ResourceLocation("minecraft", "air") : value;
    }

    private static ResourceLocation id(Item item) {
        ResourceLocation value = ForgeRegistries.ITEMS.getKey(item);
        return value == null ? new ResourceLocation("minecraft", "air") : value;
    }

    /**
     * Removes only the per-player maps; the shared position sets keep their entries until evicted.
     */
    private static void clear(UUID player) {
        BUILDS.remove(player);
        WORK.remove(player);
        FEED.remove(player);
        COLONY.remove(player);
        NEARBY_CLAN.remove(player);
        BACKPACK.remove(player);
    }
}
