// Stand-in for the game's GUI renderer: draws into a BufferedImage of the window's size, scaled by the GUI scale.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;

/** All coordinates are GUI units; the current pose translation applies to everything, scissors included. */
public class GuiGraphics {

    private final Graphics2D g2;
    private final double scale;
    private final int guiWidth;
    private final int guiHeight;
    private final PoseStack pose = new PoseStack();
    /** Scissor rectangles in image pixels; each one already cut to the one below it. */
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public GuiGraphics(Minecraft minecraft, BufferedImage target) {
        this.scale = minecraft.getWindow().getGuiScale();
        this.guiWidth = minecraft.getWindow().getGuiScaledWidth();
        this.guiHeight = minecraft.getWindow().getGuiScaledHeight();
        this.g2 = target.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    /** Ends drawing into the image. */
    public void flush() {
        // Disposing the Graphics2D ends all drawing, so any later draw call on this object fails;
        // the game's flush only draws what it has batched, and the GuiGraphics stays usable.
        g2.dispose();
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if ((color >>> 24) == 0) return;
        applyPose();
        g2.setColor(new Color(color, true));
        g2.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void hLine(int x1, int x2, int y, int color) {
        if (x2 < x1) {
            int t = x1;
            x1 = x2;
            x2 = t;
        }
        fill(x1, y, x2 + 1, y + 1, color);
    }

    /** Both end rows are left out, as in the game. */
    public void vLine(int x, int y1, int y2, int color) {
        if (y2 < y1) {
            int t = y1;
            y1 = y2;
            y2 = t;
        }
        fill(x, y1 + 1, x + 1, y2, color);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        PoseStack.Pose p = pose.last();
        int px1 = (int) Math.round((Math.min(x1, x2) + p.x()) * scale);
        int py1 = (int) Math.round((Math.min(y1, y2) + p.y()) * scale);
        int px2 = (int) Math.round((Math.max(x1, x2) + p.x()) * scale);
        int py2 = (int) Math.round((Math.max(y1, y2) + p.y()) * scale);
        Rectangle rect = new Rectangle(px1, py1, px2 - px1, py2 - py1);
        if (!scissors.isEmpty()) rect = rect.intersection(scissors.peek());
        if (rect.isEmpty()) rect = new Rectangle(rect.x, rect.y, 0, 0);
        scissors.push(rect);
        applyScissor();
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
        applyScissor();
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        return drawString(font, sink -> StringDecomposer.iterateFormatted(text, Style.EMPTY, sink), x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getVisualOrderText(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        applyPose();
        return font.draw(g2, text, x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        FormattedCharSequence seq = text.getVisualOrderText();
        drawString(font, seq, centerX - font.width(seq) / 2, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    /** A tooltip box beside the mouse, kept on screen, as the game places it. */
    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int w = 0;
        for (FormattedCharSequence line : lines) w = Math.max(w, font.width(line));
        int h = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + w > guiWidth - 4) x = Math.max(4, mouseX - 24 - w);
        if (y + h + 3 > guiHeight) y = guiHeight - h - 3;
        if (y < 4) y = 4;
        int bg = 0xF0100010;
        fill(x - 3, y - 4, x + w + 3, y - 3, bg);
        fill(x - 3, y + h + 3, x + w + 3, y + h + 4, bg);
        fill(x - 3, y - 3, x + w + 3, y + h + 3, bg);
        fill(x - 4, y - 3, x - 3, y + h + 3, bg);
        fill(x + w + 3, y - 3, x + w + 4, y + h + 3, bg);
        fill(x - 3, y - 3, x + w + 3, y - 2, 0x505000FF);
        fill(x - 3, y + h + 2, x + w + 3, y + h + 3, 0x5028007F);
        fill(x - 3, y - 2, x - 2, y + h + 2, 0x505000FF);
        fill(x + w + 2, y - 2, x + w + 3, y + h + 2, 0x505000FF);
        for (int i = 0; i < lines.size(); i++) {
            drawString(font, lines.get(i), x, y, 0xFFFFFFFF, true);
            y += i == 0 ? 12 : 10;
        }
    }

    private void applyPose() {
        PoseStack.Pose p = pose.last();
        g2.setTransform(new AffineTransform(scale, 0, 0, scale, p.x() * scale, p.y() * scale));
    }

    private void applyScissor() {
        // The clip is set in image pixels; Graphics2D keeps it there when the transform changes.
        g2.setTransform(new AffineTransform());
        g2.setClip(scissors.isEmpty() ? null : scissors.peek());
    }
}
