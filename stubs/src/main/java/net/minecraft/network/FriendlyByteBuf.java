// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer with the game's encodings (VarInt, packed BlockPos, UTF strings).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writerIndex, readerIndex;

    public int readableBytes() { return writerIndex - readerIndex; }

    public FriendlyByteBuf writeByte(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) b;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(1) exceeds writerIndex(" + writerIndex + ")");
        return data[readerIndex++];
    }

    public short readUnsignedByte() { return (short) (readByte() & 0xFF); }
    public FriendlyByteBuf writeBoolean(boolean b) { return writeByte(b ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf writeLong(long v) { for (int s = 56; s >= 0; s -= 8) writeByte((int) (v >>> s)); return this; }
    public long readLong() { long v = 0; for (int i = 0; i < 8; i++) v = v << 8 | readUnsignedByte(); return v; }

    /** Seven bits a byte, low bits first, the high bit saying more follow. */
    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) { writeByte(v & 0x7F | 0x80); v >>>= 7; }
        return writeByte(v);
    }

    public int readVarInt() {
        int value = 0, shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            b = readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    /**
     * There is no length cap here; the game's writeUtf rejects strings over 32767 characters with
     * an EncoderException.
     */
    public FriendlyByteBuf writeUtf(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        for (byte b : bytes) writeByte(b);
        return this;
    }

    public String readUtf() {
        int length = readVarInt();
        // Throws IllegalArgumentException for a bad length. The game's readUtf throws Netty's
        // DecoderException instead and also rejects strings over 32767 characters.
        if (length < 0 || length > readableBytes()) throw new IllegalArgumentException("Bad string length " + length);
        String s = new String(data, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        return s;
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) { return writeLong(pos.asLong()); }
    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }
    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }
    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf()); }
}
