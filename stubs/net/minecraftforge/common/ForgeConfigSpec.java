// Stand-in for Forge's ForgeConfigSpec: integer values in a range, loaded from a TOML file of
// "key = value" lines; a missing, unreadable or out-of-range value falls back to its default.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForgeConfigSpec {
    private final List<IntValue> values;
    private boolean loaded;

    private ForgeConfigSpec(List<IntValue> values) {
        this.values = List.copyOf(values);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reads once and never writes back; Forge parses full TOML and saves missing or corrected
     * entries to the file.
     */
    public void load(Path file) {
        Map<String, String> entries = new HashMap<>();
        try {
            for (String line : Files.exists(file) ? Files.readAllLines(file) : List.<String>of()) {
                String content = line.contains("#") ? line.substring(0, line.indexOf('#')) : line;
                int equals = content.indexOf('=');
                // Section headers and quotes are not parsed.
                if (equals > 0) {
                    entries.put(content.substring(0, equals).trim(), content.substring(equals + 1).trim());
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        values.forEach(value -> value.load(entries.get(value.path)));
        loaded = true;
    }

    public static class Builder {
        private final List<IntValue> values = new ArrayList<>();

        /**
         * Drops the comment; Forge writes it above the next value in the file.
         */
        public Builder comment(String comment) {
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            IntValue value = new IntValue(path, defaultValue, min, max);
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }
    }

    public static class IntValue {
        private final String path;
        private final int defaultValue;
        private final int min;
        private final int max;
        private int value;

        private IntValue(String path, int defaultValue, int min, int max) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.value = defaultValue;
        }

        private void load(String text) {
            try {
                int parsed = Integer.parseInt(text);
                value = parsed >= min && parsed <= max ? parsed : defaultValue;
            } catch (NumberFormatException exception) {
                value = defaultValue;
            }
        }

        public int get() {
            return value;
        }
    }
}
