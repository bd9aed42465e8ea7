/*
 * Serves as Mixin's service for the host: Mixin hands it internals through offer, and reads class
 * bytes and global properties from it. GameClassLoader calls transformer() for each game class it
 * defines. On first use, transformer() bootstraps Mixin for the client side, adds every mixin
 * config named in any mods.toml on the class path, and builds the transformer from the factory
 * that offer stored. Class nodes are parsed from the bytes as they sit on the class path, and
 * every global property lives in one static map.
 */
package dev.garnevel.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/**
 * The host's Mixin service, found by Mixin through META-INF/services: classes and resources come
 * from the class path, and the mixin configs are the ones the mods' META-INF/mods.toml name,
 * applied on the client side.
 */
public final class HostMixinService extends MixinServiceAbstract implements IClassBytecodeProvider, IGlobalPropertyService {
    /**
     * Multiline mode lets ^ match at each line start; for a line config = "a.mixins.json", group 1
     * is a.mixins.json.
     */
    private static final Pattern MIXIN_CONFIG = Pattern.compile("(?m)^\\s*config\\s*=\\s*\"([^\"]+)\"");
    /**
     * Global properties Mixin stores and reads, keyed by Key records so two keys resolved from the
     * same name find the same entry.
     */
    private static final Map<IPropertyKey, Object> PROPERTIES = new HashMap<>();
    /**
     * Stored by offer during bootstrap; transformer() needs it to be set before it calls
     * createTransformer.
     */
    private static IMixinTransformerFactory transformerFactory;
    /**
     * Built once, then reused for every class GameClassLoader defines.
     */
    private static IMixinTransformer transformer;

    /**
     * Record equality on the name lets resolveKey return a new key each time while map lookups
     * still match.
     */
    private record Key(String name) implements IPropertyKey {
    }

    /** Bootstraps Mixin once, on the client side, with the mods' mixin configs. */
    static synchronized IMixinTransformer transformer() {
        if (transformer == null) {
            // Bootstrap comes first, because setting the side and adding configs both act on the
            // environment it sets up.
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            try {
                // Every mods.toml this loader can see is read, not just the first, so each mod's
                // configs are registered.
                for (String modsToml : Collections.list(loader().getResources("META-INF/mods.toml")).stream().map(HostMixinService::read).toList()) {
                    Matcher config = MIXIN_CONFIG.matcher(modsToml);
                    // One mods.toml may name several configs; each match is added in file order.
                    while (config.find()) {
                        Mixins.addConfiguration(config.group(1));
                    }
                }
            } catch (IOException exception) {
                // getResources declares IOException, but transformer() declares none, so the
                // exception is rethrown unchecked.
                throw new UncheckedIOException(exception);
            }
            // Relies on offer having stored the factory; if none was stored, this call throws a
            // NullPointerException.
            transformer = transformerFactory.createTransformer();
        }
        return transformer;
    }

    private static ClassLoader loader() {
        // GameClassLoader hands dev.garnevel.host classes to its parent, so this is the parent
        // loader, and Mixin reads bytes that have not been transformed.
        return HostMixinService.class.getClassLoader();
    }

    private static String read(java.net.URL url) {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    @Override
    public String getName() {
        return "GameClassLoader";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public MixinEnvironment.Phase getInitialPhase() {
        return MixinEnvironment.Phase.DEFAULT;
    }

    /**
     * Keeps the transformer factory, and still passes every internal on to the base class.
     */
    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory factory) {
            transformerFactory = factory;
        }
        super.offer(internal);
    }

    /**
     * This service provides no class provider, transformer provider, class tracker or audit trail;
     * classes reach Mixin only as bytes, through getBytecodeProvider.
     */
    @Override
    public IClassProvider getClassProvider() {
        return null;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    @Override
    public IClassTracker getClassTracker() {
        return null;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of();
    }

    /**
     * A virtual container named after the service, tied to no jar or folder.
     */
    @Override
    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(getName());
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return loader().getResourceAsStream(name);
    }

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException {
        return getClassNode(name, true);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException {
        return getClassNode(name, runTransformers, 0);
    }

    /**
     * runTransformers is not consulted, and the bytes are parsed exactly as read. A name in
     * internal form such as a/b/C becomes a.b.C, and classBytes turns that back into a/b/C.class.
     */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException {
        byte[] bytes = GameClassLoader.classBytes(loader(), name.replace('/', '.'));
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        ClassNode node = new ClassNode();
        // readerFlags pass straight to ASM; the shorter overloads pass 0, which keeps code, frames
        // and debug info.
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }

    @Override
    public IPropertyKey resolveKey(String name) {
        // Returns a fresh key on every call; equality comes from the record's name.
        return new Key(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key) {
        return (T) PROPERTIES.get(key);
    }

    @Override
    public void setProperty(IPropertyKey key, Object value) {
        PROPERTIES.put(key, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key, T defaultValue) {
        // The default is used only when the key is absent; a key stored with a null value still
        // returns null.
        return (T) PROPERTIES.getOrDefault(key, defaultValue);
    }

    @Override
    public String getPropertyString(IPropertyKey key, String defaultValue) {
        // String.valueOf turns an absent key with a null default into the text "null".
        return String.valueOf(PROPERTIES.getOrDefault(key, defaultValue));
    }
}
