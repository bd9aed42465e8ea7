// Stand-in for Minecraft's GuiGraphics: keeps each text drawn, at its scaled position and with
// its colour, so a screen can be read back as lines.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    public record Text(String text, int x, int y, int color) {
    }

    private final PoseStack pose = new PoseStack();
    private final List<Text> texts = new ArrayList<>();

    public PoseStack pose() {
        return pose;
    }

    /**
     * fill draws nothing in this stub, unlike Minecraft, where it fills the rectangle with the
     * colour.
     */
    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        // Nothing is rendered here. The text is only recorded, and only the pose's scale is
        // applied to its position.
        texts.add(new Text(text, Math.round(x * pose.scaleX()), Math.round(y * pose.scaleY()), color));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public List<Text> texts() {
        return texts;
    }

    /** The texts drawn, one line per height, left to right. */
    public List<String> lines() {
        Map<Integer, List<Text>> rows = new TreeMap<>(texts.stream().collect(Collectors.groupingBy(Text::y)));
        return rows.values().stream()
                .map(row -> row.stream().sorted(Comparator.comparingInt(Text::x)).map(Text::text).collect(Collectors.joining("  ")))
                .toList();
    }
}
