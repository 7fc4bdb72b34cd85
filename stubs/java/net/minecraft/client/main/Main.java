// Stand-in for Minecraft's launcher (net.minecraft.client.main.Main) with Fabric Loader's part: it starts the
// client in the working directory, runs the client entrypoints that fabric.mod.json names, and shows the game in
// a 1280x720 window at GUI scale 2.
package net.minecraft.client.main;

import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_310;

public final class Main {
    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;
    public static final int GUI_SCALE = 2;

    private Main() {}

    public static void main(String[] args) throws Exception {
        class_310 client = start(new File("").getAbsoluteFile());
        SwingUtilities.invokeLater(() -> show(client));
    }

    /** Creates the client with {@code runDirectory} as run directory and initializes the mods as Fabric does. */
    public static class_310 start(File runDirectory) throws IOException, ReflectiveOperationException {
        class_310 client = new class_310(runDirectory, WIDTH, HEIGHT, GUI_SCALE);
        try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"),
                StandardCharsets.UTF_8)) {
            // Runs only the client entrypoints of the one fabric.mod.json found on the class path,
            // whereas Fabric Loader gathers every mod's entries and runs their main entrypoints
            // first.
            for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject()
                    .getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance())
                        .onInitializeClient();
            }
        }
        return client;
    }

    private static void show(class_310 client) {
        int[] mouse = new int[2];
        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics graphics) {
                graphics.drawImage(client.render(mouse[0], mouse[1]), 0, 0, null);
            }
        };
        panel.setPreferredSize(new java.awt.Dimension(WIDTH, HEIGHT));
        panel.setFocusable(true);
        panel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                // GLFW shares AWT's codes for letters and digits; Escape differs.
                client.keyPressed(event.getKeyCode() == KeyEvent.VK_ESCAPE ? class_310.KEY_ESCAPE : event.getKeyCode());
            }
        });
        MouseAdapter mouseInput = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                move(event);
                client.mousePressed(mouse[0], mouse[1], button(event));
            }

            @Override
            public void mouseReleased(MouseEvent event) {
                move(event);
                client.mouseReleased(mouse[0], mouse[1], button(event));
            }

            @Override
            public void mouseDragged(MouseEvent event) {
                int lastX = mouse[0];
                int lastY = mouse[1];
                move(event);
                client.mouseDragged(mouse[0], mouse[1], SwingUtilities.isRightMouseButton(event) ? 1 : 0,
                        mouse[0] - lastX, mouse[1] - lastY);
            }

            @Override
            public void mouseMoved(MouseEvent event) {
                move(event);
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent event) {
                client.mouseScrolled(mouse[0], mouse[1], -event.getPreciseWheelRotation());
            }

            private void move(MouseEvent event) {
                // Integer division truncates to whole GUI pixels, whereas Minecraft passes scaled
                // mouse positions as doubles that keep their fraction.
                mouse[0] = event.getX() / GUI_SCALE;
                mouse[1] = event.getY() / GUI_SCALE;
            }

            private int button(MouseEvent event) {
                return SwingUtilities.isRightMouseButton(event) ? 1 : SwingUtilities.isMiddleMouseButton(event) ? 2 : 0;
            }
        };
        panel.addMouseListener(mouseInput);
        panel.addMouseMotionListener(mouseInput);
        panel.addMouseWheelListener(mouseInput);

        JFrame frame = new JFrame("Minecraft 1.21.9 (Nusic stand-in)");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(panel);
        frame.pack();
        frame.setResizable(false);
        frame.setVisible(true);
        panel.requestFocusInWindow();
        new Timer(50, event -> client.tick()).start();
        new Timer(16, event -> panel.repaint()).start();
    }
}
