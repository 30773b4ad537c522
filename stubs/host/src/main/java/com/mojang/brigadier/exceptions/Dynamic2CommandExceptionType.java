// Stand-in for Brigadier's Dynamic2CommandExceptionType: an error whose message is made from two values.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;
import java.util.function.BiFunction;

public class Dynamic2CommandExceptionType {
    private final BiFunction<Object, Object, Message> function;

    public Dynamic2CommandExceptionType(BiFunction<Object, Object, Message> function) {
        this.function = function;
    }

    public CommandSyntaxException create(Object a, Object b) {
        // The exception does not record this type, unlike Brigadier's, whose getType returns it.
        return new CommandSyntaxException(function.apply(a, b));
    }

    public CommandSyntaxException createWithContext(StringReader reader, Object a, Object b) {
        return new CommandSyntaxException(function.apply(a, b), reader.getString(), reader.getCursor());
    }
}
