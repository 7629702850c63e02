// Stand-in for the gateway SDK: the settings of a JDBC driver resource.
package com.garvozo.ignition.gateway.datasource.config;

import com.garvozo.ignition.common.datasource.DatabaseVendor;
import com.garvozo.ignition.common.resourcecollection.ResourceType;

public record JdbcDriverResource(DatabaseVendor vendor, String vendorName, String classname, String urlFormat,
                                 String urlInstructions, String defaultProperties, String propertiesInstructions,
                                 String validationQuery) {
    public static final ResourceType RESOURCE_TYPE = new ResourceType("ignition", "database-driver");
}
