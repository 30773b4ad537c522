/*
 * Registers the server command through which CustomNPC scripts report a finished quest, and turns
 * that report into a one-time Glory award. register loads the whitelist into the shared volatile
 * catalog and builds the complete and reload branches. complete checks the UUID, the fixed
 * operation id, the whitelist entry and that the player is online and authenticated. It then sizes
 * the reward from the player's level and hands it to ProgressionService. A missing or invalid
 * whitelist file leaves an empty catalog, so every completion is refused until a good reload.
 */
package ru.talrara.compat.customnpc;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.Util;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.fml.loading.FMLPaths;

import ru.talrara.auth.AuthManager;
import ru.talrara.daily.DailyQuestService;
import ru.talrara.progress.PlayerProgressData;
import ru.talrara.progression.AwardResult;
import ru.talrara.progression.GloryAward;
import ru.talrara.progression.ProgressionRules;
import ru.talrara.progression.ProgressionService;
import ru.talrara.progression.RewardSourceType;

/** Exact-ID CustomNPC integration layered on the Glory reward service. */
public final class CustomNpcQuestBridge {
    private static final String CONFIG_FILE = "talrara-customnpc-quests.json";

    /**
     * Only ever replaced as a whole object, so a completion running during a reload sees either
     * the old or the new catalog.
     */
    private static volatile CustomNpcQuestCatalog catalog = CustomNpcQuestCatalog.empty();

    private CustomNpcQuestBridge() {}

    public static void register(CommandDispatcher<CommandSource> dispatcher) {
        reloadCatalog();
        // complete takes three single-word arguments in order: player UUID, quest id, operation
        // id. reload passes a second requires check with 3 on top of the root check with 2.
        dispatcher.register((LiteralArgumentBuilder<CommandSource>) Commands.func_197057_a("clanwarsquest")
                .requires(source -> source.func_197034_c(2))
                .then(Commands.func_197057_a("complete")
                        .then(Commands.func_197056_a("playerUuid", StringArgumentType.word())
                                .then(Commands.func_197056_a("questId", StringArgumentType.word())
                                        .then(Commands.func_197056_a("operationId", StringArgumentType.word())
                                                .executes(CustomNpcQuestBridge::complete)))))
                .then(Commands.func_197057_a("reload")
                        .requires(source -> source.func_197034_c(3))
                        .executes(CustomNpcQuestBridge::reload)));
    }

    private static int complete(CommandContext<CommandSource> context) {
        UUID playerId;
        try {
            playerId = UUID.fromString(StringArgumentType.getString(context, "playerUuid"));
        } catch (IllegalArgumentException invalidUuid) {
            return fail(context, "Некорректный UUID игрока.");
        }
        // find and canonicalOperationId lower-case as well, so Forest_Hunt and forest_hunt name
        // the same entry and the same award.
        String questId = StringArgumentType.getString(context, "questId").toLowerCase(Locale.ROOT);
        String completionId = StringArgumentType.getString(context, "operationId");
        if (!"once".equals(completionId)) {
            // Reject caller-specific values so duplicate suppression cannot grant again.
            return fail(context, "Однократный квест принимает только operationId=once.");
        }
        CustomNpcQuestCatalog.Quest quest = catalog.find(questId);
        if (quest == null) {
            return fail(context, "Квест отсутствует в серверном whitelist TalraRa.");
        }

        ServerPlayerEntity player =
                ((CommandSource) context.getSource()).func_197028_i().func_184103_al().func_177451_a(playerId);
        if (player == null) {
            return fail(context, "Игрок должен быть в сети при завершении квеста.");
        }
        if (!AuthManager.isAuthenticated(player)) {
            return fail(context, "Игрок должен быть авторизован при завершении квеста.");
        }
        // The id is built from quest and player alone. For example, quest forest_hunt for player
        // <uuid> gives customnpc:forest_hunt:<uuid>:once, so every repeat for that pair carries
        // the same id.
        String operationId = canonicalOperationId(quest.getId(), playerId);
        // The level comes from the player's current Glory balance, so a scaled quest pays
        // differently as the player progresses. Fixed-reward quests ignore it.
        int level = ProgressionRules.playerLevel(
                PlayerProgressData.get(player.func_184102_h()).getGlory(playerId));
        long glory = quest.gloryForLevel(level);
        // Zero or negative amounts are refused before the award service is called, so nothing is
        // submitted under the operation id.
        if (glory <= 0L) {
            return fail(context, "Уровень игрока не соответствует диапазону этого квеста.");
        }
        AwardResult result = ProgressionService.awardGlory(((CommandSource) context.getSource()).func_197028_i(),
                new GloryAward(operationId, playerId, RewardSourceType.QUEST, quest.getId(), "once", glory));

        if (result.getStatus() == AwardResult.Status.REJECTED) {
            System.err.println("[TalraRa] CustomNPC quest award rejected: quest=" + quest.getId()
                    + ", player=" + playerId + ", reason=" + result.getRejectionReason());
            return fail(context, "TalraRa отклонил награду: " + result.getRejectionReason());
        }
        // A duplicate still returns 1, so a repeating script sees success. It skips the player
        // notice and the daily-quest record.
        if (result.getStatus() == AwardResult.Status.DUPLICATE) {
            ((CommandSource) context.getSource()).func_197030_a(
                    new StringTextComponent("Награда за этот квест уже была применена; повтор ничего не изменил."),
                    false);
            return 1;
        }

        ((CommandSource) context.getSource()).func_197030_a(new StringTextComponent("Выдано " + glory
                + " Славы за квест " + quest.getId() + ". Баланс: " + result.getBalance() + "."), true);
        player.func_145747_a(new StringTextComponent("За выполнение квеста получено " + glory + " Славы."),
                Util.field_240973_b_);
        // Runs only after a fresh award, so duplicates and rejections never advance daily
        // progress.
        DailyQuestService.recordCustomNpcQuest(player);
        return 1;
    }

    private static int reload(CommandContext<CommandSource> context) {
        String error = reloadCatalog();
        if (error != null) {
            return fail(context, error);
        }
        ((CommandSource) context.getSource()).func_197030_a(
                new StringTextComponent(
                        "Whitelist квестов CustomNPC загружен: " + catalog.size() + "."), true);
        return 1;
    }

    /**
     * Returns null on success, or the error text that reload shows to the caller. Every failure
     * path also logs the text and installs an empty catalog.
     */
    private static String reloadCatalog() {
        Path path = FMLPaths.CONFIGDIR.get().resolve(CONFIG_FILE);
        if (!Files.isRegularFile(path)) {
            catalog = CustomNpcQuestCatalog.empty();
            String error = "Whitelist CustomNPC не найден: " + path.getFileName()
                    + ". Награды за NPC-квесты отключены.";
            System.err.println("[TalraRa] " + error);
            return error;
        }
        try {
            CustomNpcQuestCatalog loaded = CustomNpcQuestCatalog.load(path);
            catalog = loaded;
            System.out.println("[TalraRa] Loaded " + loaded.size() + " CustomNPC quest definitions.");
            return null;
        } catch (IOException | RuntimeException error) {
            catalog = CustomNpcQuestCatalog.empty();
            String message = "Whitelist CustomNPC некорректен; награды отключены: " + error.getMessage();
            System.err.println("[TalraRa] " + message);
            return message;
        }
    }

    static String canonicalOperationId(String questId, UUID playerId) {
        return "customnpc:" + questId.toLowerCase(Locale.ROOT) + ":" + playerId + ":once";
    }

    /**
     * Sends the message as an error to the command source and returns 0 as the command's failure
     * result.
     */
    private static int fail(CommandContext<CommandSource> context, String message) {
        ((CommandSource) context.getSource()).func_197021_a(new StringTextComponent(message));
        return 0;
    }
}
