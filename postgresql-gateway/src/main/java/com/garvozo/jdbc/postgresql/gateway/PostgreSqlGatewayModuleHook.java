/*
 * Registers a bundled PostgreSQL JDBC driver as a system configuration resource when the gateway
 * sets up the module, and does nothing on Edge. The driver jar is read from the classpath into two
 * separate streams. One stream patches a matching resource in the "core" collection that the
 * migration created without a jar. The other becomes the data of the new system resource, together
 * with the encoded driver definition.
 */
package com.garvozo.jdbc.postgresql.gateway;

import com.garvozo.ignition.common.ImmutableBytes;
import com.garvozo.ignition.common.datasource.DatabaseVendor;
import com.garvozo.ignition.common.licensing.LicenseState;
import com.garvozo.ignition.common.model.PlatformEdition;
import com.garvozo.ignition.common.resourcecollection.ChangeOperation;
import com.garvozo.ignition.common.resourcecollection.LastModification;
import com.garvozo.ignition.common.resourcecollection.PushException;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceBuilder;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.common.util.LoggerEx;
import com.garvozo.ignition.gateway.config.ConfigurationManager;
import com.garvozo.ignition.gateway.config.ResourceTypeMeta;
import com.garvozo.ignition.gateway.datasource.config.JdbcDriverResource;
import com.garvozo.ignition.gateway.model.AbstractGatewayModuleHook;
import com.garvozo.ignition.gateway.model.GatewayContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PostgreSqlGatewayModuleHook extends AbstractGatewayModuleHook {

    private static final LoggerEx LOGGER = LoggerEx.newBuilder().build(PostgreSqlGatewayModuleHook.class);

    /**
     * The same path is used to look up the core resource and to place the new system resource.
     */
    private static final ResourcePath RESOURCE_PATH = JdbcDriverResource.RESOURCE_TYPE.subPath("PostgreSQL");
    /**
     * This serves both as the classpath entry name and as the data key under which the jar bytes
     * are stored.
     */
    private static final String JDBC_JAR_NAME = "postgresql-jdbc.jar";
    /**
     * A core resource is patched only when this is its last recorded actor. The patch records
     * "8.3-migration-jdbc", so a later setup no longer matches and does not patch it again.
     */
    private static final String MIGRATION_ACTOR = "8.3-migration";

    /**
     * This driver definition is encoded into the system resource. It holds the driver class, a
     * sample localhost URL on port 5432, HTML help text and "SELECT 1" as the final argument.
     */
    private static final JdbcDriverResource POSTGRESQL_DB_RESOURCE = new JdbcDriverResource(
        DatabaseVendor.POSTGRES,
        DatabaseVendor.POSTGRES.name(),
        "org.postgresql.Driver",
        "jdbc:postgresql://localhost:5432/postgres",
        "<br/>The format of the PostgreSQL connect URL is:<br/>" +
            "<code>jdbc:postgresql://<b>host</b>:<b>port</b>/<b>database</b></code><br/>" +
            "With the three parameters (in bold) " +
            "<ul style=\"list-style-type:none;margin-left:10px;\">" +
            "<li><b>host</b>: The host name or IP address of the database server.</li>" +
            "<li><b>port</b>: The port that the database server is running on. PostgreSQL default port is <b>5432</b>.</li>" +
            "<li><b>database</b>: The name of the logical database that you are connecting to on the PostgreSQL server.</li>" +
            "</ul>",
        "",
        "No extra connection parameters are recommended for PostgreSQL. " +
            "For possible parameter values, see the documentation at " +
            "<a href='http://jdbc.postgresql.org'>the PostgreSQL JDBC driver website</a>.",
        "SELECT 1"
    );

    @Override
    public void setup(GatewayContext context) {
        // Returning here means no PostgreSQL driver resource is registered on Edge.
        if (PlatformEdition.isEdge()) {
            LOGGER.warnf("PostgreSQL JDBC driver is not available in Ignition Edge.");
            return;
        }

        // Two streams are opened because each one is drained by ImmutableBytes.fromStream, and a
        // stream cannot be read twice. Try-with-resources closes both.
        try (InputStream jdbcJarStream = PostgreSqlGatewayModuleHook.class.getResourceAsStream("/" + JDBC_JAR_NAME);
             InputStream coreJarStream = PostgreSqlGatewayModuleHook.class.getResourceAsStream("/" + JDBC_JAR_NAME)) {
            // Only the first stream is checked before returning, so when this check fails the core
            // patch is skipped as well.
            if (jdbcJarStream == null) {
                LOGGER.errorf("Could not find PostgreSQL JDBC driver jar file. PostgreSQL connections will not be " +
                    "available");
                return;
            }

            // The core patch consumes coreJarStream before the system resource reads
            // jdbcJarStream.
            maybeSupplyJarFileToCore(context, coreJarStream);

            // orElseThrow throws NoSuchElementException if the type is not registered. That
            // exception is not caught by the IOException handler below.
            ResourceTypeMeta<JdbcDriverResource> typeMeta = (ResourceTypeMeta) context.getConfigurationManager()
                .getResourceTypeMetaRegistry()
                .find(JdbcDriverResource.RESOURCE_TYPE)
                .orElseThrow();

            ResourceBuilder builder = Resource.newBuilder()
                .setApplicationScope(1)
                .setResourceCollectionName("system")
                .setResourcePath(RESOURCE_PATH)
                .setDocumentation("The official PostgreSQL JDBC Driver")
                .putData(JDBC_JAR_NAME, ImmutableBytes.fromStream(jdbcJarStream));

            // The codec writes the driver definition into the same builder that already holds the
            // jar bytes.
            typeMeta.getCodec().encode(POSTGRESQL_DB_RESOURCE, builder);

            context.getConfigurationManager().addSystemResources(List.of(builder.build()));
        } catch (IOException e) {
            LOGGER.errorf("Error loading PostgreSQL JDBC driver jar file. PostgreSQL connections will not be " +
                "available");
        }
    }

    // Adds the driver jar to a migrated core resource that does not carry one yet.
    private void maybeSupplyJarFileToCore(GatewayContext context, InputStream jdbcJarStream) {
        ConfigurationManager configMgr = context.getConfigurationManager();
        // If the core collection has no resource at this path, nothing happens.
        configMgr.getResource("core", RESOURCE_PATH).ifPresent(resource -> {
            // A resource with no modification record gets the actor "unknown", which never matches
            // MIGRATION_ACTOR, so it is left alone.
            LastModification lastModification = LastModification.of(resource).orElse(null);
            String lastActor = lastModification != null ? lastModification.actor() : "unknown";

            // Any data key ending in ".jar" counts as an existing jar, not only JDBC_JAR_NAME.
            boolean dataKeyWithJarExists = resource.getDataKeys().stream()
                .anyMatch(s -> s.endsWith(".jar"));

            if (!dataKeyWithJarExists && lastActor.equals(MIGRATION_ACTOR)) {
                try {
                    ResourceBuilder builder = resource.toBuilder()
                        .putData(JDBC_JAR_NAME, ImmutableBytes.fromStream(jdbcJarStream));
                    // The modify operation carries the signature of the resource as it was read,
                    // which ties the change to that version.
                    configMgr.push(List.of(
                        ChangeOperation.newModifyOp(
                            LastModification.update(builder.build(), "%s-jdbc".formatted(MIGRATION_ACTOR)),
                            resource.getResourceSignature()
                        )
                    ));
                } catch (IOException e) {
                    LOGGER.error("Error supplying PostgreSQL JDBC Driver JAR file to core resource", e);
                } catch (PushException e) {
                    LOGGER.error("Error modifying existing PostgreSQL JDBC Driver core resource to add JAR file.", e);
                }
            }
        });
    }

    /**
     * All registration happens in setup, so startup and shutdown have no work to do.
     */
    @Override
    public void startup(LicenseState activationState) {
    }

    @Override
    public void shutdown() {

    }

    @Override
    public boolean isMakerEditionCompatible() {
        return true;
    }

    @Override
    public boolean isFreeModule() {
        return true;
    }
}
