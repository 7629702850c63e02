// Stand-in for the gateway SDK: what the gateway hands a module's hook.
package com.garvozo.ignition.gateway.model;

import com.garvozo.ignition.gateway.config.ConfigurationManager;

public record GatewayContext(ConfigurationManager configurationManager) {
    public ConfigurationManager getConfigurationManager() {
        return configurationManager;
    }
}
