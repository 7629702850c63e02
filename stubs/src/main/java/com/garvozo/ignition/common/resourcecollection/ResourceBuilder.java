// Stand-in for the gateway SDK: builds a resource.
package com.garvozo.ignition.common.resourcecollection;

import com.garvozo.ignition.common.ImmutableBytes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ResourceBuilder {
    private final Map<String, ImmutableBytes> data = new LinkedHashMap<>();
    private int applicationScope;
    private String resourceCollectionName;
    private ResourcePath resourcePath;
    private String documentation;
    private LastModification lastModification;

    public ResourceBuilder setApplicationScope(int applicationScope) {
        this.applicationScope = applicationScope;
        return this;
    }

    public ResourceBuilder setResourceCollectionName(String resourceCollectionName) {
        this.resourceCollectionName = resourceCollectionName;
        return this;
    }

    public ResourceBuilder setResourcePath(ResourcePath resourcePath) {
        this.resourcePath = resourcePath;
        return this;
    }

    public ResourceBuilder setDocumentation(String documentation) {
        this.documentation = documentation;
        return this;
    }

    public ResourceBuilder setLastModification(LastModification lastModification) {
        this.lastModification = lastModification;
        return this;
    }

    public ResourceBuilder putData(String key, ImmutableBytes bytes) {
        data.put(key, bytes);
        return this;
    }

    public Resource build() {
        return new Resource(applicationScope, resourceCollectionName, resourcePath, documentation,
                Collections.unmodifiableMap(new LinkedHashMap<>(data)), lastModification);
    }
}
