// Stand-in written for this project for brigadier's ArgumentBuilder.
// The builders double as the nodes of the command tree.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

@SuppressWarnings("unchecked")
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {

    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return (T) this;
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return (T) this;
    }

    public T executes(Command<S> command) {
        this.command = command;
        return (T) this;
    }

    public Command<S> getCommand() {
        return command;
    }

    /**
     * The child that word leads to. A child whose requirement fails for the source is not there
     * for it.
     */
    public ArgumentBuilder<S, ?> child(String word, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> child : children)
            if (child.requirement.test(source) && child.accepts(word, arguments))
                return child;
        throw new CommandSyntaxException("Unknown or incomplete command: " + word);
    }

    /**
     * Whether word matches this node; an argument node stores the parsed value in arguments.
     */
    protected abstract boolean accepts(String word, Map<String, Object> arguments) throws CommandSyntaxException;
}
