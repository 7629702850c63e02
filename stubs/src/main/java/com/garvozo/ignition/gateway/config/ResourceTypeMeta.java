// Stand-in for the gateway SDK: a resource type's codec, and the registry of the types the gateway knows.
package com.garvozo.ignition.gateway.config;

import com.garvozo.ignition.common.ImmutableBytes;
import com.garvozo.ignition.common.resourcecollection.ResourceBuilder;
import com.garvozo.ignition.common.resourcecollection.ResourceType;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;

public record ResourceTypeMeta<T>(ResourceType resourceType) {
    public Codec<T> getCodec() {
        return (value, builder) -> builder.putData("config", new ImmutableBytes(value.toString().getBytes(StandardCharsets.UTF_8)));
    }

    public interface Codec<T> {
        void encode(T value, ResourceBuilder builder);
    }

    public record Registry(List<ResourceTypeMeta<?>> metas) {
        public Optional<ResourceTypeMeta<?>> find(ResourceType resourceType) {
            return metas.stream().filter(meta -> meta.resourceType().equals(resourceType)).findFirst();
        }
    }
}
