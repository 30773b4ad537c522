package ru.talrara.check;

import java.util.List;
import java.util.Locale;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.network.ConnectionData;
import net.minecraftforge.fml.network.NetworkHooks;

import ru.talrara.Config;
import ru.talrara.Messages;

/**
 * При входе сверяет список модов клиента из Forge-хендшейка с bannedClientMods и кикает
 * игрока с запрещённым модом. Работает только на выделенном сервере.
 */
public class ClientModCheck {

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
        if (player.func_184102_h() == null || !player.func_184102_h().func_71262_S()) return;
        if (!Config.MOD_CHECK_ENABLED.get()) return;
        // Null when the connection carried no Forge handshake data.
        ConnectionData data = NetworkHooks.getConnectionData(player.field_71135_a.field_147371_a);
        if (data == null) return;
        List<? extends String> banned = Config.BANNED_CLIENT_MODS.get();
        for (String mod : data.getModList()) {
            for (String id : banned) {
                // Mod ids are compared case-insensitively.
                if (mod.toLowerCase(Locale.ROOT).equals(id.toLowerCase(Locale.ROOT))) {
                    player.field_71135_a.func_194028_b(Messages.comp("modcheck_kick", "mod", mod));
                    return;
                }
            }
        }
    }
}
