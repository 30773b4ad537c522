/*
 * Tests the admin workflow for dungeon slots in the talrara:dungeons dimension, and the rules that
 * refuse bad edits. An admin enters the dimension, sets a WorldEdit selection with select() and
 * creates a draft slot. The admin then sets its entry, spectator point, options and loot chest,
 * saves a template with snapshot, and publishes it. sayUntil() is used for snapshot and restore
 * because their replies come on a later tick from a queued job. The second test walks through the
 * refusals: rights, wrong dimension, region size, duplicate ids, an entry outside the slot, a
 * missing template, a fixed id, seals and unpublished slots.
 */
package ru.talrara.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.forge.ForgeAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;

import net.minecraft.block.Blocks;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.server.ServerWorld;

import ru.talrara.TestServer;

class DungeonAdminTest {
    /** What the player's //pos1 and //pos2 select, in the world the player is in. */
    static void select(ServerPlayerEntity player, int x1, int y1, int z1, int x2, int y2, int z2) {
        // The selection is written straight into the player's WorldEdit session, so the create
        // command reads it as if //pos1 and //pos2 had been typed.
        WorldEdit.getInstance().getSessionManager().get(ForgeAdapter.adaptPlayer(player)).setSelection(
                new CuboidRegion(ForgeAdapter.adapt(player.field_70170_p), BlockVector3.at(x1, y1, z1), BlockVector3.at(x2, y2, z2)));
    }

    /** Says the line, then ticks until the reply holds the expected text (a queued template job is done). */
    static String sayUntil(MinecraftServer server, ServerPlayerEntity player, String line, String expected) {
        // The packet count taken before the command lets textSince report only replies sent from
        // then on, including late ones.
        int before = player.field_71135_a.getSentPackets().size();
        TestServer.say(player, line);
        // At most 200 ticks are run; if the text never arrives, the whole reply is still returned
        // and the caller's assertion fails on it.
        for (int i = 0; i < 200 && !TestServer.textSince(player, before).contains(expected); i++) server.tick();
        return TestServer.textSince(player, before);
    }

    @Test
    void anAdminBuildsASlotFromASelectionPublishesItAndIssuesAContract() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity admin = TestServer.joinRegistered(server, "OssuaryAdmin", true);
        ServerPlayerEntity hero = TestServer.joinRegistered(server, "OssuaryHero", false);
        Path templates = TestServer.gameDir().resolve("config/talrara-dungeons/templates");

        assertTrue(TestServer.say(admin, "/dungeon admin dimension enter").contains("Вход в измерение данжей"));
        ServerWorld dungeons = admin.func_71121_q();
        assertEquals(DungeonDimension.KEY, dungeons.func_234923_W_());
        select(admin, -5, 60, -5, 5, 70, 5);
        assertTrue(TestServer.say(admin, "/dungeon admin create ossuary").contains("Черновик ossuary создан"));
        assertTrue(TestServer.say(admin, "/dungeon admin set ossuary entry").contains("Вход установлен"));
        // The admin moves to 2.5 65 2.5, inside the -5..5 selection, and the spectator point is
        // taken from that spot.
        admin.func_70634_a(2.5, 65, 2.5);
        assertTrue(TestServer.say(admin, "/dungeon admin set ossuary spectator").contains("Spectator установлен"));
        // Each option change answers that publication is withdrawn until the slot is checked
        // again, so each reply is tested, with the option itself as the failure message.
        for (String set : new String[]{"level 3", "time 30", "party 3", "reward 1000", "name Old Ossuary", "requiredseal none",
                "grantseal ossuary_seal", "loottier rare"}) {
            assertTrue(TestServer.say(admin, "/dungeon admin set ossuary " + set).contains("публикация снята до проверки"), set);
        }
        // A chest in front of the admin's eyes (facing south) becomes a loot chest of the slot.
        admin.func_70634_a(0.5, 65, 0.5);
        dungeons.func_175656_a(new BlockPos(0, 66, 3), Blocks.field_150486_ae.func_176223_P());
        assertTrue(TestServer.say(admin, "/dungeon admin chest add ossuary").contains("Контейнер добавлен: 1"));

        // The block placed at 1 61 1 before the snapshot becomes part of the saved template.
        dungeons.func_175656_a(new BlockPos(1, 61, 1), Blocks.field_196696_di.func_176223_P());
        assertTrue(sayUntil(server, admin, "/dungeon admin snapshot ossuary", "сохранён").contains("Локальный эталон ossuary сохранён"));
        assertTrue(Files.isRegularFile(templates.resolve("ossuary.schem")) && Files.isRegularFile(templates.resolve("ossuary.meta")));
        // The template read back puts the slot back as it was captured.
        dungeons.func_175656_a(new BlockPos(1, 61, 1), Blocks.field_150350_a.func_176223_P());
        // The captured block is removed and a new one is placed beside it, so a correct restore
        // must bring back the first and clear the second.
        dungeons.func_175656_a(new BlockPos(2, 61, 2), Blocks.field_150348_b.func_176223_P());
        assertTrue(sayUntil(server, admin, "/dungeon admin restore ossuary", "восстановлен").contains("Слот ossuary восстановлен из локального эталона"));
        assertEquals(Blocks.field_196696_di, dungeons.func_180495_p(new BlockPos(1, 61, 1)).func_177230_c());
        assertTrue(dungeons.func_175623_d(new BlockPos(2, 61, 2)));

        assertTrue(TestServer.say(admin, "/dungeon admin publish ossuary").contains("Данж ossuary опубликован"));
        // The list line is checked for the slot id followed by r, and for the published flag with
        // a chest count of one.
        assertTrue(TestServer.say(admin, "/dungeon admin list").contains("ossuary r"));
        assertTrue(TestServer.say(admin, "/dungeon admin list").contains("[ON] chests=1"));
        assertTrue(TestServer.say(hero, "/dungeon list").contains("Old Ossuary [ур. 3, 30 мин]"));

        // The contract is issued at the quester's place, outside the dungeons.
        TestServer.say(admin, "/dungeon admin dimension leave");
        assertEquals(server.func_241755_D_(), admin.func_71121_q());
        // The issue is refused at first because the hero does not reach level 3. Lowering the slot
        // to level 1 withdraws publication, so the slot is published again before issuing
        // succeeds.
        assertTrue(TestServer.say(admin, "/dungeon admin issue OssuaryHero ossuary").contains("нужен уровень 3"));
        TestServer.say(admin, "/dungeon admin set ossuary level 1");
        TestServer.say(admin, "/dungeon admin publish ossuary");
        assertTrue(TestServer.say(admin, "/dungeon admin issue OssuaryHero ossuary").contains("Контракт Old Ossuary выдан OssuaryHero; забрать в /rewards."));

        assertTrue(TestServer.say(admin, "/dungeon admin reloadloot").contains("перечитан"));
        // Deleting the slot also removes its template files, which the file check below confirms
        // for the .schem.
        assertTrue(TestServer.say(admin, "/dungeon admin delete ossuary").contains("Данж ossuary и его локальный эталон удалены"));
        assertFalse(Files.exists(templates.resolve("ossuary.schem")));
        assertTrue(TestServer.say(admin, "/dungeon admin list").contains("Данжей нет"));
        server.stop();
    }

    @Test
    void slotEditsAreRefusedWhereTheRulesSaySo() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity admin = TestServer.joinRegistered(server, "VaultAdmin", true);
        ServerPlayerEntity player = TestServer.joinRegistered(server, "VaultPlayer", false);

        // A player without operator rights gets the parser's Incorrect argument reply instead of a
        // listing.
        assertTrue(TestServer.say(player, "/dungeon admin list").contains("Incorrect argument"));
        select(admin, -5, 60, -5, 5, 70, 5);
        // The admin is still outside the dungeon dimension here, so creating a slot is refused.
        assertTrue(TestServer.say(admin, "/dungeon admin create vault").contains("только в talrara:dungeons"));
        TestServer.say(admin, "/dungeon admin dimension enter");
        // A selection 1601 blocks across in x and z (-800 to 800 inclusive) is refused as too
        // large.
        select(admin, -800, 0, -800, 800, 0, 800);
        assertTrue(TestServer.say(admin, "/dungeon admin create vault").contains("Регион слишком большой"));
        select(admin, -5, 60, -5, 5, 70, 5);
        TestServer.say(admin, "/dungeon admin create vault");
        // The second create with the same id is refused as a duplicate.
        assertTrue(TestServer.say(admin, "/dungeon admin create vault").contains("уже существует"));
        // x = 20.5 lies outside the -5..5 selection, so setting the entry there is refused.
        admin.func_70634_a(20.5, 65, 0.5);
        assertTrue(TestServer.say(admin, "/dungeon admin set vault entry").contains("внутри этого слота"));

        // Publishing before any snapshot fails because no template exists.
        assertTrue(TestServer.say(admin, "/dungeon admin publish vault").contains("Эталон отсутствует"));
        // Renaming is allowed while no template exists. After vault2 is snapshotted its id is
        // fixed, so the next rename is refused.
        assertTrue(TestServer.say(admin, "/dungeon admin rename vault vault2").contains("переименован в vault2"));
        sayUntil(server, admin, "/dungeon admin snapshot vault2", "сохранён");
        assertTrue(TestServer.say(admin, "/dungeon admin rename vault2 vault3").contains("id неизменяем"));
        TestServer.say(admin, "/dungeon admin set vault2 level 12");
        // At level 12 the slot cannot be published until a required seal is assigned.
        assertTrue(TestServer.say(admin, "/dungeon admin publish vault2").contains("назначьте requiredseal"));
        // vault2 was never published, so no contract can be issued for it.
        assertTrue(TestServer.say(admin, "/dungeon admin issue VaultPlayer vault2").contains("Данж не опубликован"));
        server.stop();
    }
}
