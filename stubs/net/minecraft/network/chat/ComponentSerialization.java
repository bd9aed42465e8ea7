// Stand-in for Minecraft's ComponentSerialization: writes a component's whole tree to a buffer
// (literal text or key, arguments, colour, siblings) and reads it back.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public Component decode(RegistryFriendlyByteBuf buffer) {
            boolean translatable = buffer.readBoolean();
            String text = buffer.readUtf();
            Object[] arguments = translatable ? new Object[buffer.readVarInt()] : null;
            for (int index = 0; translatable && index < arguments.length; index++) {
                arguments[index] = buffer.readBoolean() ? decode(buffer) : buffer.readUtf();
            }
            MutableComponent component = new MutableComponent(text, arguments);
            int color = buffer.readVarInt();
            component.color = color < 0 ? null : ChatFormatting.values()[color];
            for (int count = buffer.readVarInt(); count > 0; count--) {
                component.append(decode(buffer));
            }
            return component;
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, Component value) {
            // Uses its own layout and accepts only MutableComponent; Minecraft's codec writes any
            // component as NBT.
            MutableComponent component = (MutableComponent) value;
            buffer.writeBoolean(component.arguments != null);
            buffer.writeUtf(component.text);
            if (component.arguments != null) {
                buffer.writeVarInt(component.arguments.length);
                for (Object argument : component.arguments) {
                    buffer.writeBoolean(argument instanceof Component);
                    if (argument instanceof Component nested) {
                        encode(buffer, nested);
                    } else {
                        buffer.writeUtf(String.valueOf(argument));
                    }
                }
            }
            buffer.writeVarInt(component.color == null ? -1 : component.color.ordinal());
            buffer.writeVarInt(component.siblings.size());
            component.siblings.forEach(sibling -> encode(buffer, sibling));
        }
    };

    private ComponentSerialization() {
    }
}
