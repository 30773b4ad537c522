/*
 * Around a gravestone mod's player death event, sets a boolean game rule to true for players in an
 * active dungeon run and afterwards restores its earlier value. The highest-priority handler
 * records the old value under the event object, and the lowest-priority handler puts it back, so
 * handlers that run in between see the rule switched on.
 */
package ru.talrara.dungeon;

import de.maxhenkel.gravestone.corelib.death.PlayerDeathEvent;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.GameRules;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class DungeonGravestoneBridge {
    /**
     * Identity map, so the two handlers pair up on the same event instance rather than on equals.
     */
    private final Map<PlayerDeathEvent, Boolean> previousValues = new IdentityHashMap<>();

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void beforeGravestone(PlayerDeathEvent event) {
        if (!DungeonRunManager.isActiveParticipant(event.getPlayer().func_110124_au())) {
            return;
        }
        GameRules.BooleanValue rule = event.getPlayer().field_70170_p.func_82736_K()
                .func_223585_a(GameRules.field_223600_c);
        previousValues.put(event, rule.func_223572_a());
        rule.func_223570_a(true, event.getPlayer().func_184102_h());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void afterGravestone(PlayerDeathEvent event) {
        restore(event);
    }

    private void restore(PlayerDeathEvent event) {
        // Deaths outside a run stored no entry, so remove returns null and the rule is left as it
        // is.
        Boolean previous = previousValues.remove(event);
        if (previous == null) {
            return;
        }
        event.getPlayer().field_70170_p.func_82736_K()
                .func_223585_a(GameRules.field_223600_c)
                .func_223570_a(previous, event.getPlayer().func_184102_h());
    }
}
