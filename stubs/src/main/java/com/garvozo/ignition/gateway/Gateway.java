// Stand-in for the gateway: sets up and starts the hook class named by the first argument, prints the resources it holds, then shuts the hook down.
package com.garvozo.ignition.gateway;

import com.garvozo.ignition.common.licensing.LicenseState;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.gateway.config.ConfigurationManager;
import com.garvozo.ignition.gateway.model.AbstractGatewayModuleHook;
import com.garvozo.ignition.gateway.model.GatewayContext;

import java.nio.charset.StandardCharsets;

public class Gateway {
    public static void main(String[] args) throws ReflectiveOperationException {
        AbstractGatewayModuleHook hook = (AbstractGatewayModuleHook) Class.forName(args[0]).getConstructor().newInstance();
        ConfigurationManager configurationManager = new ConfigurationManager();
        hook.setup(new GatewayContext(configurationManager));
        hook.startup(LicenseState.UNLICENSED);
        for (Resource resource : configurationManager.getResources()) {
            System.out.println(resource.resourceCollectionName() + " " + resource.resourcePath());
            System.out.println("  " + resource.documentation());
            resource.data().forEach((key, bytes) -> System.out.println("  " + key + ": "
                    + (key.endsWith(".jar") ? bytes.bytes().length + " bytes" : new String(bytes.bytes(), StandardCharsets.UTF_8))));
        }
        hook.shutdown();
    }
}
