// Stand-in for Brigadier's built-in syntax errors: the reader's, the number types' and the dispatcher's.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/**
 * Only the int, double, literal, quote, escape, symbol and dispatcher errors are here; Brigadier's
 * class also has the float, long, boolean and other reader errors.
 */
public class BuiltInExceptions {
    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    private static DynamicCommandExceptionType dynamic(String before, String after) {
        return new DynamicCommandExceptionType(value -> new LiteralMessage(before + value + after));
    }

    private static Dynamic2CommandExceptionType bound(String type, String relation) {
        return new Dynamic2CommandExceptionType((found, limit) ->
            new LiteralMessage(type + " must not be " + relation + " " + limit + ", found " + found));
    }

    /**
     * Each message type is an instance field, so every BuiltInExceptions object has its own; in
     * Brigadier they are static and shared.
     */
    private final Dynamic2CommandExceptionType integerTooLow = bound("Integer", "less than");
    private final Dynamic2CommandExceptionType integerTooHigh = bound("Integer", "more than");
    private final Dynamic2CommandExceptionType doubleTooLow = bound("Double", "less than");
    private final Dynamic2CommandExceptionType doubleTooHigh = bound("Double", "more than");
    private final DynamicCommandExceptionType literalIncorrect = dynamic("Expected literal ", "");
    private final SimpleCommandExceptionType readerExpectedStartOfQuote = simple("Expected quote to start a string");
    private final SimpleCommandExceptionType readerExpectedEndOfQuote = simple("Unclosed quoted string");
    private final DynamicCommandExceptionType readerInvalidEscape =
        dynamic("Invalid escape sequence '", "' in quoted string");
    private final DynamicCommandExceptionType readerInvalidInt = dynamic("Invalid integer '", "'");
    private final SimpleCommandExceptionType readerExpectedInt = simple("Expected integer");
    private final DynamicCommandExceptionType readerInvalidDouble = dynamic("Invalid double '", "'");
    private final SimpleCommandExceptionType readerExpectedDouble = simple("Expected double");
    private final DynamicCommandExceptionType readerExpectedSymbol = dynamic("Expected '", "'");
    private final SimpleCommandExceptionType dispatcherUnknownCommand = simple("Unknown or incomplete command");
    private final SimpleCommandExceptionType dispatcherUnknownArgument = simple("Incorrect argument for command");
    private final SimpleCommandExceptionType dispatcherExpectedArgumentSeparator =
        simple("Expected whitespace to end one argument, but found trailing data");

    public Dynamic2CommandExceptionType integerTooLow() {
        return integerTooLow;
    }

    public Dynamic2CommandExceptionType integerTooHigh() {
        return integerTooHigh;
    }

    public Dynamic2CommandExceptionType doubleTooLow() {
        return doubleTooLow;
    }

    public Dynamic2CommandExceptionType doubleTooHigh() {
        return doubleTooHigh;
    }

    public DynamicCommandExceptionType literalIncorrect() {
        return literalIncorrect;
    }

    public SimpleCommandExceptionType readerExpectedStartOfQuote() {
        return readerExpectedStartOfQuote;
    }

    public SimpleCommandExceptionType readerExpectedEndOfQuote() {
        return readerExpectedEndOfQuote;
    }

    public DynamicCommandExceptionType readerInvalidEscape() {
        return readerInvalidEscape;
    }

    public DynamicCommandExceptionType readerInvalidInt() {
        return readerInvalidInt;
    }

    public SimpleCommandExceptionType readerExpectedInt() {
        return readerExpectedInt;
    }

    public DynamicCommandExceptionType readerInvalidDouble() {
        return readerInvalidDouble;
    }

    public SimpleCommandExceptionType readerExpectedDouble() {
        return readerExpectedDouble;
    }

    public DynamicCommandExceptionType readerExpectedSymbol() {
        return readerExpectedSymbol;
    }

    public SimpleCommandExceptionType dispatcherUnknownCommand() {
        return dispatcherUnknownCommand;
    }

    public SimpleCommandExceptionType dispatcherUnknownArgument() {
        return dispatcherUnknownArgument;
    }

    public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() {
        return dispatcherExpectedArgumentSeparator;
    }
}
