package ru.talrara.questregion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.hollingsworth.arsnouveau.api.event.SpellCastEvent;
import com.hollingsworth.arsnouveau.api.event.SpellResolveEvent;
import com.hollingsworth.arsnouveau.api.spell.AbstractSpellPart;
import com.hollingsworth.arsnouveau.api.spell.Spell;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.common.MinecraftForge;

import ru.talrara.TestServer;

class QuestRegionArsBridgeTest {
    private static final Spell BOLT = new Spell(List.of(new AbstractSpellPart("glyph_projectile", "Projectile") {
        @Override
        public int getManaCost() {
            return 10;
        }
    }));

    @Test
    void aRegionSelectedWithWorldEditStopsSpellsCastInsideOrIntoIt() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity admin = TestServer.joinRegistered(server, "ArsWarden", true);
        ServerPlayerEntity mage = TestServer.joinRegistered(server, "ArsMage", false);
        assertTrue(TestServer.say(mage, "//pos1").contains("Unknown"), "WorldEdit's selection is for operators");
        assertTrue(TestServer.say(admin, "/questregion create arena").contains("WorldEdit"), "no selection yet");
        admin.func_70634_a(100, 64, 100);
        assertEquals("First position set to (100, 64, 100).", TestServer.say(admin, "//pos1"));
        admin.func_70634_a(110, 70, 110);
        assertEquals("Second position set to (110, 70, 110) (847).", TestServer.say(admin, "//pos2"));
        assertTrue(TestServer.say(admin, "/questregion create arena").contains("arena"));

        mage.func_70634_a(105, 65, 105);
        assertTrue(MinecraftForge.EVENT_BUS.post(new SpellCastEvent(mage, BOLT)));
        admin.func_70634_a(105, 65, 105);
        assertFalse(MinecraftForge.EVENT_BUS.post(new SpellCastEvent(admin, BOLT)), "operators may cast");
        mage.func_70634_a(150, 65, 150);
        assertFalse(MinecraftForge.EVENT_BUS.post(new SpellCastEvent(mage, BOLT)));
        BlockRayTraceResult hit = new BlockRayTraceResult(new Vector3d(105.5, 65, 105.5), Direction.UP, new BlockPos(105, 65, 105), false);
        assertTrue(MinecraftForge.EVENT_BUS.post(new SpellResolveEvent.Pre(mage.field_70170_p, mage, hit, BOLT)));
        server.stop();
    }
}
