package dev.garnevel.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;

/**
 * The host's class loader, installed as the JVM's system class loader
 * ({@code -Djava.system.class.loader=dev.garnevel.host.GameClassLoader}) as a mod loader would
 * install its own: the game's classes (the stand-ins, the mod, the example and the tests) are read
 * from the class path and passed through the Mixin transformer before they are defined; Mixin,
 * the JDK and every other library come from the parent.
 */
public final class GameClassLoader extends ClassLoader {
    /**
     * Each prefix ends with a dot, so a package that merely starts with the same letters is not
     * taken.
     */
    private static final List<String> GAME_PACKAGES = List.of("net.minecraft.", "net.minecraftforge.", "net.blay09.", "com.mojang.", "dev.garnevel.");

    static {
        // This makes getClassLoadingLock hand out a lock per class name instead of locking the
        // whole loader.
        registerAsParallelCapable();
    }

    public GameClassLoader(ClassLoader parent) {
        super(parent);
    }

    private static boolean isGameClass(String name) {
        // The host package stays with the parent, because this loader and the Mixin service must
        // exist before any class is transformed.
        return !name.startsWith("dev.garnevel.host.") && GAME_PACKAGES.stream().anyMatch(name::startsWith);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isGameClass(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            // The check runs under the per-name lock, so each class is defined only once. A second
            // defineClass for the same name throws LinkageError.
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                // Bytes come from the parent's resources rather than its loadClass, so the parent
                // never defines a game class untransformed.
                byte[] bytes = classBytes(getParent(), name);
                if (bytes == null) {
                    throw new ClassNotFoundException(name);
                }
                bytes = HostMixinService.transformer().transformClassBytes(name, name, bytes);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    static byte[] classBytes(ClassLoader loader, String name) {
        try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
