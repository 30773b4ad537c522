package ru.talrara.reward;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.INBT;
import net.minecraft.nbt.ListNBT;

/**
 * Identifies a reward by its item id, count and tag, so RewardData can tell a repeated operation
 * from a conflicting one and notice a stored reward that no longer matches its record.
 */
public final class RewardFingerprint {
    private RewardFingerprint() {
    }

    /**
     * Lowercase SHA-256 hex, always 64 characters. The tag is walked with its keys sorted, so the
     * value depends only on the tag's content, never on the order its keys were added in; a stack
     * written to NBT and read back therefore gives the same fingerprint.
     */
    public static String of(ItemStack stack) {
        StringBuilder text = new StringBuilder();
        text.append("item=").append(stack.func_77973_b().getRegistryName());
        text.append(";count=").append(stack.func_190916_E());
        text.append(";tag=");
        append(text, stack.func_77978_p());
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException error) {
            // Every Java runtime ships SHA-256, so this only fires on a broken runtime.
            throw new IllegalStateException("SHA-256 unavailable", error);
        }
        StringBuilder result = new StringBuilder(64);
        for (byte value : digest.digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            result.append(String.format(Locale.ROOT, "%02x", value));
        }
        return result.toString();
    }

    /**
     * Same item and same tag, count ignored, so each stored part of a split reward matches the
     * reward it came from. Empty stacks never match; a claimed reward loads empty and gives false.
     */
    public static boolean sameKind(ItemStack reward, ItemStack part) {
        return !reward.func_190926_b() && !part.func_190926_b()
                && ItemStack.func_179545_c(reward, part) && ItemStack.func_77970_a(reward, part);
    }

    /**
     * A missing tag is "-", which keeps it apart from an empty compound "{}". Keys and leaf texts
     * carry their length in front, so no key or string value can imitate the separators.
     */
    private static void append(StringBuilder text, INBT value) {
        if (value == null) {
            text.append('-');
        } else if (value instanceof CompoundNBT) {
            CompoundNBT compound = (CompoundNBT) value;
            List<String> keys = new ArrayList<>(compound.func_150296_c());
            Collections.sort(keys);
            text.append('{');
            for (String key : keys) {
                text.append(key.length()).append(':').append(key);
                append(text, compound.func_74781_a(key));
            }
            text.append('}');
        } else if (value instanceof ListNBT) {
            // Only the elements count, not the list's element type, which an empty list may not
            // keep through a save and load.
            ListNBT list = (ListNBT) value;
            text.append('[');
            for (int i = 0; i < list.size(); i++) append(text, list.get(i));
            text.append(']');
        } else {
            // Leaves keep their type id and text, so 1 as a byte and 1 as an int differ.
            String leaf = value.toString();
            text.append('<').append(value.func_74732_a()).append(':').append(leaf.length())
                    .append(':').append(leaf).append('>');
        }
    }
}
