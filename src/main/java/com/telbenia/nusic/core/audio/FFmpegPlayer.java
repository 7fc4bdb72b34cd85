/*
 * Plays audio by running ffmpeg to decode a local file or a URL into raw 16-bit stereo 44.1 kHz
 * PCM on its stdout, which a daemon thread copies into a Java Sound SourceDataLine. A second
 * daemon thread reads ffmpeg's stderr to pick up the track duration. Play, stop, pause, resume and
 * a seek during playback each bump a shared generation counter. Every audio thread remembers the
 * generation it started with, and once the counter moves on it stops writing, leaves shared fields
 * alone and skips the finished callback. Pause and seek kill the process and later start a new one
 * at the remembered position, so no process survives a pause.
 */
package com.telbenia.nusic.core.audio;

import com.telbenia.nusic.core.Track;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class FFmpegPlayer {

    /**
     * SAMPLE_RATE and CHANNELS feed both the ffmpeg arguments and the AudioFormat, so they must
     * stay in step; the 176400 bytes-per-second constant in the position update is 44100 × 2
     * channels × 2 bytes and must change with them.
     */
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 2;

    /*
     * 16384 байт ≈ 92 мс PCM.
     */
    private static final int BUFFER_SIZE = 16384;

    /**
     * Matches ffmpeg's stderr header line, e.g. "Duration: 00:03:25.50"; the seconds group may
     * carry a fraction.
     */
    private static final Pattern DURATION_PATTERN =
            Pattern.compile("Duration:\\s*(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    /**
     * Guards compound checks that pair flags with the generation counter, so a state change and a
     * generation bump are seen together by the audio thread.
     */
    private final Object lock = new Object();

    /**
     * process and line belong to the current generation only: the audio thread publishes them
     * under the lock after checking its generation, and the stop methods take and null them before
     * releasing them outside the lock.
     */
    private volatile Process process;
    private volatile SourceDataLine line;

    /**
     * stopped is set by stopInternal and cleared again by play, playStream, resume and seek;
     * paused makes the read loop exit and blocks the finished callback.
     */
    private volatile boolean playing;
    private volatile boolean paused;
    private volatile boolean stopped;
    private volatile boolean stream;

    /**
     * positionMs is advanced by the audio thread from bytes written; pausePositionMs is where
     * resume restarts; durationMs stays 0 until a Duration line is parsed.
     */
    private volatile long positionMs;
    private volatile long durationMs;
    private volatile long pausePositionMs;

    private volatile float volume = 1.0F;
    private volatile Runnable finishedCallback;

    /**
     * Incremented on every start or interruption; a thread whose captured value differs from this
     * one is superseded and must only clean up its own process and line.
     */
    private final AtomicLong generation = new AtomicLong(0);

    private Thread audioThread;
    private Thread errorThread;

    /**
     * At most one of these is set, and resume and seek use it to start a new ffmpeg process at
     * another offset.
     */
    private File currentFile;
    private String currentUrl;

    private volatile long playbackStartMs;
    private volatile long seekOffsetMs;

    /**
     * The generation is bumped before stopInternal so the old audio thread already sees itself as
     * superseded and cannot fire the old callback. stopInternal(false) sets stopped, which the
     * block below then clears.
     */
    public void play(File file, Runnable onFinished) {
        // A null or missing file returns early and leaves any current playback running.
        if (file == null || !file.exists()) {
            System.out.println("[Nusic] FFmpegPlayer: file does not exist: " + file);
            return;
        }

        long newGeneration = generation.incrementAndGet();

        stopInternal(false);

        synchronized (lock) {
            currentFile = file;
            currentUrl = null;
            stream = false;

            playing = true;
            paused = false;
            stopped = false;

            positionMs = 0;
            pausePositionMs = 0;
            seekOffsetMs = 0;
            durationMs = 0;

            finishedCallback = onFinished;
        }

        System.out.println("[Nusic] FFmpegPlayer starting: " + file.getName());

        startProcess(file.getAbsolutePath(), null, newGeneration, 0);
    }

    public void playStream(String url, Runnable onFinished) {
        // A null or blank URL returns silently without touching current playback.
        if (url == null || url.isBlank()) {
            return;
        }

        long newGeneration = generation.incrementAndGet();

        stopInternal(false);

        synchronized (lock) {
            currentFile = null;
            currentUrl = url;
            stream = true;

            playing = true;
            paused = false;
            stopped = false;

            positionMs = 0;
            pausePositionMs = 0;
            seekOffsetMs = 0;
            durationMs = 0;

            finishedCallback = onFinished;
        }

        System.out.println("[Nusic] FFmpegPlayer starting stream: " + url);

        startProcess(null, url, newGeneration, 0);
    }

    /**
     * Runs everything on a new daemon thread so callers never block on process start or audio
     * output. The thread starts ffmpeg, publishes the process and line only if its generation is
     * still current, pumps PCM until EOF or interruption, then in finally releases its own
     * resources and, only for a clean end of the current generation, runs the finished callback.
     */
    private void startProcess(String filePath, String url, long processGeneration, long startPositionMs) {
        Thread thread = new Thread(() -> {
            Process localProcess = null;
            SourceDataLine localLine = null;
            boolean naturallyFinished = false;

            try {
                String ffmpeg = FFmpegManager.getPath();

                System.out.println("[Nusic] FFmpeg: " + ffmpeg);

                ProcessBuilder pb;

                // The two branches differ only in the -i input. -ss is placed before -i so ffmpeg
                // seeks in the input, and "-" sends raw s16le samples to stdout.
                if (url != null) {
                    pb = new ProcessBuilder(
                            ffmpeg,
                            "-hide_banner",
                            "-loglevel", "info",
                            "-ss", formatSeconds(startPositionMs),
                            "-i", url,
                            "-vn",
                            "-f", "s16le",
                            "-acodec", "pcm_s16le",
                            "-ar", String.valueOf(SAMPLE_RATE),
                            "-ac", String.valueOf(CHANNELS),
                            "-"
                    );
                } else {
                    pb = new ProcessBuilder(
                            ffmpeg,
                            "-hide_banner",
                            "-loglevel", "info",
                            "-ss", formatSeconds(startPositionMs),
                            "-i", filePath,
                            "-vn",
                            "-f", "s16le",
                            "-acodec", "pcm_s16le",
                            "-ar", String.valueOf(SAMPLE_RATE),
                            "-ac", String.valueOf(CHANNELS),
                            "-"
                    );
                }

                // stderr читаем отдельно: оттуда берётся Duration.
                pb.redirectErrorStream(false);

                localProcess = pb.start();

                // A stop or seek may have happened while ffmpeg was launching; the new process is
                // then killed and never published, so it cannot overwrite a newer generation's
                // process. The return still runs finally, which only touches local resources.
                synchronized (lock) {
                    if (processGeneration != generation.get()) {
                        localProcess.destroyForcibly();
                        return;
                    }

                    process = localProcess;
                }

                // A local copy is needed because the lambda requires an effectively final
                // variable.
                Process processForError = localProcess;

                // stderr is drained on its own thread for the Duration line; reading it
                // continuously also keeps ffmpeg from stalling on a full stderr pipe.
                errorThread = new Thread(
                        () -> readErrorStream(processForError, processGeneration),
                        "Nusic FFmpeg Error Thread"
                );
                errorThread.setDaemon(true);
                errorThread.start();

                // Must match ffmpeg's output: signed, little-endian (the final false), 4-byte
                // frames of 2 channels × 2 bytes, frame rate equal to sample rate.
                AudioFormat format = new AudioFormat(
                        AudioFormat.Encoding.PCM_SIGNED,
                        SAMPLE_RATE,
                        16,
                        CHANNELS,
                        CHANNELS * 2,
                        SAMPLE_RATE,
                        false
                );

                DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
                localLine = (SourceDataLine) AudioSystem.getLine(info);

                // The volume is set before start so the first samples already play at the chosen
                // level.
                localLine.open(format, BUFFER_SIZE);
                applyVolume(localLine);
                localLine.start();

                // Checked again because opening the line takes time; on a mismatch the line is
                // never published and finally closes it.
                synchronized (lock) {
                    if (processGeneration != generation.get()) {
                        localProcess.destroyForcibly();
                        return;
                    }

                    line = localLine;

                    playbackStartMs = System.currentTimeMillis();
                    seekOffsetMs = startPositionMs;
                }

                InputStream input = localProcess.getInputStream();
                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;

                long bytesPlayed = 0;

                // Each chunk rechecks generation, stopped and paused under the lock. write blocks
                // until the line has room, which paces the loop to playback speed. When pause or
                // seek closes the line and kills the process, the read ends or throws and the
                // thread leaves through finally.
                while ((bytesRead = input.read(buffer)) != -1) {
                    synchronized (lock) {
                        if (processGeneration != generation.get()) {
                            break;
                        }

                        if (stopped) {
                            break;
                        }

                        if (paused) {
                            break;
                        }
                    }

                    if (bytesRead > 0) {
                        localLine.write(buffer, 0, bytesRead);

                        // The position counts bytes handed to the line from the seek offset:
                        // starting at 30000 ms, after 352800 bytes it is 30000 + 352800 × 1000 /
                        // 176400 = 32000 ms.
                        bytesPlayed += bytesRead;

                        /*
                         * Позиция считается от точки seek.
                         * Для 44100 stereo 16-bit: 176400 байт в секунду.
                         */
                        positionMs = startPositionMs + (bytesPlayed * 1000L / 176400L);
                    }
                }

                int exitCode;

                try {
                    // An interrupt here comes from stopInternal; returning leaves
                    // naturallyFinished false, so no callback runs.
                    exitCode = localProcess.waitFor();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }

                // A natural finish needs the current generation, no stop or pause, and exit code
                // 0, so a killed process never counts as a finished track.
                synchronized (lock) {
                    naturallyFinished =
                            processGeneration == generation.get()
                                    && !stopped
                                    && !paused
                                    && exitCode == 0;
                }

            } catch (Exception e) {
                // Errors caused by a stop or a superseding call, such as a closed line or killed
                // process, are not logged.
                synchronized (lock) {
                    if (processGeneration == generation.get() && !stopped) {
                        System.err.println("[Nusic] FFmpeg playback error: " + e.getMessage());
                    }
                }

            } finally {
                // drain lets buffered audio play out after a natural end; each step swallows
                // exceptions because stopInternal may already have closed the line.
                if (localLine != null) {
                    try {
                        localLine.drain();
                    } catch (Exception ignored) {
                    }

                    try {
                        localLine.stop();
                    } catch (Exception ignored) {
                    }

                    try {
                        localLine.close();
                    } catch (Exception ignored) {
                    }
                }

                // A gentle destroy first, then a forced kill if ffmpeg has not exited within 300
                // ms.
                if (localProcess != null && localProcess.isAlive()) {
                    localProcess.destroy();

                    try {
                        if (!localProcess.waitFor(300, TimeUnit.MILLISECONDS)) {
                            localProcess.destroyForcibly();
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        localProcess.destroyForcibly();
                    }
                }

                boolean callFinished;

                // Only the current generation resets shared fields, so a superseded thread cannot
                // null the process or line that a newer thread published. When the duration is
                // known, the position snaps to it, so the end shows as reached.
                synchronized (lock) {
                    callFinished = naturallyFinished && processGeneration == generation.get();

                    if (processGeneration == generation.get()) {
                        process = null;
                        line = null;
                        playing = false;
                        paused = false;

                        if (durationMs > 0) {
                            positionMs = durationMs;
                        }
                    }
                }

                // The callback is read under the lock but run outside it, so it may start new
                // playback from this thread; stopInternal then skips interrupting the current
                // thread.
                if (callFinished) {
                    Runnable callback;

                    synchronized (lock) {
                        callback = finishedCallback;
                    }

                    if (callback != null) {
                        try {
                            callback.run();
                        } catch (Throwable t) {
                            System.err.println("[Nusic] Finished callback error:");
                            t.printStackTrace();
                        }
                    }
                }
            }
        }, "Nusic Audio Thread");

        // audioThread always points at the most recently started thread; daemon status keeps it
        // from blocking JVM exit.
        thread.setDaemon(true);
        audioThread = thread;
        thread.start();
    }

    /**
     * Reads until ffmpeg closes stderr, feeding each line to parseDuration. A generation change is
     * noticed only when the next line arrives; read errors after the process is killed are
     * swallowed.
     */
    private void readErrorStream(Process process, long processGeneration) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8))) {

            String line;

            while ((line = reader.readLine()) != null) {
                if (processGeneration != generation.get()) {
                    return;
                }

                parseDuration(line);
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * For "Duration: 00:03:25.50" this gives 0 + 3 × 60000 + 25500 = 205500 ms. Results of zero
     * and parse failures are ignored, and a later matching line overwrites an earlier one.
     */
    private void parseDuration(String line) {
        if (line == null) {
            return;
        }

        Matcher matcher = DURATION_PATTERN.matcher(line);

        if (!matcher.find()) {
            return;
        }

        try {
            long hours = Long.parseLong(matcher.group(1));
            long minutes = Long.parseLong(matcher.group(2));
            double seconds = Double.parseDouble(matcher.group(3));

            long parsedDuration =
                    hours * 60L * 60L * 1000L +
                            minutes * 60L * 1000L +
                            (long) (seconds * 1000.0);

            if (parsedDuration > 0) {
                durationMs = parsedDuration;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Bumping the generation first keeps the running thread from treating the kill as a natural
     * finish, so no callback fires.
     */
    public void stop() {
        generation.incrementAndGet();
        stopInternal(true);
    }

    /**
     * Handles are taken under the lock and released outside it, so the 300 ms process wait never
     * holds the lock. flush discards buffered audio so output stops at once. The interrupt wakes
     * the audio thread out of waitFor, and is skipped when stop comes from that thread itself,
     * e.g. from a finished callback that starts the next track.
     */
    private void stopInternal(boolean clearState) {
        Process processToStop;
        SourceDataLine lineToStop;
        Thread threadToStop;

        synchronized (lock) {
            stopped = true;
            playing = false;
            paused = false;

            processToStop = process;
            lineToStop = line;
            threadToStop = audioThread;

            process = null;
            line = null;

            if (clearState) {
                positionMs = 0;
                pausePositionMs = 0;
                currentFile = null;
                currentUrl = null;
                stream = false;
                durationMs = 0;
            }
        }

        if (lineToStop != null) {
            try {
                lineToStop.stop();
            } catch (Exception ignored) {
            }

            try {
                lineToStop.flush();
            } catch (Exception ignored) {
            }

            try {
                lineToStop.close();
            } catch (Exception ignored) {
            }
        }

        if (processToStop != null) {
            try {
                processToStop.destroy();
            } catch (Exception ignored) {
            }

            try {
                if (processToStop.isAlive()) {
                    if (!processToStop.waitFor(300, TimeUnit.MILLISECONDS)) {
                        processToStop.destroyForcibly();
                    }
                }
            } catch (Exception ignored) {
            }
        }

        if (threadToStop != null && threadToStop != Thread.currentThread()) {
            try {
                threadToStop.interrupt();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Only acts while playing and not paused. The position is saved and the generation bumped
     * inside the lock, so the audio thread breaks out and its finally leaves paused and playing as
     * set here.
     */
    public void pause() {
        synchronized (lock) {
            if (!playing || paused) {
                return;
            }

            pausePositionMs = getPosition();
            paused = true;
            playing = false;

            generation.incrementAndGet();
        }

        stopCurrentProcessOnly();
    }

    /**
     * Starts a new process at the saved pause position under a fresh generation, reusing the
     * remembered file or URL.
     */
    public void resume() {
        File file;
        String url;
        long position;
        long newGeneration;

        synchronized (lock) {
            if (!paused) {
                return;
            }

            file = currentFile;
            url = currentUrl;
            position = pausePositionMs;

            paused = false;
            playing = true;
            stopped = false;

            newGeneration = generation.incrementAndGet();
        }

        System.out.println("[Nusic] FFmpegPlayer resume at " + position + " ms");

        startProcess(
                file == null ? null : file.getAbsolutePath(),
                url,
                newGeneration,
                position
        );
    }

    /**
     * Unlike stopInternal it changes no flags, discards nothing explicitly, waits for nothing and
     * interrupts no thread; the caller has already bumped the generation or set the flags.
     */
    private void stopCurrentProcessOnly() {
        Process processToStop;
        SourceDataLine lineToStop;

        synchronized (lock) {
            processToStop = process;
            lineToStop = line;

            process = null;
            line = null;
        }

        if (lineToStop != null) {
            try {
                lineToStop.stop();
            } catch (Exception ignored) {
            }

            try {
                lineToStop.close();
            } catch (Exception ignored) {
            }
        }

        if (processToStop != null) {
            try {
                processToStop.destroy();
            } catch (Exception ignored) {
            }

            try {
                if (processToStop.isAlive()) {
                    processToStop.destroyForcibly();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Does nothing when neither playing nor paused.
     */
    public void togglePause() {
        if (isPaused()) {
            resume();
        } else if (isPlaying()) {
            pause();
        }
    }

    /**
     * The target is clamped to [0, duration] when the duration is known, else only at 0:
     * seek(-500) gives 0, and seek(400000) with a duration of 205500 gives 205500. While paused
     * only the position changes, so resume starts there.
     */
    public void seek(long millis) {
        long target;

        synchronized (lock) {
            if (durationMs > 0) {
                target = Math.max(0, Math.min(millis, durationMs));
            } else {
                target = Math.max(0, millis);
            }

            pausePositionMs = target;
            positionMs = target;

            // Если пауза — только обновляем позицию.
            if (paused) {
                return;
            }
        }

        File file;
        String url;
        boolean wasPlaying;

        synchronized (lock) {
            file = currentFile;
            url = currentUrl;
            wasPlaying = playing;
        }

        // After a stop or a finished track only the stored position moves, and nothing restarts.
        if (!wasPlaying) {
            return;
        }

        long newGeneration = generation.incrementAndGet();

        stopCurrentProcessOnly();

        synchronized (lock) {
            stopped = false;
            paused = false;
            playing = true;
        }

        startProcess(
                file == null ? null : file.getAbsolutePath(),
                url,
                newGeneration,
                target
        );
    }

    /**
     * Returns positionMs, clamped at 0 while playing or paused.
     */
    public long getPosition() {
        if (!playing && !paused) {
            return positionMs;
        }

        return Math.max(0, positionMs);
    }

    /** The track of the file being played or paused, null for a stream or when stopped. */
    public Track getCurrentTrack() {
        // A new Track is built on every call from one unlocked read of the field.
        File file = currentFile;
        return file == null ? null : new Track(file);
    }

    /**
     * Stays 0 until ffmpeg reports a Duration line, which a stream may never do.
     */
    public long getDuration() {
        return Math.max(0, durationMs);
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isStream() {
        return stream;
    }

    /**
     * The value is clamped to [0, 1], so 1.5 becomes 1.0. It applies at once to the current line,
     * and a line opened later gets it in startProcess.
     */
    public void setVolume(float volume) {
        this.volume = Math.max(0.0F, Math.min(1.0F, volume));

        SourceDataLine currentLine = line;

        if (currentLine != null) {
            applyVolume(currentLine);
        }
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Converts linear volume to decibels as 20 × log10(v): 1.0 gives 0 dB and 0.5 about -6.02 dB.
     * Values at or below 0.0001 use the control's minimum, since log10(0) is negative infinity.
     * Lines without MASTER_GAIN keep their level.
     */
    private void applyVolume(SourceDataLine targetLine) {
        try {
            if (targetLine.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                FloatControl control =
                        (FloatControl) targetLine.getControl(FloatControl.Type.MASTER_GAIN);

                float min = control.getMinimum();
                float max = control.getMaximum();

                if (volume <= 0.0001F) {
                    control.setValue(min);
                } else {
                    float db = (float) (20.0 * Math.log10(volume));
                    control.setValue(Math.max(min, Math.min(max, db)));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 61234 ms becomes "61.234". Locale.US keeps the decimal point a dot whatever the default
     * locale, and negative input becomes "0.000".
     */
    private String formatSeconds(long millis) {
        double seconds = Math.max(0, millis) / 1000.0;
        return String.format(Locale.US, "%.3f", seconds);
    }
}
