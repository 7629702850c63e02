// Stand-in for the gateway SDK: what the gateway calls on a module's hook.
package com.garvozo.ignition.gateway.model;

import com.garvozo.ignition.common.licensing.LicenseState;

public abstract class AbstractGatewayModuleHook {
    public abstract void setup(GatewayContext context);

    public abstract void startup(LicenseState activationState);

    public abstract void shutdown();

    public abstract boolean isMakerEditionCompatible();

    public abstract boolean isFreeModule();
}
