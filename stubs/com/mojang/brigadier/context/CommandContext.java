// Stand-in for Brigadier: the command context, with the dispatcher, literal builder, command and syntax error nested; it parses for real.
package com.mojang.brigadier.context;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public class CommandContext<S> {
    private final S source;

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }

    public interface Command<S> {
        int run(CommandContext<S> context) throws CommandSyntaxException;
    }

    public static class CommandSyntaxException extends Exception {
        public CommandSyntaxException(String message) {
            super(message);
        }
    }

    public static class LiteralArgumentBuilder<S> {
        private final String literal;
        private final Map<String, LiteralArgumentBuilder<S>> children = new HashMap<>();
        private Predicate<S> requirement = source -> true;
        private Command<S> command;

        public LiteralArgumentBuilder(String literal) {
            this.literal = literal;
        }

        public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
            // A second child with the same literal replaces the first here, where Brigadier merges
            // both nodes' children.
            children.put(child.literal, child);
            return this;
        }

        public LiteralArgumentBuilder<S> requires(Predicate<S> requirement) {
            this.requirement = requirement;
            return this;
        }

        public LiteralArgumentBuilder<S> executes(Command<S> command) {
            this.command = command;
            return this;
        }
    }

    public static class CommandDispatcher<S> {
        private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

        public void register(LiteralArgumentBuilder<S> command) {
            root.then(command);
        }

        public int execute(String input, S source) throws CommandSyntaxException {
            LiteralArgumentBuilder<S> node = root;
            // Only literal words split on spaces are matched; Brigadier also parses argument
            // nodes.
            for (String word : input.trim().split(" +")) {
                node = node.children.get(word);
                if (node == null || !node.requirement.test(source)) {
                    throw new CommandSyntaxException("Unknown or forbidden command: " + input);
                }
            }
            if (node.command == null) {
                throw new CommandSyntaxException("Incomplete command: " + input);
            }
            return node.command.run(new CommandContext<>(source));
        }
    }
}
