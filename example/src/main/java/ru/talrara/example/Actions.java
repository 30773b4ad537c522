/*
 * Takes an action line that starts with a dot, splits it into words and switches on the first
 * word. It performs the action on the server the way a player's input would, and returns a text
 * report. The use, break and wait actions call the server's tick themselves in a loop, until a
 * condition or a limit, so the world moves on while they run. Placing, fishing, spawning and
 * entity use post Forge's events first and stop when an event cancels or denies. The private
 * helpers parse positions and registry ids and format stacks and entities for the reports; trade
 * goes to StandScreen.
 */
package ru.talrara.example;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.MobEntity;
import net.minecraft.entity.SpawnReason;
import net.minecraft.entity.item.ItemEntity;
import net.minecraft.entity.passive.AnimalEntity;
import net.minecraft.entity.passive.TameableEntity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.entity.projectile.AbstractArrowEntity;
import net.minecraft.inventory.CraftingInventory;
import net.minecraft.inventory.container.ClickType;
import net.minecraft.inventory.container.Container;
import net.minecraft.inventory.container.FurnaceContainer;
import net.minecraft.inventory.container.RepairContainer;
import net.minecraft.inventory.container.Slot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.ICraftingRecipe;
import net.minecraft.item.crafting.IRecipeType;
import net.minecraft.potion.EffectInstance;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Direction;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.util.Hand;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.Explosion;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingSpawnEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * What a player does with mouse and keys, for the lines that start with a dot: the example does it
 * as the game would, through the game's own calls and Forge's events.
 */
final class Actions {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private Actions() {}

    /**
     * Returned for any action word that is not known; the usage text for trade comes from
     * StandScreen.HELP.
     */
    static final String HELP = ".give <item> [n] | .slot <0-8> | .use [ticks] | .aim <x y z> | .aim <id> | .food <level> | .useon <x y z> | .break <x y z> | .place <x y z> <block> | "
            + ".setblock <x y z> <block> | .explode <x y z> [power] | .spawn <entity> [x y z] | .attack <id> | .useentity <id> | .hurt <amount> <id> | .tp <x y z> [dimension] | .respawn | .fish <item>... | "
            + ".wait <seconds> | .look [x y z] | .swap | .drop [all] | .sneak | .click <slot> [left|right|shift] | .menu | .craft <item|-> <item|->... | " + StandScreen.HELP;

    /** Runs one action line as the player and returns what to print. */
    static String run(ServerPlayerEntity player, String line) {
        // The first character (the dot) is dropped and the rest is split on runs of whitespace, so
        // a[0] is the action and a[1] onward are its arguments. Arguments are not checked here: a
        // missing one or a non-number throws to the caller.
        String[] a = line.substring(1).trim().split("\\s+");
        ServerWorld world = player.func_71121_q();
        // Action words match whatever their case; Locale.ROOT keeps the lowercasing the same under
        // every system locale.
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "give": {
                Item item = item(a[1]);
                if (item == null) return "unknown item " + a[1];
                // The count defaults to 1 when no second argument is given.
                ItemStack stack = new ItemStack(item, a.length > 2 ? Integer.parseInt(a[2]) : 1);
                player.field_71071_by.func_70441_a(stack);
                return "given " + a[1];
            }
            case "slot":
                // Selects the hotbar slot, 0 to 8 as HELP lists; the reply shows the main-hand
                // stack that is now held.
                player.field_71071_by.field_70461_c = Integer.parseInt(a[1]);
                return "holding " + stack(player.func_184614_ca());
            case "use": {
                // The right click is made once; if it starts no lasting use, its result is
                // returned right away.
                String used = "use: " + player.field_71134_c.func_187250_a(player, world, player.func_184614_ca(), Hand.MAIN_HAND);
                if (player.func_184607_cu().func_190926_b()) return used;
                // The button is held as the server ticks: for the ticks given, else while the use (eating) runs its
                // time, two seconds at most for one that lasts until let go (a bow's draw); then it is let go.
                int hold = a.length > 1 ? Integer.parseInt(a[1]) : 40, held = 0;
                // Each pass runs a whole server tick, which moves the use forward; the loop stops
                // when the use ends by itself or the hold runs out, and held counts the ticks
                // spent.
                for (; held < hold && !player.func_184607_cu().func_190926_b(); held++) player.func_184102_h().tick();
                // Still in use when the hold ran out: the use is released early, as with a bow
                // draw.
                if (!player.func_184607_cu().func_190926_b()) {
                    player.stopUsing();
                    return used + ", let go after " + held + " ticks: holding " + stack(player.func_184614_ca());
                }
                // Reached only when the use ended by itself, so the food level shown is the one
                // after eating.
                return used + ", used to the end: holding " + stack(player.func_184614_ca()) + ", food " + player.func_71024_bL().func_75116_a();
            }
            case "aim": {
                // The player turns its eyes to the middle of a block or of an entity, as the mouse turns it.
                Entity seen = a.length > 3 ? null : world.func_73045_a(Integer.parseInt(a[1]));
                if (a.length <= 3 && seen == null) return "no entity " + a[1];
                // An entity is aimed at the centre of its bounding box and a block at its centre,
                // so aim 10 64 -3 looks at 10.5 64.5 -2.5.
                Vector3d at = seen != null ? seen.func_174813_aQ().func_189972_c() : new Vector3d(Integer.parseInt(a[1]) + 0.5, Integer.parseInt(a[2]) + 0.5, Integer.parseInt(a[3]) + 0.5);
                turnTo(player, at);
                return "aiming at " + at + ": yaw " + player.field_70177_z + ", pitch " + player.field_70125_A;
            }
            case "food":
                // Hunger as running and fighting bring it in the game (the stand-in counts no exhaustion).
                player.func_71024_bL().setFoodLevel(Integer.parseInt(a[1]));
                return "food " + player.func_71024_bL().func_75116_a();
            case "useon": {
                BlockPos pos = pos(a, 1);
                // The player right-clicks the block it looks at: it turns to the block first.
                Vector3d middle = new Vector3d(pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5);
                turnTo(player, middle);
                // The hit is given as made on the block's top face at its centre, whatever side
                // the player is on.
                BlockRayTraceResult hit = new BlockRayTraceResult(middle, Direction.UP, pos, false);
                // The menu open before the click is kept, so a menu the click opened can be told
                // apart from it by identity.
                Container before = player.field_71070_bA;
                String used = "use on block: " + player.field_71134_c.func_219441_a(player, world, player.func_184614_ca(), Hand.MAIN_HAND, hit);
                // A menu that opened shows what its own slots hold, as the client is sent with it.
                for (Slot slot : player.field_71070_bA == before ? List.<Slot>of() : player.field_71070_bA.field_75151_b) {
                    // Slots backed by the player's own inventory are left out, so only the block's
                    // own slots are listed, and only those holding something.
                    if (slot.func_75216_d() && slot.field_75224_c != player.field_71071_by) used += "\n  slot " + slot.field_75222_d + ": " + stack(slot.func_75211_c());
                }
                return used;
            }
            case "break": {
                // The left button held on the block until it breaks, the server ticking meanwhile (let go after five minutes).
                BlockPos pos = pos(a, 1);
                // An air block has nothing to dig.
                if (world.func_175623_d(pos)) return "nothing to break";
                if (!player.field_71134_c.startDigging(pos, Direction.UP)) return "the left click was refused";
                int ticks = 0;
                // 6000 ticks at 20 a second make the five minutes; each tick runs the server so
                // digging progresses, and ticks counts them.
                for (; player.field_71134_c.isDigging() && ticks < 6000; ticks++) player.func_184102_h().tick();
                if (player.field_71134_c.isDigging()) {
                    player.field_71134_c.stopDigging();
                    return "not broken after 5 min: let go";
                }
                // A block gone after the first click is reported as broken at once; otherwise the
                // time is given, e.g. 30 ticks shows as 1.5 s. Digging can also end with the block
                // still there, which is reported as not broken.
                return (world.func_175623_d(pos) ? "broken" : "not broken") + (ticks == 0 ? " at once" : " after " + ticks + " ticks (" + ticks / 20.0 + " s)");
            }
            case "place": {
                BlockPos pos = pos(a, 1);
                // The block id is the fifth word, after x y z; its default state is used.
                BlockState state = block(a[4]).func_176223_P();
                // Forge's place event gets the block below as the block placed against, as if its
                // top face had been clicked.
                BlockEvent.EntityPlaceEvent event = new BlockEvent.EntityPlaceEvent(world, pos, state, world.func_180495_p(pos.func_177977_b()), player);
                // A cancelled event leaves the world unchanged.
                if (MinecraftForge.EVENT_BUS.post(event)) return "not placed";
                world.func_175656_a(pos, state);
                return "placed";
            }
            case "setblock":
                // Unlike place, no event is posted: the block is set directly.
                world.func_175656_a(pos(a, 1), block(a[4]).func_176223_P());
                return "set";
            case "explode": {
                // Lit TNT going off in the block (power 4 unless given), set off by no one; the living
                // entities within its reach are shown after it.
                double x = Integer.parseInt(a[1]) + 0.5, y = Integer.parseInt(a[2]) + 0.5, z = Integer.parseInt(a[3]) + 0.5;
                float power = a.length > 4 ? Float.parseFloat(a[4]) : 4.0F;
                // Living entities are gathered before the blast, in a box reaching twice the power
                // on each side of the point (8 blocks at power 4), so any the blast kills are
                // still listed, shown as dead.
                List<LivingEntity> near = world.func_175647_a(LivingEntity.class, new AxisAlignedBB(x, y, z, x, y, z).func_186662_g(power * 2), null);
                // With no entity given as its cause, the blast is set off by no one.
                Explosion blast = world.createExplosion(null, x, y, z, power);
                // A null result is reported as a stopped explosion.
                if (blast == null) return "the explosion was stopped";
                // The count is the size of the explosion's list of affected blocks.
                StringBuilder out = new StringBuilder("exploded: " + blast.func_180343_e().size() + " block(s) blown away");
                near.forEach(entity -> out.append("\n  ").append(describe(entity)));
                return out.toString();
            }
            case "spawn": {
                EntityType<?> type = ForgeRegistries.ENTITIES.getValue(new ResourceLocation(a[1]));
                Entity entity = type == null ? null : type.func_200721_a(world);
                // Either a null type or a type that creates no entity is reported as cannot spawn.
                if (entity == null) return "cannot spawn " + a[1];
                // Without all three of x y z, the entity appears at the player's position.
                Vector3d at = a.length > 4 ? new Vector3d(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4])) : player.func_213303_ch();
                entity.func_70107_b(at.field_72450_a, at.field_72448_b, at.field_72449_c);
                if (entity instanceof MobEntity) {
                    // Mobs go through Forge's spawn check as a natural spawn, so rules that deny
                    // natural spawns apply here too. Only DENY stops the spawn; DEFAULT and ALLOW
                    // go on.
                    LivingSpawnEvent.CheckSpawn check = new LivingSpawnEvent.CheckSpawn((MobEntity) entity, world, at.field_72450_a, at.field_72448_b, at.field_72449_c, SpawnReason.NATURAL);
                    MinecraftForge.EVENT_BUS.post(check);
                    if (check.getResult() == Event.Result.DENY) return "spawn denied";
                }
                // Adding the entity to the world can still fail; the reply then says cancelled.
                return world.func_217376_c(entity) ? "spawned " + describe(entity) + " uuid " + entity.func_110124_au() : "spawn cancelled";
            }
            case "attack": {
                Entity target = world.func_73045_a(Integer.parseInt(a[1]));
                if (target == null) return "no entity " + a[1];
                // The player attacks the target with whatever it holds; the reply describes the
                // target afterwards.
                player.func_71059_n(target);
                return describe(target);
            }
            case "useentity": {
                Entity target = world.func_73045_a(Integer.parseInt(a[1]));
                if (target == null) return "no entity " + a[1];
                return "use on entity: " + useEntity(player, target);
            }
            case "hurt": {
                Entity attacker = world.func_73045_a(Integer.parseInt(a[2]));
                if (attacker == null) return "no entity " + a[2];
                // Damage of the first argument's amount, from the entity whose id is the second,
                // under the damage type named mob.
                player.func_70097_a(new EntityDamageSource("mob", attacker), Float.parseFloat(a[1]));
                return "health " + player.func_110143_aJ();
            }
            case "tp":
                if (a.length > 4) {
                    // The dimension is looked up by a registry key built from the id, such as
                    // minecraft:the_nether; an unknown id gives no world.
                    ServerWorld to = player.func_184102_h().func_71218_a(RegistryKey.func_240903_a_(Registry.field_239699_ae_, new ResourceLocation(a[4])));
                    if (to == null) return "no dimension " + a[4];
                    // Moving to another dimension keeps the player's yaw and pitch.
                    player.func_200619_a(to, Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), player.field_70177_z, player.field_70125_A);
                } else {
                    // Without a dimension, the player moves within its current world.
                    player.func_70634_a(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                }
                // The world is read again from the player, since a move into another dimension
                // changes it.
                return "at " + player.func_213303_ch() + " in " + player.func_71121_q().func_234923_W_().func_240901_a_();
            case "respawn": {
                if (player.func_70089_S()) return "alive";
                // The player list makes a new player entity for the dead one; the false flag says
                // it is not coming back from the End. The reply reads health from that returned
                // entity, not the old one.
                ServerPlayerEntity back = player.func_184102_h().func_184103_al().func_232644_a_(player, false);
                return "respawned: health " + back.func_110143_aJ() + "/" + back.func_110138_aP();
            }
            case "fish": {
                // The rod reeled in with a catch of the named items: Forge's fished event (cancel: the catch is lost), then the catch.
                List<ItemStack> caught = new ArrayList<>();
                for (int i = 1; i < a.length; i++) {
                    Item item = item(a[i]);
                    if (item == null) return "unknown item " + a[i];
                    // One item per word, so repeating an id catches that item more than once.
                    caught.add(new ItemStack(item));
                }
                // A cancelled event drops the whole catch before anything reaches the inventory.
                if (MinecraftForge.EVENT_BUS.post(new ItemFishedEvent(caught, 1, player))) return "the catch got away";
                caught.forEach(player.field_71071_by::func_70441_a);
                return "caught " + (a.length - 1) + " item(s)";
            }
            case "wait":
                // Twenty ticks a second of real time, as the server runs: the mods time warmups and
                // cooldowns by the clock.
                for (int i = 0; i < Integer.parseInt(a[1]) * 20; i++) {
                    player.func_184102_h().tick();
                    try {
                        // 50 ms per tick keeps game time in step with the clock, at 20 ticks a
                        // second.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // The interrupt flag is set again before leaving the loop; the reply still
                        // names the full time asked for.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                return "waited " + a[1] + " s";
            case "look": {
                if (a.length > 3) {
                    BlockState state = world.func_180495_p(pos(a, 1));
                    // A fluid in the block, such as the water in a waterlogged block, is added in
                    // brackets.
                    String fluid = state.func_204520_s().func_206888_e() ? "" : " (" + state.func_204520_s().func_206886_c().getRegistryName() + ")";
                    return state.func_177230_c().getRegistryName() + " at " + String.join(" ", a[1], a[2], a[3]) + fluid;
                }
                StringBuilder out = new StringBuilder("you: " + player.func_213303_ch() + " health " + player.func_110143_aJ()
                        + " in " + world.func_234923_W_().func_240901_a_() + ", experience level " + player.field_71068_ca
                        + " (" + player.field_71067_cb + " points)");
                // Every other entity within 32 blocks of the player's bounding box, on each side,
                // is listed.
                for (Entity entity : world.func_175647_a(Entity.class, player.func_174813_aQ().func_186662_g(32), e -> e != player)) {
                    out.append("\n  ").append(describe(entity));
                }
                return out.toString();
            }
            case "swap": {
                // The swap-hands key: the held item and the offhand item change places.
                ItemStack held = player.func_184614_ca();
                // The offhand stack goes into the selected hotbar slot and the held stack into
                // offhand slot 0; held is read first so the overwrite does not lose it.
                player.field_71071_by.field_70462_a.set(player.field_71071_by.field_70461_c, player.func_184592_cb());
                player.field_71071_by.field_184439_c.set(0, held);
                return "offhand " + stack(player.func_184592_cb());
            }
            case "drop":
                // The drop key (all: with the key for the whole stack), as the game throws the held item.
                if (player.drop(a.length > 1 && a[1].equals("all"))) return "thrown; holding " + stack(player.func_184614_ca());
                return "not thrown; holding " + stack(player.func_184614_ca());
            case "sneak":
                // Each sneak flips the crouching state.
                player.setCrouching(!player.func_225608_bj_());
                return player.func_225608_bj_() ? "sneaking" : "standing";
            case "click": {
                // A click on a slot of the open menu, handed to the menu as the game hands it a window click.
                int slot = Integer.parseInt(a[1]);
                String how = a.length > 2 ? a[2] : "left";
                Container menu = player.field_71070_bA;
                // right is mouse button 1 with a pickup click; shift is a quick move with button
                // 0; anything else is a left pickup.
                menu.func_184996_a(slot, how.equals("right") ? 1 : 0, how.equals("shift") ? ClickType.QUICK_MOVE : ClickType.PICKUP, player);
                // The cursor is the stack carried on the mouse, which the player inventory holds.
                return "clicked slot " + slot + ", now " + stack(menu.func_75139_a(slot).func_75211_c()) + "; cursor " + stack(player.field_71071_by.func_70445_o());
            }
            case "menu":
                return menu(player.field_71070_bA);
            case "craft":
                return craft(player, a);
            case "trade":
                // Trade actions are handed to StandScreen with the same split words.
                return StandScreen.run(player, a);
            default:
                return HELP;
        }
    }

    /**
     * The named items, one of each taken from the inventory, laid in the crafting grid row by row (2x2
     * for up to four, else 3x3; a "-" leaves a cell empty); the recipe that matches makes the result, taken as the game takes it: the
     * crafted event, the result and what the recipe leaves in the grid into the inventory.
     */
    private static String craft(ServerPlayerEntity player, String[] a) {
        // The number of words after craft decides the grid: up to four, dashes included, give 2x2;
        // more give 3x3. Cells fill in the order given, so seven words fill the first seven cells
        // of 3x3.
        int size = a.length - 1 <= 4 ? 2 : 3;
        // The grid is tied to the player's currently open container.
        CraftingInventory grid = new CraftingInventory(player.field_71070_bA, size, size);
        for (int i = 1; i < a.length; i++) {
            if (a[i].equals("-")) continue;
            Item item = item(a[i]);
            if (item == null) {
                giveBack(player, grid);
                return "unknown item " + a[i];
            }
            int slot = -1;
            // The first inventory slot that holds the item is used; slot stays -1 when none does.
            for (int j = 0; j < player.field_71071_by.field_70462_a.size() && slot < 0; j++) {
                if (player.field_71071_by.field_70462_a.get(j).func_77973_b() == item) slot = j;
            }
            if (slot < 0) {
                giveBack(player, grid);
                return "no " + a[i] + " in the inventory";
            }
            ItemStack source = player.field_71071_by.field_70462_a.get(slot);
            // One item is copied out and the source shrinks by one, so the grid's items are really
            // taken from the inventory; giveBack returns them on every failure.
            ItemStack one = source.func_77946_l();
            one.func_190920_e(1);
            source.func_190918_g(1);
            grid.func_70299_a(i - 1, one);
        }
        ServerWorld world = player.func_71121_q();
        // The server's recipe manager looks for a crafting recipe that matches the grid.
        Optional<ICraftingRecipe> recipe = player.func_184102_h().func_199529_aN().func_215371_a(IRecipeType.field_222149_a, grid, world);
        if (!recipe.isPresent()) {
            giveBack(player, grid);
            return "no recipe matches";
        }
        ItemStack result = recipe.get().func_77572_b(grid);
        NonNullList<ItemStack> remaining = recipe.get().func_179532_b(grid);
        // The crafted event gets the same result and grid; a copy of the result goes into the
        // inventory.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, result, grid));
        String text = "crafted " + stack(result) + " by " + recipe.get().func_199560_c();
        player.field_71071_by.func_70441_a(result.func_77946_l());
        // The grid's own items are used up; only what the recipe leaves behind, such as an empty
        // bucket, comes back.
        for (ItemStack left : remaining) {
            if (left.func_190926_b()) continue;
            text += "; left in the grid and taken back: " + stack(left);
            player.field_71071_by.func_70441_a(left);
        }
        return text;
    }

    /** What the open menu's screen shows: its own slots, with a furnace's fire and cooking or an anvil's cost. */
    private static String menu(Container menu) {
        // The report opens with the menu's window id.
        StringBuilder out = new StringBuilder("menu #" + menu.field_75152_c);
        if (menu instanceof FurnaceContainer) {
            FurnaceContainer furnace = (FurnaceContainer) menu;
            // A furnace menu also shows its remaining burn time and cooking progress, both in
            // ticks.
            out.append(": burning ").append(furnace.burnTime()).append(" ticks more, cooked ").append(furnace.cookTime()).append(" ticks");
        }
        if (menu instanceof RepairContainer) out.append(": cost ").append(((RepairContainer) menu).cost()).append(" level(s)");
        for (Slot slot : menu.field_75151_b) {
            // The menu's own slots come before the player's inventory slots, so the first slot
            // backed by a PlayerInventory ends the list.
            if (slot.field_75224_c instanceof PlayerInventory) break;
            if (slot.func_75216_d()) out.append("\n  slot ").append(slot.field_75222_d).append(": ").append(stack(slot.func_75211_c()));
        }
        return out.toString();
    }

    private static void giveBack(ServerPlayerEntity player, CraftingInventory grid) {
        // Every grid cell is handed back, empty ones included.
        for (int i = 0; i < grid.func_70302_i_(); i++) player.field_71071_by.func_70441_a(grid.func_70301_a(i));
    }

    private static String stack(ItemStack stack) {
        if (stack.func_190926_b()) return "empty";
        String text = stack.func_190916_E() + " " + stack.func_77973_b().getRegistryName();
        // A stack whose tag has Charged set to true is marked charged, as with a loaded crossbow.
        if (stack.func_77942_o() && stack.func_77978_p().func_74767_n("Charged")) text += " (charged)";
        // Damageable stacks show damage over the maximum, e.g. 3/384 for a bow used three times.
        return stack.func_77958_k() > 0 ? text + " (damage " + stack.func_77952_i() + "/" + stack.func_77958_k() + ")" : text;
    }

    /** A right-click on the entity, as the client sends it: at a point of it (Forge's specific event),
     *  then the plain interaction, each stopped by a cancelled event with its result. */
    static ActionResultType useEntity(ServerPlayerEntity player, Entity target) {
        PlayerInteractEvent.EntityInteractSpecific at = new PlayerInteractEvent.EntityInteractSpecific(player, Hand.MAIN_HAND, target);
        // If the specific event is cancelled, the interaction ends with the result that event set;
        // otherwise the plain interaction runs.
        if (MinecraftForge.EVENT_BUS.post(at)) return at.getCancellationResult();
        return player.func_190775_a(target, Hand.MAIN_HAND);
    }

    /** The player turns its eyes to the point. */
    static void turnTo(ServerPlayerEntity player, Vector3d point) {
        Vector3d eyes = player.func_174824_e(1.0F);
        double dx = point.field_72450_a - eyes.field_72450_a;
        double dy = point.field_72448_b - eyes.field_72448_b;
        double dz = point.field_72449_c - eyes.field_72449_c;
        // Yaw as the game counts it: 0 faces +z and the angle grows toward -x, so a point straight
        // along +x gives -90.
        player.field_70177_z = (float) Math.toDegrees(Math.atan2(-dx, dz));
        // Pitch is positive looking down: a point 1 below the eyes and 1 across gives atan2(1, 1),
        // which is 45.
        player.field_70125_A = (float) Math.toDegrees(Math.atan2(-dy, Math.sqrt(dx * dx + dz * dz)));
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    /** The item registered under that id, or null: the registry would answer an unknown id with air. */
    private static Item item(String id) {
        ResourceLocation key = new ResourceLocation(id);
        return ForgeRegistries.ITEMS.containsKey(key) ? ForgeRegistries.ITEMS.getValue(key) : null;
    }

    private static Block block(String id) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id));
    }

    private static String describe(Entity entity) {
        // The entity id comes first, so that number can be given to aim, attack, useentity or
        // hurt.
        String text = "#" + entity.func_145782_y() + " " + entity.func_200200_C_().getString() + " at " + entity.func_213303_ch();
        if (entity instanceof ItemEntity) text += ": " + stack(((ItemEntity) entity).func_92059_d());
        // An arrow adds the block it is stuck in, when there is one.
        BlockPos stuck = entity instanceof AbstractArrowEntity ? ((AbstractArrowEntity) entity).stuckIn() : null;
        if (stuck != null) text += " lying in " + entity.field_70170_p.func_180495_p(stuck).func_177230_c().getRegistryName() + " at "
                + stuck.func_177958_n() + " " + stuck.func_177956_o() + " " + stuck.func_177952_p();
        if (entity instanceof LivingEntity) {
            LivingEntity living = (LivingEntity) entity;
            // A dead living entity shows dead instead of its health.
            text += living.func_70089_S() ? " health " + living.func_110143_aJ() + "/" + living.func_110138_aP() : " dead";
            for (EffectInstance effect : living.func_70651_bq()) text += " effect " + effect.func_188419_a().getRegistryName();
        }
        if (entity instanceof AnimalEntity) {
            AnimalEntity animal = (AnimalEntity) entity;
            if (animal.func_70631_g_()) text += " young";
            if (animal.func_70880_s()) text += " in love";
        }
        if (entity instanceof TameableEntity && ((TameableEntity) entity).func_70909_n()) {
            // The owner is looked up by UUID among the online players; when the owner is not
            // online, the UUID itself is shown.
            ServerPlayerEntity owner = entity.func_184102_h().func_184103_al().func_177451_a(((TameableEntity) entity).func_184753_b());
            text += " tamed by " + (owner == null ? ((TameableEntity) entity).func_184753_b() : owner.func_200200_C_().getString());
        }
        return text;
    }
}
