// Stand-in for the gateway SDK: a configuration resource of a collection, with its data by key.
package com.garvozo.ignition.common.resourcecollection;

import com.garvozo.ignition.common.ImmutableBytes;

import java.util.Map;
import java.util.Set;

public record Resource(int applicationScope, String resourceCollectionName, ResourcePath resourcePath,
                       String documentation, Map<String, ImmutableBytes> data, LastModification lastModification) {
    public static ResourceBuilder newBuilder() {
        return new ResourceBuilder();
    }

    public ResourceBuilder toBuilder() {
        ResourceBuilder builder = newBuilder()
                .setApplicationScope(applicationScope)
                .setResourceCollectionName(resourceCollectionName)
                .setResourcePath(resourcePath)
                .setDocumentation(documentation)
                .setLastModification(lastModification);
        data.forEach(builder::putData);
        return builder;
    }

    public Set<String> getDataKeys() {
        return data.keySet();
    }

    public int getResourceSignature() {
        return hashCode();
    }
}
