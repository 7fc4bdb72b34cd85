// Stand-in for a sound card, for machines with none: a javax.sound.sampled MixerProvider whose one mixer hands out
// SourceDataLines that take PCM and pace write() to real time, bytes / (frame size x frame rate). The JDK asks its
// own providers first, so a real sound card still wins. Mixer and line are proxies of the members Java Sound calls.
package nusic.stubs.sound;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class PacedMixerProvider extends MixerProvider {
    private static final Mixer.Info INFO = new PacedInfo();

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info != null && info != INFO) throw new IllegalArgumentException("Not this provider's mixer: " + info);
        return proxy(Mixer.class, (proxy, method, args) -> switch (method.getName()) {
            case "getMixerInfo" -> INFO;
            case "isLineSupported" -> ((Line.Info) args[0]).getLineClass() == SourceDataLine.class;
            case "getMaxLines" -> AudioSystem.NOT_SPECIFIED;
            case "getLine" -> proxy(SourceDataLine.class, new PacedLine());
            default -> throw new UnsupportedOperationException(method.getName());
        });
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }

    private static final class PacedInfo extends Mixer.Info {
        PacedInfo() {
            super("Paced output", "Nusic stubs", "Plays PCM in real time to nowhere, for machines with no sound card", "1");
        }
    }

    private static final class PacedLine implements InvocationHandler {
        private AudioFormat format;
        private int bufferSize;
        private volatile boolean open;
        private volatile boolean running;
        /** System.nanoTime() at which all PCM written so far has played. */
        private volatile long playedUntil;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "open" -> {
                    format = (AudioFormat) args[0];
                    bufferSize = args.length > 1 ? (int) args[1] : (int) (format.getFrameSize() * format.getFrameRate() / 2);
                    playedUntil = System.nanoTime();
                    open = true;
                }
                case "start" -> running = true;
                case "stop" -> running = false;
                case "close" -> open = running = false;
                case "flush" -> playedUntil = System.nanoTime();
                case "drain" -> waitUntil(playedUntil);
                case "write" -> {
                    playedUntil = Math.max(playedUntil, System.nanoTime()) + nanos((int) args[2]);
                    waitUntil(playedUntil - nanos(bufferSize));
                    return args[2];
                }
                case "isControlSupported" -> {
                    return false;
                }
                case "isOpen" -> {
                    return open;
                }
                case "isRunning", "isActive" -> {
                    return running;
                }
                case "getFormat" -> {
                    return format;
                }
                case "getBufferSize" -> {
                    return bufferSize;
                }
                default -> throw new UnsupportedOperationException(method.getName());
            }
            return null;
        }

        private long nanos(int bytes) {
            return (long) (bytes * 1e9 / (format.getFrameSize() * format.getFrameRate()));
        }

        /** Blocks until {@code deadline}, or until the line stops or closes or the thread is interrupted. */
        private void waitUntil(long deadline) {
            long remaining;
            while (open && running && (remaining = deadline - System.nanoTime()) > 0) {
                try {
                    Thread.sleep(Math.max(1, Math.min(10, remaining / 1_000_000)));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
