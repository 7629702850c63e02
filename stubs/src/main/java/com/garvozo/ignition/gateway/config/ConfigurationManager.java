// Stand-in for the gateway: holds the gateway's resources in memory.
package com.garvozo.ignition.gateway.config;

import com.garvozo.ignition.common.resourcecollection.ChangeOperation;
import com.garvozo.ignition.common.resourcecollection.PushException;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.gateway.datasource.config.JdbcDriverResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ConfigurationManager {
    private final List<Resource> resources;

    public ConfigurationManager(Resource... heldResources) {
        resources = new ArrayList<>(List.of(heldResources));
    }

    public List<Resource> getResources() {
        return List.copyOf(resources);
    }

    public Optional<Resource> getResource(String collectionName, ResourcePath path) {
        return resources.stream()
                .filter(r -> r.resourceCollectionName().equals(collectionName) && r.resourcePath().equals(path))
                .findFirst();
    }

    public void addSystemResources(List<Resource> systemResources) {
        resources.addAll(systemResources);
    }

    public void push(List<ChangeOperation> operations) throws PushException {
        for (ChangeOperation operation : operations) {
            Resource changed = operation.resource();
            Resource held = getResource(changed.resourceCollectionName(), changed.resourcePath())
                    .filter(r -> r.getResourceSignature() == operation.signature())
                    .orElseThrow(() -> new PushException("Resource %s was changed or removed".formatted(changed.resourcePath())));
            resources.set(resources.indexOf(held), changed);
        }
    }

    public ResourceTypeMeta.Registry getResourceTypeMetaRegistry() {
        return new ResourceTypeMeta.Registry(List.of(new ResourceTypeMeta<JdbcDriverResource>(JdbcDriverResource.RESOURCE_TYPE)));
    }
}
