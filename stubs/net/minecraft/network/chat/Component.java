// Stand-in for Minecraft's Component: chat text, literal or translated through Language.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent translatable(String key, Object... arguments) {
        return new MutableComponent(key, arguments);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
