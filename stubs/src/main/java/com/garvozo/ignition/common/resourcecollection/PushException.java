// Stand-in for the gateway SDK: a change that the configuration manager refused.
package com.garvozo.ignition.common.resourcecollection;

public class PushException extends Exception {
    public PushException(String message) {
        super(message);
    }
}
