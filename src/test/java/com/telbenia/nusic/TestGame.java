package com.telbenia.nusic;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.lwjgl.glfw.GLFW;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.client.main.Main;

/** Starts Nusic as the launcher does, in a game directory of its own, and plays the player's part. */
final class TestGame {
    /** The compact frame's top left on the 640x360 scaled screen. */
    static final int LEFT = 60;
    static final int TOP = 30;

    final Path directory;
    final class_310 client;

    private TestGame(Path directory) throws Exception {
        this.directory = directory;
        // Each call starts a client whose game directory is this one.
        this.client = Main.start(directory.toFile());
    }

    /** Writes {@code settings} (null for none) and one sine tone a "name:seconds" into nusic/, then starts. */
    static TestGame start(Path directory, String settings, String... tracks) throws Exception {
        if (settings != null) {
            Files.createDirectories(directory.resolve("config"));
            Files.writeString(directory.resolve("config/nusic.json"), settings);
        }
        Files.createDirectories(directory.resolve("nusic"));
        for (String track : tracks) {
            // Splits on every colon: "01 one.wav:3" gives "01 one.wav" for 3 s, so a name may hold
            // spaces but no colon.
            String[] nameAndSeconds = track.split(":");
            tone(directory.resolve("nusic").resolve(nameAndSeconds[0]), Integer.parseInt(nameAndSeconds[1]));
        }
        return new TestGame(directory);
    }

    static void tone(Path file, int seconds) throws IOException, InterruptedException {
        // Needs ffmpeg on the path; the file extension picks the format, -y overwrites, and
        // -nostdin keeps ffmpeg off the test's input.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-y", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=" + seconds, file.toString()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        // Any non-zero exit fails the test before the game starts.
        if (ffmpeg.waitFor() != 0) throw new IOException("ffmpeg could not make " + file);
    }

    void openScreen() {
        // The press is only counted; the screen opens on the following tick.
        client.keyPressed(GLFW.GLFW_KEY_N);
        client.tick();
    }

    /** A left click at a point of the compact frame. */
    void clickInFrame(int x, int y) {
        // Press and release at one point make a whole click; frame point (20, 66) becomes screen
        // point (80, 96).
        client.mousePressed(LEFT + x, TOP + y, 0);
        client.mouseReleased(LEFT + x, TOP + y, 0);
    }

    BufferedImage frame() {
        return client.render(0, 0);
    }

    /** The colour at scaled point (x, y) of a frame. */
    static int pixel(BufferedImage frame, int x, int y) {
        // Frames are drawn GUI_SCALE times larger than the scaled coordinates.
        return frame.getRGB(x * Main.GUI_SCALE, y * Main.GUI_SCALE);
    }

    /** The strings that the open screen draws. */
    List<String> screenTexts() {
        List<String> texts = new ArrayList<>();
        // A scratch image; only the text calls are kept.
        BufferedImage image = new BufferedImage(1280, 720, BufferedImage.TYPE_INT_ARGB);
        client.field_1755.method_25394(new class_332(image, Main.GUI_SCALE) {
            @Override
            public void method_51439(class_327 renderer, class_2561 text, int x, int y, int argb, boolean shadow) {
                texts.add(text.string());
            }
        }, 0, 0, 0f);
        return texts;
    }

    static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        // The condition is tried at least once, then every 20 ms; the AssertionError fails the
        // test as an assertion would.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out after " + timeoutMs + " ms");
            Thread.sleep(20);
        }
    }
}
