/*
 * A small flag for the language button, painted from plain colour bands. Most flags are three
 * vertical or horizontal bands; the Czech flag adds its blue triangle at the hoist.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

/**
 * Fixed 18 × 12 icon that repaints its flag on every call from the language alone, keeping no
 * other state.
 */
final class LanguageFlag implements Icon {
    private static final int WIDTH = 18, HEIGHT = 12;
    private final LauncherLanguage language;

    LanguageFlag(LauncherLanguage language) {
        this.language = language;
    }

    @Override
    public void paintIcon(Component component, Graphics g, int x, int y) {
        // Each case fills the whole 18 × 12 area before the shared border below; with no default,
        // a language without a case would show only the border.
        switch (language) {
            case UK -> horizontal(g, x, y, new Color(0, 87, 183), new Color(255, 215, 0));
            case EN -> {
                // A single band fills the field, then white 4 px bars at row 4 and column 7 are
                // overlaid by red 2 px bars at row 5 and column 8, leaving one white pixel on each
                // side of the red.
                horizontal(g, x, y, new Color(1, 33, 105));
                g.setColor(Color.WHITE);
                g.fillRect(x, y + 4, WIDTH, 4);
                g.fillRect(x + 7, y, 4, HEIGHT);
                g.setColor(new Color(200, 16, 46));
                g.fillRect(x, y + 5, WIDTH, 2);
                g.fillRect(x + 8, y, 2, HEIGHT);
            }
            case PL -> horizontal(g, x, y, Color.WHITE, new Color(220, 20, 60));
            case DE -> horizontal(g, x, y, Color.BLACK, new Color(221, 0, 0), new Color(255, 206, 0));
            case FR -> vertical(g, x, y, new Color(0, 35, 149), Color.WHITE, new Color(237, 41, 57));
            // Four 3 px bands with yellow twice in the middle give one 6 px yellow stripe between
            // two 3 px red ones.
            case ES -> horizontal(g, x, y, new Color(170, 21, 27), new Color(241, 191, 0),
                    new Color(241, 191, 0), new Color(170, 21, 27));
            case IT -> vertical(g, x, y, new Color(0, 146, 70), Color.WHITE, new Color(206, 43, 55));
            case PT -> {
                g.setColor(new Color(0, 102, 0));
                // Split at column 7 rather than in half: green takes 7 px and red the remaining
                // 11.
                g.fillRect(x, y, 7, HEIGHT);
                g.setColor(new Color(255, 0, 0));
                g.fillRect(x + 7, y, WIDTH - 7, HEIGHT);
            }
            case CS -> {
                horizontal(g, x, y, Color.WHITE, new Color(215, 20, 26));
                g.setColor(new Color(17, 69, 126));
                // Drawn after the bands so it covers them, running from both hoist corners to x +
                // 9 at half the height.
                g.fillPolygon(new int[] {x, x + 9, x}, new int[] {y, y + HEIGHT / 2, y + HEIGHT}, 3);
            }
        }
        // Drawn last over every flag; drawRect spans width + 1 pixels, hence WIDTH - 1 and HEIGHT
        // - 1 to stay inside the icon.
        g.setColor(new Color(0, 0, 0, 90));
        g.drawRect(x, y, WIDTH - 1, HEIGHT - 1);
    }

    private static void horizontal(Graphics g, int x, int y, Color... bands) {
        for (int i = 0; i < bands.length; i++) {
            g.setColor(bands[i]);
            // Each height is the difference of the integer bounds HEIGHT * i / n, so the strips
            // meet with no gap and the last ends exactly at HEIGHT: three bands give edges 0, 4,
            // 8, 12.
            g.fillRect(x, y + HEIGHT * i / bands.length, WIDTH, HEIGHT * (i + 1) / bands.length - HEIGHT * i / bands.length);
        }
    }

    private static void vertical(Graphics g, int x, int y, Color... bands) {
        for (int i = 0; i < bands.length; i++) {
            g.setColor(bands[i]);
            // The same bounds along the width: three bands give edges 0, 6, 12, 18.
            g.fillRect(x + WIDTH * i / bands.length, y, WIDTH * (i + 1) / bands.length - WIDTH * i / bands.length, HEIGHT);
        }
    }

    @Override
    public int getIconWidth() {
        return WIDTH;
    }

    @Override
    public int getIconHeight() {
        return HEIGHT;
    }
}
