// Stand-in for Minecraft's EntityArgument: parses a player name, an entity UUID or @s, @p, @a, @r (no [options])
// and resolves it against the server when the command runs; suggests online names and, for operators, the
// selectors.
package net.minecraft.command.arguments;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.command.CommandSource;
import net.minecraft.command.ISuggestionProvider;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.text.StringTextComponent;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private static final SimpleCommandExceptionType TOO_MANY = EntitySelector.error(
            "Only one entity is allowed, but the selector can give more");
    private static final SimpleCommandExceptionType INVALID = EntitySelector.error("Invalid name");
    private static final SimpleCommandExceptionType NO_OPTIONS = EntitySelector.error(
            "Selector options are not supported");
    private static final DynamicCommandExceptionType UNKNOWN_SELECTOR = new DynamicCommandExceptionType(
            type -> new StringTextComponent("Unknown selector type '" + type + "'"));

    private EntityArgument() {
    }

    /** entity(): one entity. */
    public static EntityArgument func_197086_a() {
        return new EntityArgument();
    }

    /** player(): one player. */
    public static EntityArgument func_197096_c() {
        // Built exactly like entity(); in Minecraft this argument accepts players only, while here
        // only getPlayer filters out other entities.
        return new EntityArgument();
    }

    /** getEntity */
    public static Entity func_197088_a(CommandContext<CommandSource> context, String name) throws CommandSyntaxException {
        List<Entity> found = context.getArgument(name, EntitySelector.class).select(context.getSource());
        if (found.isEmpty()) throw EntitySelector.NO_ENTITY.create();
        if (found.size() > 1) throw TOO_MANY.create();
        return found.get(0);
    }

    /** getPlayer */
    public static ServerPlayerEntity func_197089_d(CommandContext<CommandSource> context, String name)
            throws CommandSyntaxException {
        List<ServerPlayerEntity> found = context.getArgument(name, EntitySelector.class).selectPlayers(context.getSource());
        if (found.size() != 1) throw found.isEmpty() ? EntitySelector.NO_PLAYER.create() : TOO_MANY.create();
        return found.get(0);
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char type = reader.canRead() ? reader.read() : ' ';
            // Accepts s, p, a and r only; Minecraft also takes @e, and selector options in
            // brackets, which are refused below.
            if ("spar".indexOf(type) < 0) {
                reader.setCursor(start);
                throw UNKNOWN_SELECTOR.createWithContext(reader, "@" + type);
            }
            if (reader.canRead() && reader.peek() == '[') throw NO_OPTIONS.createWithContext(reader);
            selector = new EntitySelector(null, type);
        } else {
            String name = reader.readUnquotedString();
            if (name.isEmpty()) throw INVALID.createWithContext(reader);
            selector = new EntitySelector(name, ' ');
        }
        if (selector.allowsMany()) {
            reader.setCursor(start);
            throw TOO_MANY.createWithContext(reader);
        }
        return selector;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (!(context.getSource() instanceof CommandSource source)) return Suggestions.empty();
        List<String> candidates = new ArrayList<>();
        if (source.func_197034_c(2)) candidates.addAll(List.of("@p", "@r", "@s"));
        for (ServerPlayerEntity player : source.func_197028_i().func_184103_al().func_181057_v()) {
            candidates.add(player.func_146103_bH().getName());
        }
        return ISuggestionProvider.func_197005_b(candidates, builder);
    }
}
