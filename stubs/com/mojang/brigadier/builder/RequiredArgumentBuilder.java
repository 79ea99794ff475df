// Stand-in written for this project for brigadier's RequiredArgumentBuilder.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {

    private final String name;
    private final ArgumentType<T> type;

    public RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    @Override
    protected boolean accepts(String word, Map<String, Object> arguments) throws CommandSyntaxException {
        // A failed parse throws at once, so later siblings are never tried; brigadier records the
        // error and tries other branches.
        arguments.put(name, type.parse(word));
        return true;
    }
}
