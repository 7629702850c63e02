// Stand-in for the gateway SDK: a change to a held resource, made only while it still has the given signature.
package com.garvozo.ignition.common.resourcecollection;

public record ChangeOperation(Resource resource, int signature) {
    public static ChangeOperation newModifyOp(Resource resource, int signature) {
        return new ChangeOperation(resource, signature);
    }
}
