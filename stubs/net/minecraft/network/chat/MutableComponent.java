// Stand-in for Minecraft's MutableComponent: literal text or a translation key with arguments,
// followed by appended siblings, with an optional colour.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    final String text;
    /** Null for literal text; otherwise text is the translation key. */
    final Object[] arguments;
    final List<Component> siblings = new ArrayList<>();
    ChatFormatting color;

    MutableComponent(String text, Object[] arguments) {
        this.text = text;
        this.arguments = arguments;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting color) {
        this.color = color;
        return this;
    }

    @Override
    public String getString() {
        StringBuilder result = new StringBuilder(arguments == null ? text : translate());
        siblings.forEach(sibling -> result.append(sibling.getString()));
        return result.toString();
    }

    private String translate() {
        String pattern = Language.getInstance().getOrDefault(text);
        Object[] resolved = new Object[arguments.length];
        for (int index = 0; index < arguments.length; index++) {
            resolved[index] = arguments[index] instanceof Component component ? component.getString() : String.valueOf(arguments[index]);
        }
        try {
            // Takes any Java format specifier; Minecraft parses only %s, %n$s and %% itself.
            return String.format(Locale.ROOT, pattern, resolved);
        } catch (IllegalFormatException exception) {
            return pattern;
        }
    }
}
