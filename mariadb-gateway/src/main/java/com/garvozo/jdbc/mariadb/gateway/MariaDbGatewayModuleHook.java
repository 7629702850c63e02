/*
 * Registers a bundled MariaDB JDBC driver jar as a system driver resource during module setup,
 * except on Edge. Setup opens the same classpath jar twice: one stream goes to
 * maybeSupplyJarFileToCore, which adds the jar to an existing "core" resource at the same path
 * when that resource has no jar and was last changed by the migration actor. The other stream is
 * stored in a new system resource, whose driver fields come from the codec. Startup and shutdown
 * do nothing.
 */
package com.garvozo.jdbc.mariadb.gateway;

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

public class MariaDbGatewayModuleHook extends AbstractGatewayModuleHook {
    private static final LoggerEx LOGGER = LoggerEx.newBuilder().build(MariaDbGatewayModuleHook.class);
    /**
     * This path is shared by the new system resource and the core lookup, so both refer to the
     * same driver entry.
     */
    private static final ResourcePath RESOURCE_PATH = JdbcDriverResource.RESOURCE_TYPE.subPath("MariaDB");
    private static final String JDBC_JAR_NAME = "mariadb-jdbc.jar";
    /**
     * A patched core resource is written with the actor "8.3-migration-jdbc". That value no longer
     * equals this constant, so the same resource is not patched again.
     */
    private static final String MIGRATION_ACTOR = "8.3-migration";


    /**
     * Driver settings declared under the MySQL vendor. The codec writes them into the system
     * resource alongside the jar bytes.
     */
    private static final JdbcDriverResource MARIA_DB_RESOURCE = new JdbcDriverResource(
            DatabaseVendor.MYSQL,
            DatabaseVendor.MYSQL.name(),
            "org.mariadb.jdbc.Driver",
            "jdbc:mariadb://localhost:3306/test",
            "<br/>The format of the MariaDB connect URL is:<br><code>jdbc:mariadb://<b>host</b>:<b>port</b>/<b>database</b></code><br>With the three parameters (in bold) <ul style=\"list-style-type:none;margin-left:10px;\"><li><b>host</b>: The host name or IP address of the database server.</li><li><b>port</b>: The port that the database server is running on. MariaDB default port is <b>3306</b>.</li><li><b>database</b>: The name of the logical database that you are connecting to on the MariaDB server.</li></ul>",
            "connectTimeout=120000;socketTimeout=120000;rewriteBatchedStatements=true;",
            "There is an extensive list of extra connection properties available for MariaDB Connector/J. See <a href='https://mariadb.com/kb/en/library/about-mariadb-connector-j/#optional-url-parameters'>the documentation</a> for a table describing all connection properties.<br>A default <tt>serverTimezone</tt> value (taken from the gateway) will be appended to the connection string if one is not specified.",
            "SELECT 1"
    );


    @Override
    public void setup(GatewayContext context) {
        // Returning here happens before any stream is opened, so Edge gets no MariaDB resource at
        // all.
        if (PlatformEdition.isEdge()) {
            LOGGER.warnf("MariaDB JDBC driver is not available in Ignition Edge.");
            return;
        }

        // Two streams are needed because each consumer reads its stream to the end, and a stream
        // can be read only once. Try-with-resources skips closing a null resource.
        try (InputStream jdbcJarStream = MariaDbGatewayModuleHook.class.getResourceAsStream("/" + JDBC_JAR_NAME);
             InputStream coreJarStream = MariaDbGatewayModuleHook.class.getResourceAsStream("/" + JDBC_JAR_NAME)) {
            // Only the first stream is checked. Both come from the same path, so a missing jar
            // makes both null and we return before the second is used.
            if (jdbcJarStream == null) {
                LOGGER.errorf("Could not find MariaDB JDBC driver jar file. MariaDB connections will not be available");
                return;
            }

            // The core patch runs before the system resource is added.
            maybeSupplyJarFileToCore(context, coreJarStream);

            //noinspection unchecked
            ResourceTypeMeta<JdbcDriverResource> typeMeta = (ResourceTypeMeta<JdbcDriverResource>) context.getConfigurationManager().getResourceTypeMetaRegistry()
                    .find(JdbcDriverResource.RESOURCE_TYPE).orElseThrow();

            // The resource goes into the "system" collection at the shared driver path, carrying
            // the jar under its file name as the data key.
            ResourceBuilder builder = Resource.newBuilder()
                    .setApplicationScope(1)
                    .setResourceCollectionName("system")
                    .setResourcePath(RESOURCE_PATH)
                    .setDocumentation("The MariaDB (a community-owned fork of MySQL) JDBC Driver - compatible with all MariaDB servers, MySQL 5.x (>= 5.5.3) and MySQL 8.0.")
                    .putData(JDBC_JAR_NAME, ImmutableBytes.fromStream(jdbcJarStream));

            typeMeta.getCodec().encode(MARIA_DB_RESOURCE, builder);

            context.getConfigurationManager().addSystemResources(List.of(builder.build()));
        } catch (IOException e) {
            // Read failures are logged without the exception. Setup still returns normally, so the
            // module loads without the driver.
            LOGGER.errorf("Error loading MariaDB JDBC driver jar file. MariaDB connections will not be available");
        }
    }

    /**
     * The stream is read only when a patch is actually made; otherwise it is left unread and
     * closed by the caller.
     */
    private void maybeSupplyJarFileToCore(GatewayContext context, InputStream jdbcJarStream) {
        ConfigurationManager configMgr = context.getConfigurationManager();
        configMgr.getResource("core", RESOURCE_PATH).ifPresent(resource -> {
            LastModification lastModification = LastModification.of(resource).orElse(null);
            // A resource with no modification record gets "unknown", which never matches the
            // migration actor, so it is not patched.
            String lastActor = (lastModification != null) ? lastModification.actor() : "unknown";

            // A core resource left by the 8.3 migration without a jar file gets the bundled jar,
            // so the bundled driver is used instead of having no driver at all.
            boolean dataKeyWithJarExists = resource.getDataKeys().stream().anyMatch(s -> s.endsWith(".jar"));
            // Example: keys ["config.json"] with actor "8.3-migration" get the jar added. Keys
            // that include "driver.jar", or any other actor, leave the resource unchanged.
            if (!dataKeyWithJarExists && lastActor.equals(MIGRATION_ACTOR)) {
                try {
                    ResourceBuilder builder = resource.toBuilder()
                            .putData(JDBC_JAR_NAME, ImmutableBytes.fromStream(jdbcJarStream));

                    // A single modify operation, built against the signature read above, replaces
                    // the core resource with the copy that includes the jar.
                    configMgr.push(List.of(
                            ChangeOperation.newModifyOp(LastModification.update(builder.build(), "%s-jdbc".formatted(MIGRATION_ACTOR)), resource.getResourceSignature())
                    ));
                } catch (IOException ioe) {
                    // Both failure kinds are logged only, and setup goes on to register the system
                    // resource.
                    LOGGER.error("Error supplying MariaDB JDBC Driver JAR file to core resource", ioe);
                } catch (PushException pe) {
                    LOGGER.error("Error modifying existing MariaDB JDBC Driver core resource to add JAR file.", pe);
                }
            }
        });
    }

    /**
     * All registration happens in setup, so nothing is needed at startup.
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
