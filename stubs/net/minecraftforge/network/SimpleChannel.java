// Stand-in for Forge's SimpleChannel: each payload is encoded with its codec and decoded again
// before its consumer runs, on the target player's client or on the server with the sending
// player (the acting client's player).
package net.minecraftforge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class SimpleChannel {
    private final ResourceLocation name;
    private final int protocolVersion;
    private final Map<Class<?>, Message<?>> pending = new HashMap<>();
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();

    SimpleChannel(ResourceLocation name, int protocolVersion) {
        this.name = name;
        this.protocolVersion = protocolVersion;
    }

    public <T> MessageBuilder<T> messageBuilder(Class<T> type, NetworkDirection direction) {
        return new MessageBuilder<>(type, direction);
    }

    /** Only messages added before build are part of the channel. */
    public void build() {
        messages.putAll(pending);
    }

    public void send(Object payload, PacketDistributor.PacketTarget target) {
        Message<?> message = messages.get(payload.getClass());
        if (message == null) {
            throw new IllegalStateException(payload.getClass().getName() + " is not registered on " + name + " v" + protocolVersion);
        }
        message.deliver(payload, target);
    }

    private record Message<T>(NetworkDirection direction, StreamCodec<RegistryFriendlyByteBuf, T> codec,
                              BiConsumer<T, CustomPayloadEvent.Context> consumer) {
        @SuppressWarnings("unchecked")
        void deliver(Object payload, PacketDistributor.PacketTarget target) {
            if ((target.player() == null) != (direction == NetworkDirection.PLAY_TO_SERVER)) {
                throw new IllegalStateException(payload.getClass().getName() + " can't be sent " + direction);
            }
            // The payload is encoded and decoded again in one local buffer, whereas Forge writes
            // it into a packet sent over the connection.
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
            codec.encode(buffer, (T) payload);
            T received = codec.decode(buffer);
            if (target.player() == null) {
                Minecraft.getInstance().sentToServer.add(received);
                // The server-side consumer runs at once, inside send, with the acting client's
                // player, whereas Forge runs it later on the receiving server.
                consumer.accept(received, new CustomPayloadEvent.Context(Minecraft.getInstance().player));
            } else {
                Minecraft.of(target.player()).run(() -> consumer.accept(received, new CustomPayloadEvent.Context(null)));
            }
        }
    }

    public final class MessageBuilder<T> {
        private final Class<T> type;
        private final NetworkDirection direction;
        private StreamCodec<RegistryFriendlyByteBuf, T> codec;
        private BiConsumer<T, CustomPayloadEvent.Context> consumer;

        private MessageBuilder(Class<T> type, NetworkDirection direction) {
            this.type = type;
            this.direction = direction;
        }

        public MessageBuilder<T> codec(StreamCodec<RegistryFriendlyByteBuf, T> codec) {
            this.codec = codec;
            return this;
        }

        public MessageBuilder<T> consumerMainThread(BiConsumer<T, CustomPayloadEvent.Context> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            pending.put(type, new Message<>(direction, codec, consumer));
        }
    }
}
