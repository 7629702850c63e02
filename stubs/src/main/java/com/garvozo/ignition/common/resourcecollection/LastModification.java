// Stand-in for the gateway SDK: who last modified a resource.
package com.garvozo.ignition.common.resourcecollection;

import java.util.Optional;

public record LastModification(String actor) {
    public static Optional<LastModification> of(Resource resource) {
        return Optional.ofNullable(resource.lastModification());
    }

    public static Resource update(Resource resource, String actor) {
        return resource.toBuilder().setLastModification(new LastModification(actor)).build();
    }
}
