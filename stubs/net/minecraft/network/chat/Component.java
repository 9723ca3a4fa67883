// Stand-in for Minecraft's text component: literal or translated, resolved from the loaded language file.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Map;

public final class Component {
    public static Map<String, String> language = Map.of();
    private final String text;
    private final Object[] args;

    private Component(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    public String getString() {
        if (args == null) {
            return text;
        }
        Object[] resolved = Arrays.stream(args).map(arg -> arg instanceof Component component ? component.getString() : arg).toArray();
        // Arguments fill the pattern through String.format, which accepts specifiers such as %d
        // that the game's translations reject.
        return String.format(language.getOrDefault(text, text), resolved);
    }
}
