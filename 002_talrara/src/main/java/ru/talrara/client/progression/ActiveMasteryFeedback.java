/*
 * Turns the results of active-mastery actions into short Russian status messages for the local
 * player. show takes a result code that is an ordinal of ProgressionNetwork.ActiveResult and maps
 * it to a text; notEquipped reports an empty slot for a given key letter. Both paths do nothing
 * while the client has no player, since the text is delivered through that player.
 */
package ru.talrara.client.progression;

import net.minecraft.client.Minecraft;
import net.minecraft.util.text.StringTextComponent;

import ru.talrara.progression.passive.ProgressionNetwork;

final class ActiveMasteryFeedback {
    private ActiveMasteryFeedback() {
    }

    static void show(int resultCode) {
        ProgressionNetwork.ActiveResult[] values = ProgressionNetwork.ActiveResult.values();
        // The code indexes values() by ordinal, so a negative code or one equal to or above
        // values.length is dropped instead of throwing.
        if (resultCode < 0 || resultCode >= values.length) return;
        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.field_71439_g == null) return;
        // The true flag sends the text to the action bar rather than to chat.
        minecraft.field_71439_g.func_146105_b(new StringTextComponent(message(values[resultCode])), true);
    }

    static void notEquipped(String key) {
        showMessage("В слоте [" + key + "] нет активного навыка.");
    }

    private static void showMessage(String message) {
        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.field_71439_g != null) {
            minecraft.field_71439_g.func_146105_b(new StringTextComponent(message), true);
        }
    }

    private static String message(ProgressionNetwork.ActiveResult result) {
        switch (result) {
            case APPLIED:
                return "Активный навык применён.";
            case EQUIPPED:
                return "Активный навык экипирован.";
            case NO_CHANGE:
                return "Этот навык уже находится в выбранном слоте.";
            case STALE_STATE:
                return "Набор навыков изменился. Повторите действие.";
            case REPLAYED:
                return "Запрос навыка устарел. Повторите действие.";
            case NOT_EQUIPPED:
                return "В этом слоте нет активного навыка.";
            case NOT_LEARNED:
                return "Сначала изучите активный навык в древе.";
            case COOLDOWN:
                return "Активный навык ещё восстанавливается.";
            case NO_TARGET:
                return "Нет подходящей цели для активного навыка.";
            case NO_RESOURCE:
                return "Не хватает ресурса для активного навыка.";
            case NO_ITEM:
                return "Не хватает нужного предмета.";
            case RATE_LIMITED:
                return "Слишком быстро. Попробуйте ещё раз.";
            // Any result without its own case, including constants added later, gets this generic
            // refusal text.
            default:
                return "Сейчас активный навык использовать нельзя.";
        }
    }
}
