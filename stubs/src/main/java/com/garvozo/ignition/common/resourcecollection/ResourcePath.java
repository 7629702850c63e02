// Stand-in for the gateway SDK: where a resource of a type stands.
package com.garvozo.ignition.common.resourcecollection;

public record ResourcePath(ResourceType resourceType, String path) {
    @Override
    public String toString() {
        return resourceType.moduleId() + "/" + resourceType.typeId() + "/" + path;
    }
}
