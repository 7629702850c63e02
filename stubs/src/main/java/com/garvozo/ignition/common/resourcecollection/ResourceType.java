// Stand-in for the gateway SDK: a type of resource.
package com.garvozo.ignition.common.resourcecollection;

public record ResourceType(String moduleId, String typeId) {
    public ResourcePath subPath(String name) {
        return new ResourcePath(this, name);
    }
}
