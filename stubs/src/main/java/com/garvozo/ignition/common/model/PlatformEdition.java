// Stand-in for the gateway SDK: the gateway's edition, Edge when the system property ignition.edition is edge.
package com.garvozo.ignition.common.model;

public final class PlatformEdition {
    public static boolean isEdge() {
        return "edge".equals(System.getProperty("ignition.edition"));
    }
}
