// Stand-in for Minecraft's RegistryFriendlyByteBuf: the packet buffer payload codecs write into.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/** A Netty buffer with Minecraft's wire formats (VarInt, UTF-8 strings with a VarInt length). */
public class RegistryFriendlyByteBuf {
    private final ByteBuf buf = Unpooled.buffer();

    /**
     * Minecraft has no such factory; it wraps a given ByteBuf together with registry access.
     */
    public static RegistryFriendlyByteBuf create() {
        return new RegistryFriendlyByteBuf();
    }

    public int readableBytes() {
        return buf.readableBytes();
    }

    public void writeBoolean(boolean value) {
        buf.writeBoolean(value);
    }

    public boolean readBoolean() {
        return buf.readBoolean();
    }

    public void writeInt(int value) {
        buf.writeInt(value);
    }

    public int readInt() {
        return buf.readInt();
    }

    public void writeFloat(float value) {
        buf.writeFloat(value);
    }

    public float readFloat() {
        return buf.readFloat();
    }

    public void writeDouble(double value) {
        buf.writeDouble(value);
    }

    public double readDouble() {
        return buf.readDouble();
    }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new DecoderException("VarInt too big");
    }

    /**
     * Unlike Minecraft, which refuses strings over 32767 characters, this writes any length.
     */
    public void writeUtf(String value) {
        writeByteArray(value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads any length; Minecraft's readUtf throws a DecoderException past 32767 characters.
     */
    public String readUtf() {
        return new String(readByteArray(), StandardCharsets.UTF_8);
    }

    public void writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        buf.writeBytes(bytes);
    }

    public byte[] readByteArray() {
        int length = readVarInt();
        if (length < 0 || length > buf.readableBytes()) {
            throw new DecoderException("ByteArray with size " + length + " is bigger than allowed " + buf.readableBytes());
        }
        byte[] bytes = new byte[length];
        buf.readBytes(bytes);
        return bytes;
    }

    public void writeUUID(UUID uuid) {
        buf.writeLong(uuid.getMostSignificantBits());
        buf.writeLong(uuid.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(buf.readLong(), buf.readLong());
    }

    public void writeBlockPos(BlockPos pos) {
        buf.writeLong(pos.asLong());
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(buf.readLong());
    }
}
