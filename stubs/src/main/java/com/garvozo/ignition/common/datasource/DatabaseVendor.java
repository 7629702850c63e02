// Stand-in for the gateway SDK: the database vendors a driver serves.
package com.garvozo.ignition.common.datasource;

public enum DatabaseVendor {
    MYSQL,
    POSTGRES
}
