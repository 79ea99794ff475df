// Stand-in written for this project for brigadier's LiteralArgumentBuilder.
package com.mojang.brigadier.builder;

import java.util.Map;

/**
 * Constructor is public here; brigadier's is protected.
 */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {

    private final String literal;

    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    @Override
    protected boolean accepts(String word, Map<String, Object> arguments) {
        return literal.equals(word);
    }
}
