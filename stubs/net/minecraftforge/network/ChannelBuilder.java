// Stand-in for Forge's ChannelBuilder: names a channel and builds it.
package net.minecraftforge.network;

import net.minecraft.resources.ResourceLocation;

public final class ChannelBuilder {
    private final ResourceLocation name;
    private int protocolVersion;

    private ChannelBuilder(ResourceLocation name) {
        this.name = name;
    }

    public static ChannelBuilder named(ResourceLocation name) {
        return new ChannelBuilder(name);
    }

    public ChannelBuilder networkProtocolVersion(int version) {
        this.protocolVersion = version;
        return this;
    }

    /**
     * The version only appears in error text here, while Forge checks it against the remote side.
     */
    public SimpleChannel simpleChannel() {
        return new SimpleChannel(name, protocolVersion);
    }
}
