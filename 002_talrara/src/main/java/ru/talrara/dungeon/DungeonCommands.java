/*
 * Registers the `/dungeon` command tree and implements each branch as a static handler that reads
 * Brigadier arguments, changes dungeon state through `DungeonData`, `DungeonRunManager`,
 * `DungeonTemplateService` and `DungeonPartyService`, and replies to the sender. Player-facing
 * branches handle party invites and listing published dungeons. Admin branches require permission
 * level 3 and cover the slot lifecycle: create a draft from a WorldEdit selection, configure it,
 * snapshot its template, then publish and issue contracts. Handlers look definitions up by the
 * normalized id from `id`, store changes by replacing the whole definition, and return 1 through
 * `success` or 0 through `fail`.
 */
package ru.talrara.dungeon;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.forge.ForgeAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.command.arguments.EntityArgument;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.util.Util;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.server.ServerWorld;

import ru.talrara.item.DungeonContractItem;
import ru.talrara.reward.RewardInbox;

/**
 * Holds only static command handlers; the private constructor prevents instances.
 */
public final class DungeonCommands {
    private DungeonCommands() {}

    /**
     * Builds the whole literal tree in one call. Each `executes` target receives the parsed
     * arguments by the names given here ("player", "leader", "id", "newId", "entity", "value"), so
     * renaming an argument means changing the matching `getString`/`getInteger` lookups too. The
     * integer bounds (level 1–1000, time 12–60, party 1–5, reward 0–250000) are enforced by
     * Brigadier before any handler runs. The "set" subcommands share `setNumber` and `setKey`,
     * passing a field tag that picks which value is replaced.
     */
    public static void register(CommandDispatcher<CommandSource> dispatcher) {
        // The "admin" node's `requires` check hides every admin subcommand from sources below
        // permission level 3, so the handlers under it do no permission checks of their own.
        dispatcher.register(Commands.func_197057_a("dungeon")
            .then(Commands.func_197057_a("invite").then(Commands.func_197056_a("player", EntityArgument.func_197096_c()).executes(DungeonCommands::invite)))
            .then(Commands.func_197057_a("accept").then(Commands.func_197056_a("leader", EntityArgument.func_197096_c()).executes(DungeonCommands::accept)))
            .then(Commands.func_197057_a("leave").executes(DungeonCommands::leaveParty))
            .then(Commands.func_197057_a("list").executes(DungeonCommands::playerList))
            .then(Commands.func_197057_a("admin").requires(source -> source.func_197034_c(3))
                .then(Commands.func_197057_a("dimension")
                    .then(Commands.func_197057_a("enter").executes(DungeonCommands::enter))
                    .then(Commands.func_197057_a("leave").executes(DungeonCommands::leave)))
                .then(Commands.func_197057_a("create").then(Commands.func_197056_a("id", StringArgumentType.word()).executes(DungeonCommands::create)))
                .then(Commands.func_197057_a("delete").then(Commands.func_197056_a("id", StringArgumentType.word()).executes(DungeonCommands::delete)))
                .then(Commands.func_197057_a("rename").then(Commands.func_197056_a("id", StringArgumentType.word())
                    .then(Commands.func_197056_a("newId", StringArgumentType.word()).executes(DungeonCommands::rename))))
                .then(Commands.func_197057_a("list").executes(DungeonCommands::adminList))
                .then(Commands.func_197057_a("publish").then(Commands.func_197056_a("id", StringArgumentType.word()).executes(DungeonCommands::publish)))
                .then(Commands.func_197057_a("snapshot").then(Commands.func_197056_a("id", StringArgumentType.word()).executes(DungeonCommands::snapshot)))
                .then(Commands.func_197057_a("restore").then(Commands.func_197056_a("id", StringArgumentType.word()).executes(DungeonCommands::restore)))
                .then(Commands.func_197057_a("issue").then(Commands.func_197056_a("player", EntityArgument.func_197096_c())
                    .then(Commands.func_197056_a("id", StringArgumentType.word()).executes(DungeonCommands::issue))))
                .then(Commands.func_197057_a("boss").then(Commands.func_197056_a("id", StringArgumentType.word())
                    .then(Commands.func_197056_a("entity", EntityArgument.func_197086_a()).executes(DungeonCommands::boss))))
                .then(Commands.func_197057_a("reloadloot").executes(DungeonCommands::reloadLoot))
                .then(Commands.func_197057_a("chest").then(Commands.func_197057_a("add")
                    .then(Commands.func_197056_a("id", StringArgumentType.word()).executes(DungeonCommands::addChest))))
                .then(Commands.func_197057_a("set")
                    .then(Commands.func_197056_a("id", StringArgumentType.word())
                        .then(Commands.func_197057_a("entry").executes(context -> setPosition(context, false)))
                        .then(Commands.func_197057_a("spectator").executes(context -> setPosition(context, true)))
                        .then(Commands.func_197057_a("level").then(Commands.func_197056_a("value", IntegerArgumentType.integer(1, 1000))
                            .executes(context -> setNumber(context, "level"))))
                        .then(Commands.func_197057_a("time").then(Commands.func_197056_a("value", IntegerArgumentType.integer(12, 60))
                            .executes(context -> setNumber(context, "time"))))
                        .then(Commands.func_197057_a("party").then(Commands.func_197056_a("value", IntegerArgumentType.integer(1, 5))
                            .executes(context -> setNumber(context, "party"))))
                        .then(Commands.func_197057_a("reward").then(Commands.func_197056_a("value", IntegerArgumentType.integer(0, 250000))
                            .executes(context -> setNumber(context, "reward"))))
                        .then(Commands.func_197057_a("name").then(Commands.func_197056_a("value", StringArgumentType.greedyString())
                            .executes(DungeonCommands::setName)))
                        .then(Commands.func_197057_a("requiredseal").then(Commands.func_197056_a("value", StringArgumentType.word())
                            .executes(context -> setKey(context, "required"))))
                        .then(Commands.func_197057_a("grantseal").then(Commands.func_197056_a("value", StringArgumentType.word())
                            .executes(context -> setKey(context, "granted"))))
                        .then(Commands.func_197057_a("loottier").then(Commands.func_197056_a("value", StringArgumentType.word())
                            .executes(context -> setKey(context, "loot")))))))
        );
    }

    /**
     * Sends the sender into the dungeon dimension; `enterAdmin` returning false is reported as the
     * dimension not being loaded.
     */
    private static int enter(CommandContext<CommandSource> context) {
        try {
            ServerPlayerEntity player = context.getSource().func_197035_h();
            if (!DungeonDimension.enterAdmin(player)) return fail(context, "Измерение talrara:dungeons не загружено.");
            success(context, "Вход в измерение данжей. Возврат: /dungeon admin dimension leave");
            return 1;
        } catch (Exception error) {
            return fail(context, "Команда доступна только игроку.");
        }
    }

    /**
     * Returns 1 or 0 straight from `leaveAdmin` and sends no message of its own; the catch covers
     * non-player senders.
     */
    private static int leave(CommandContext<CommandSource> context) {
        try {
            return DungeonDimension.leaveAdmin(context.getSource().func_197035_h()) ? 1 : 0;
        } catch (Exception error) {
            return fail(context, "Команда доступна только игроку.");
        }
    }

    /**
     * Creates an unpublished draft slot whose boundary is the WorldEdit selection's bounding box,
     * taken from its minimum and maximum points. It works only inside the dungeon dimension, so
     * the region coordinates belong to that world.
     */
    private static int create(CommandContext<CommandSource> context) {
        try {
            ServerPlayerEntity player = context.getSource().func_197035_h();
            if (!player.field_70170_p.func_234923_W_().equals(DungeonDimension.KEY)) {
                return fail(context, "Создавать слоты можно только в talrara:dungeons.");
            }
            String id = id(context);
            LocalSession session = WorldEdit.getInstance().getSessionManager().get(ForgeAdapter.adaptPlayer(player));
            // Reading the selection throws when nothing is selected; the outer catch reports this
            // with the exception message.
            Region selection = session.getSelection(ForgeAdapter.adapt(player.field_70170_p));
            BlockVector3 minimum = selection.getMinimumPoint();
            BlockVector3 maximum = selection.getMaximumPoint();
            DungeonBoundary boundary = new DungeonBoundary(minimum.getBlockX(), minimum.getBlockY(), minimum.getBlockZ(),
                maximum.getBlockX(), maximum.getBlockY(), maximum.getBlockZ());
            // The draft uses the id as its name and the player's current block as both the entry
            // and the spectator point. The fixed starting values are later changed by the "set"
            // subcommands.
            DungeonDefinition draft = new DungeonDefinition(id, id, 1, boundary, player.func_233580_cy_(), player.func_233580_cy_(),
                1, 18, 5, 800, "", "", "common", false, Collections.emptyList());
            // The size limit is checked before `add`, so an oversized region is never stored. For
            // example, a 200×100×101 selection gives 2,020,000 blocks and is rejected.
            if (draft.volume() > 2_000_000L) {
                return fail(context, "Регион слишком большой: максимум 2000000 блоков.");
            }
            // `add` returning false is reported as a duplicate id.
            if (!DungeonData.get(player.func_184102_h()).add(draft)) {
                return fail(context, "Данж с таким id уже существует.");
            }
            success(context, "Черновик " + id + " создан по выделению WorldEdit. Задайте вход, spectator, параметры и опубликуйте.");
            return 1;
        } catch (Exception error) {
            return fail(context, "Не удалось прочитать выделение WorldEdit: " + error.getMessage());
        }
    }

    /**
     * Refuses occupied slots and unknown ids, then deletes the stored template before the
     * definition. If the file deletion throws, the definition is kept and the error message says
     * so.
     */
    private static int delete(CommandContext<CommandSource> context) {
        String id = id(context);
        if (DungeonRunManager.isOccupied(id)) return fail(context, "Нельзя удалить занятый данж.");
        DungeonData data = DungeonData.get(context.getSource().func_197028_i());
        if (data.find(id) == null) return fail(context, "Данж не найден.");
        try {
            DungeonTemplateService.delete(id);
        } catch (IOException error) {
            return fail(context, "Не удалось удалить эталон; описание сохранено: " + error.getMessage());
        }
        data.remove(id);
        success(context, "Данж " + id + " и его локальный эталон удалены.");
        return 1;
    }

    /**
     * Normalizes the new id first, so a malformed value fails before any state is checked.
     */
    private static int rename(CommandContext<CommandSource> context) {
        String current = id(context);
        String replacement;
        try {
            replacement = DungeonDefinition.normalizeId(StringArgumentType.getString(context, "newId"));
        } catch (RuntimeException error) {
            return fail(context, "Некорректный новый id.");
        }
        if (DungeonRunManager.isOccupied(current)) return fail(context, "Нельзя переименовать занятый данж.");
        // Renaming is blocked once a template exists for the current id.
        if (DungeonTemplateService.exists(current)) {
            return fail(context, "После создания эталона id неизменяем: создайте новый слот, чтобы не потерять rollback.");
        }
        // `rename` returning false covers both a missing source id and a taken target id; the
        // success text tells the admin the slot is now unpublished.
        if (!DungeonData.get(context.getSource().func_197028_i()).rename(current, replacement)) {
            return fail(context, "Исходный id не найден или новый уже занят.");
        }
        success(context, "Данж переименован в " + replacement + "; публикация снята.");
        return 1;
    }

    /**
     * Publishes a slot only after three checks: both stored points lie inside the region, a
     * required seal is set from level 10 up, and the template passes
     * `DungeonTemplateService.valid`.
     */
    private static int publish(CommandContext<CommandSource> context) {
        DungeonData data = DungeonData.get(context.getSource().func_197028_i());
        DungeonDefinition definition = data.find(id(context));
        if (definition == null) return fail(context, "Данж не найден.");
        // Each stored block position is tested at its center by adding 0.5 per axis. For example,
        // entry (10, 64, -3) is tested as (10.5, 64.5, -2.5).
        if (!definition.contains(definition.entry.func_177958_n() + 0.5, definition.entry.func_177956_o() + 0.5, definition.entry.func_177952_p() + 0.5)
            || !definition.contains(definition.spectator.func_177958_n() + 0.5, definition.spectator.func_177956_o() + 0.5, definition.spectator.func_177952_p() + 0.5)) {
            return fail(context, "Вход и spectator должны находиться внутри региона.");
        }
        if (definition.minLevel >= 10 && definition.requiredSeal.isEmpty()) {
            return fail(context, "Для уровня 10+ назначьте requiredseal.");
        }
        if (!DungeonTemplateService.valid(definition)) {
            return fail(context, "Эталон отсутствует, повреждён или не соответствует границам: сделайте /dungeon admin snapshot " + definition.id);
        }
        // The published copy replaces the stored definition; its revision is reported unchanged in
        // the reply.
        data.replace(definition.withPublished(true));
        success(context, "Данж " + definition.id + " опубликован, revision " + definition.revision + ".");
        return 1;
    }

    /**
     * Queues an incremental template capture of the slot's region from the player's current world,
     * which must be the dungeon dimension.
     */
    private static int snapshot(CommandContext<CommandSource> context) {
        try {
            ServerPlayerEntity player = context.getSource().func_197035_h();
            DungeonData data = DungeonData.get(player.func_184102_h());
            DungeonDefinition definition = data.find(id(context));
            if (definition == null) return fail(context, "Данж не найден.");
            if (!player.field_70170_p.func_234923_W_().equals(DungeonDimension.KEY)) {
                return fail(context, "Снимок делается только внутри talrara:dungeons.");
            }
            // `beginMaintenance` must succeed before anything changes; it fails for an occupied
            // slot. Every completion path below calls `resetComplete` to release it again.
            if (!DungeonRunManager.beginMaintenance(definition.id)) {
                return fail(context, "Нельзя менять эталон занятого слота.");
            }
            // Unpublishing happens before the capture starts, so nobody can enter the slot while
            // the template is being rewritten.
            data.replace(definition.withPublished(false));
            // The two callbacks run when the queued capture finishes. On success the definition is
            // fetched again, because it may have been changed or removed while the capture was
            // queued, and stored through `revised(false)`.
            DungeonTemplateService.captureIncremental(player.func_184102_h(), (ServerWorld) player.field_70170_p, definition, () -> {
                DungeonDefinition current = data.find(definition.id);
                if (current != null) data.replace(current.revised(false));
                DungeonRunManager.resetComplete(definition.id);
                success(context, "Локальный эталон " + definition.id + " сохранён; публикация снята до проверки.");
            }, error -> {
                DungeonRunManager.resetComplete(definition.id);
                fail(context, "Не удалось сохранить эталон: " + error.getMessage());
            });
            // This reply is sent right after queuing, before the capture finishes; the callbacks
            // send the final result later.
            success(context, "Снимок " + definition.id + " поставлен в безопасную очередь; слот закрыт до завершения.");
            return 1;
        } catch (Exception error) {
            return fail(context, "Не удалось сохранить эталон: " + error.getMessage());
        }
    }

    /**
     * Queues an incremental restore of the slot from its stored template, guarded by the same
     * maintenance lock as `snapshot`.
     */
    private static int restore(CommandContext<CommandSource> context) {
        try {
            DungeonDefinition definition = DungeonData.get(context.getSource().func_197028_i()).find(id(context));
            if (definition == null) return fail(context, "Данж не найден.");
            if (!DungeonRunManager.beginMaintenance(definition.id)) {
                return fail(context, "Нельзя вручную восстановить занятый или уже восстанавливаемый слот.");
            }
            // Both callbacks release the lock with `resetComplete` before reporting, so a failed
            // restore does not leave the slot closed.
            DungeonTemplateService.restoreIncremental(context.getSource().func_197028_i(), definition, () -> {
                DungeonRunManager.resetComplete(definition.id);
                success(context, "Слот " + definition.id + " восстановлен из локального эталона.");
            }, error -> {
                DungeonRunManager.resetComplete(definition.id);
                fail(context, "Не удалось восстановить эталон: " + error.getMessage());
            });
            success(context, "Восстановление " + definition.id + " поставлено в безопасную очередь.");
            return 1;
        } catch (Exception error) {
            return fail(context, "Не удалось восстановить эталон: " + error.getMessage());
        }
    }

    /**
     * Stores the player's current block as the entry or spectator point, chosen by the flag, after
     * checking that the player is in the dungeon dimension and inside this slot's region.
     */
    private static int setPosition(CommandContext<CommandSource> context, boolean spectator) {
        try {
            ServerPlayerEntity player = context.getSource().func_197035_h();
            DungeonData data = DungeonData.get(player.func_184102_h());
            DungeonDefinition definition = data.find(id(context));
            if (definition == null) return fail(context, "Данж не найден.");
            if (!player.field_70170_p.func_234923_W_().equals(DungeonDimension.KEY) ||
                !definition.contains(player.func_226277_ct_(), player.func_226278_cu_(), player.func_226281_cx_())) {
                return fail(context, "Точка должна быть внутри этого слота.");
            }
            data.replace(spectator ? definition.withSpectator(player.func_233580_cy_()) : definition.withEntry(player.func_233580_cy_()));
            success(context, (spectator ? "Spectator" : "Вход") + " установлен; публикация снята до проверки.");
            return 1;
        } catch (Exception error) {
            return fail(context, "Команда доступна только игроку.");
        }
    }

    /**
     * Rebuilds all four numeric settings and overwrites only the one named by `field`. For
     * example, `set crypt time 30` gives time = 30 and copies level, party and reward from the
     * current definition. Seal and loot keys pass through unchanged.
     */
    private static int setNumber(CommandContext<CommandSource> context, String field) {
        DungeonData data = DungeonData.get(context.getSource().func_197028_i());
        DungeonDefinition definition = data.find(id(context));
        if (definition == null) return fail(context, "Данж не найден.");
        int value = IntegerArgumentType.getInteger(context, "value");
        // A tag that matches none of the four names leaves every value as it was.
        int minimum = field.equals("level") ? value : definition.minLevel;
        int time = field.equals("time") ? value : definition.timeMinutes;
        int party = field.equals("party") ? value : definition.maxParty;
        int reward = field.equals("reward") ? value : definition.gloryReward;
        data.replace(definition.configured(minimum, time, party, reward,
            definition.requiredSeal, definition.grantedSeal, definition.lootTier));
        success(context, "Параметр изменён; публикация снята до проверки.");
        return 1;
    }

    /**
     * Works like `setNumber` for the three string keys: `field` "required", "granted" or "loot"
     * picks which key gets the argument, and the numeric settings are copied over.
     */
    private static int setKey(CommandContext<CommandSource> context, String field) {
        try {
            DungeonData data = DungeonData.get(context.getSource().func_197028_i());
            DungeonDefinition definition = data.find(id(context));
            if (definition == null) return fail(context, "Данж не найден.");
            String value = StringArgumentType.getString(context, "value");
            data.replace(definition.configured(definition.minLevel, definition.timeMinutes, definition.maxParty,
                definition.gloryReward,
                field.equals("required") ? value : definition.requiredSeal,
                field.equals("granted") ? value : definition.grantedSeal,
                field.equals("loot") ? value : definition.lootTier));
            success(context, "Параметр изменён; публикация снята до проверки.");
            return 1;
        } catch (RuntimeException error) {
            return fail(context, "Некорректный ключ.");
        }
    }

    /**
     * Replaces only the display name; the greedy argument allows spaces, so the name can contain
     * several words.
     */
    private static int setName(CommandContext<CommandSource> context) {
        DungeonData data = DungeonData.get(context.getSource().func_197028_i());
        DungeonDefinition definition = data.find(id(context));
        if (definition == null) return fail(context, "Данж не найден.");
        data.replace(definition.withName(StringArgumentType.getString(context, "value")));
        success(context, "Название изменено; публикация снята до проверки.");
        return 1;
    }

    /**
     * Adds the container the player is looking at to the slot's chest list. The ray trace reaches
     * 8 blocks and ignores fluids.
     */
    private static int addChest(CommandContext<CommandSource> context) {
        try {
            ServerPlayerEntity player = context.getSource().func_197035_h();
            DungeonData data = DungeonData.get(player.func_184102_h());
            DungeonDefinition definition = data.find(id(context));
            if (definition == null) return fail(context, "Данж не найден.");
            RayTraceResult hit = player.func_213324_a(8.0D, 1.0F, false);
            // A miss or an entity hit does not produce a block result, so it fails here.
            if (!(hit instanceof BlockRayTraceResult)) return fail(context, "Смотрите на сундук не дальше 8 блоков.");
            BlockPos pos = ((BlockRayTraceResult) hit).func_216350_a();
            // The block must lie inside the slot, tested at its center, and its tile entity must
            // be an inventory.
            if (!definition.contains(pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5) ||
                !(player.field_70170_p.func_175625_s(pos) instanceof IInventory)) {
                return fail(context, "Укажите контейнер внутри слота.");
            }
            // Works on a fresh list and replaces the definition with it. A position already in the
            // list is not added again, so repeating the command on the same container leaves the
            // count unchanged.
            List<BlockPos> chests = new ArrayList<>(definition.chests);
            if (!chests.contains(pos)) chests.add(pos.func_185334_h());
            data.replace(definition.withChests(chests));
            success(context, "Контейнер добавлен: " + chests.size() + ". Публикация снята до проверки.");
            return 1;
        } catch (Exception error) {
            return fail(context, "Команда доступна только игроку.");
        }
    }

    /**
     * Issues a dungeon contract for a published slot to the target player. The contract is
     * recorded in `DungeonData` with the target's UUID and with the dimension and block position
     * of the command source.
     */
    private static int issue(CommandContext<CommandSource> context) {
        try {
            ServerPlayerEntity player = EntityArgument.func_197089_d(context, "player");
            DungeonData data = DungeonData.get(player.func_184102_h());
            DungeonDefinition definition = data.find(id(context));
            if (definition == null || !definition.published) {
                return fail(context, "Данж не опубликован.");
            }
            // A non-null reason from `issueDenied` blocks issuing and is sent to the admin as is.
            String denialReason = DungeonRunManager.issueDenied(player, definition);
            if (denialReason != null) {
                return fail(context, denialReason);
            }
            DungeonData.Contract contract = data.issue(player.func_110124_au(), definition.id,
                context.getSource().func_197023_e().func_234923_W_().func_240901_a_(),
                new BlockPos(context.getSource().func_197036_d()));
            ItemStack stack = DungeonContractItem.create(contract.id, definition.name);
            // The inbox key is derived from the contract id, so enqueuing the same contract again
            // through `enqueueOnce` does not create a second item.
            RewardInbox.EnqueueResult result = RewardInbox.enqueueOnce(player.func_184102_h(),
                "dungeon-contract:" + contract.id, player.func_110124_au(), stack);
            // If the item cannot be queued, the contract just recorded is consumed so it does not
            // stay without an item.
            if (result == RewardInbox.EnqueueResult.INVALID) {
                data.consume(contract.id);
                return fail(context, "Не удалось создать предмет контракта.");
            }
            // A PENDING result means the item is queued and waits for free space in /rewards; the
            // reply tells the admin which case applied.
            success(context, "Контракт " + definition.name + " выдан " + player.func_200200_C_().getString()
                + (result == RewardInbox.EnqueueResult.PENDING
                ? "; /rewards переполнен, выдача ожидает место."
                : "; забрать в /rewards."));
            return 1;
        } catch (Exception error) {
            return fail(context, "Не удалось выдать контракт: " + error.getMessage());
        }
    }

    /**
     * Binds a living entity as the slot's boss. `bindBoss` returning false is reported as the
     * entity being outside the slot.
     */
    private static int boss(CommandContext<CommandSource> context) {
        try {
            Entity target = EntityArgument.func_197088_a(context, "entity");
            if (!(target instanceof LivingEntity)) return fail(context, "Цель должна быть живой сущностью.");
            if (!DungeonRunManager.bindBoss(context.getSource().func_197028_i(), id(context), (LivingEntity) target)) {
                return fail(context, "Сущность должна находиться внутри указанного слота.");
            }
            success(context, "Босс привязан. При активной попытке масштабирование уже применено.");
            return 1;
        } catch (Exception error) {
            return fail(context, "Не удалось привязать босса.");
        }
    }

    /**
     * Rereads the loot configuration and always reports success; any problem while reloading is
     * left to `DungeonLootConfig`.
     */
    private static int reloadLoot(CommandContext<CommandSource> context) {
        DungeonLootConfig.reload();
        success(context, "Список лута talrara-dungeon-loot.json перечитан.");
        return 1;
    }

    /**
     * Asks `DungeonPartyService` to invite the target. On OK the target gets a chat line with the
     * ready-to-type accept command, which contains the leader's name; any other result goes
     * through `partyError`.
     */
    private static int invite(CommandContext<CommandSource> context) {
        try {
            ServerPlayerEntity leader = context.getSource().func_197035_h();
            ServerPlayerEntity target = EntityArgument.func_197089_d(context, "player");
            DungeonPartyService.Result result = DungeonPartyService.invite(leader.func_184102_h(), leader.func_110124_au(), target.func_110124_au());
            if (result != DungeonPartyService.Result.OK) return fail(context, partyError(result));
            target.func_145747_a(new net.minecraft.util.text.StringTextComponent(
                leader.func_200200_C_().getString() + " приглашает в данж. /dungeon accept " + leader.func_200200_C_().getString()), Util.field_240973_b_);
            success(context, "Приглашение отправлено на 2 минуты.");
            return 1;
        } catch (Exception error) {
            return fail(context, "Не удалось пригласить игрока.");
        }
    }

    /**
     * Joins the sender to the named leader's party; the service decides whether a fitting,
     * unexpired invite exists.
     */
    private static int accept(CommandContext<CommandSource> context) {
        try {
            ServerPlayerEntity player = context.getSource().func_197035_h();
            ServerPlayerEntity leader = EntityArgument.func_197089_d(context, "leader");
            DungeonPartyService.Result result = DungeonPartyService.accept(player.func_184102_h(), player.func_110124_au(), leader.func_110124_au());
            if (result != DungeonPartyService.Result.OK) return fail(context, partyError(result));
            success(context, "Вы вошли в группу " + leader.func_200200_C_().getString() + ".");
            return 1;
        } catch (Exception error) {
            return fail(context, "Не удалось принять приглашение.");
        }
    }

    /**
     * Always reports success after `leave`; the message covers both a member leaving and a leader
     * dissolving the party.
     */
    private static int leaveParty(CommandContext<CommandSource> context) {
        try {
            ServerPlayerEntity player = context.getSource().func_197035_h();
            DungeonPartyService.leave(player.func_110124_au());
            success(context, "Вы покинули группу; если вы были лидером, она распущена.");
            return 1;
        } catch (Exception error) {
            return fail(context, "Команда доступна только игроку.");
        }
    }

    /**
     * Lists only published slots as "name [ур. level, time мин]" joined by commas, with a fixed
     * message when none are published.
     */
    private static int playerList(CommandContext<CommandSource> context) {
        String text = DungeonData.get(context.getSource().func_197028_i()).all().stream().filter(item -> item.published)
            .map(item -> item.name + " [ур. " + item.minLevel + ", " + item.timeMinutes + " мин]")
            .collect(Collectors.joining(", "));
        success(context, text.isEmpty() ? "Опубликованных данжей пока нет." : text);
        return 1;
    }

    /**
     * Lists every slot, drafts included, as "id rN [ON]" or "[draft]" plus its chest count.
     */
    private static int adminList(CommandContext<CommandSource> context) {
        String text = DungeonData.get(context.getSource().func_197028_i()).all().stream()
            .map(item -> item.id + " r" + item.revision + (item.published ? " [ON]" : " [draft]") + " chests=" + item.chests.size())
            .collect(Collectors.joining(", "));
        success(context, text.isEmpty() ? "Данжей нет." : text);
        return 1;
    }

    /**
     * Maps each known party result to a player-facing reason; any other value, including OK, falls
     * through to the generic failure text.
     */
    private static String partyError(DungeonPartyService.Result result) {
        switch (result) {
            case SELF: return "Нельзя пригласить себя.";
            case NOT_SAME_CLAN: return "В группу можно приглашать только соклановцев.";
            case ALREADY_IN_PARTY: return "Игрок уже состоит в группе.";
            case PARTY_FULL: return "В группе уже пять человек.";
            case NO_INVITE: return "Подходящего приглашения нет.";
            case EXPIRED: return "Приглашение истекло.";
            case NOT_LEADER: return "Приглашать может только лидер группы.";
            default: return "Операция с группой не выполнена.";
        }
    }

    /**
     * Every handler reads the slot id through here, so lookups always use the normalized form;
     * normalization can throw on malformed input.
     */
    private static String id(CommandContext<CommandSource> context) {
        return DungeonDefinition.normalizeId(StringArgumentType.getString(context, "id"));
    }

    /**
     * Sends feedback to the sender only, because the broadcast flag is false.
     */
    private static void success(CommandContext<CommandSource> context, String message) {
        context.getSource().func_197030_a(new net.minecraft.util.text.StringTextComponent(message), false);
    }

    /**
     * Sends an error message and returns 0, the command result that Brigadier reports as failure.
     */
    private static int fail(CommandContext<CommandSource> context, String message) {
        context.getSource().func_197021_a(new net.minecraft.util.text.StringTextComponent(message));
        return 0;
    }
}
