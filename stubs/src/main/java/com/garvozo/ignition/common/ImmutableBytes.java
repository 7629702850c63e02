// Stand-in for the gateway SDK: a resource's data bytes.
package com.garvozo.ignition.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public record ImmutableBytes(byte[] bytes) {
    public static ImmutableBytes fromStream(InputStream stream) throws IOException {
        return new ImmutableBytes(stream.readAllBytes());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ImmutableBytes that && Arrays.equals(bytes, that.bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
