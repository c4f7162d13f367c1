// Stand-in for Minecraft's StreamCodec: writes a value into a buffer and reads it back.
package net.minecraft.network.codec;

/** Encoder and decoder of one value type. */
public interface StreamCodec<B, V> {

    V decode(B buf);

    void encode(B buf, V value);

    static <B, V> StreamCodec<B, V> of(Encoder<B, V> encoder, Decoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public V decode(B buf) {
                return decoder.decode(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.encode(buf, value);
            }
        };
    }

    /** Writes nothing and always reads the same instance. */
    static <B, V> StreamCodec<B, V> unit(V instance) {
        return of((buf, value) -> {
            if (!instance.equals(value)) throw new IllegalStateException("Can't encode " + value + ", expected " + instance);
        }, buf -> instance);
    }

    /** Writes one value. */
    @FunctionalInterface
    interface Encoder<B, V> {
        void encode(B buf, V value);
    }

    /** Reads one value. */
    @FunctionalInterface
    interface Decoder<B, V> {
        V decode(B buf);
    }
}
