// Stand-in for the gateway SDK: the licence state handed to a module; the stand-in gateway holds no licence.
package com.garvozo.ignition.common.licensing;

public enum LicenseState {
    UNLICENSED
}
