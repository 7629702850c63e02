/*
 * Checks, through reflection, what a gateway module hook leaves in a fresh configuration manager
 * after its setup step. Each test builds that manager, preloaded with any given resources, runs
 * the hook named by the hook.class system property on it, and then reads the held resources back.
 * The driver.name property fixes the resource path, and driver.jar fixes the data key holding the
 * jar. The cases are: the system resource's settings and jar, a core resource left behind by
 * migration, and an Edge gateway.
 */
package com.garvozo.jdbc;

import com.garvozo.ignition.common.ImmutableBytes;
import com.garvozo.ignition.common.resourcecollection.LastModification;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceBuilder;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.gateway.config.ConfigurationManager;
import com.garvozo.ignition.gateway.datasource.config.JdbcDriverResource;
import com.garvozo.ignition.gateway.model.AbstractGatewayModuleHook;
import com.garvozo.ignition.gateway.model.GatewayContext;
import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Driver;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

// Runs in each gateway module, on the hook, driver name and jar that the module's pom names.
class GatewayModuleHookTest {
    private static final ResourcePath PATH = JdbcDriverResource.RESOURCE_TYPE.subPath(System.getProperty("driver.name"));
    /**
     * Both the data key for the jar's bytes and the classpath name read in the migration test.
     */
    private static final String JAR = System.getProperty("driver.jar");

    /**
     * Calls only setup, never startup, and returns the manager so tests see what setup left. A
     * missing class or public no-argument constructor throws ReflectiveOperationException, and a
     * class that is not a hook throws ClassCastException.
     */
    private static ConfigurationManager setUp(Resource... heldResources) throws ReflectiveOperationException {
        ConfigurationManager configurationManager = new ConfigurationManager(heldResources);
        ((AbstractGatewayModuleHook) Class.forName(System.getProperty("hook.class")).getConstructor().newInstance())
                .setup(new GatewayContext(configurationManager));
        return configurationManager;
    }

    @Test
    void registersBundledDriverAsSystemResource() throws Exception {
        Resource resource = setUp().getResource("system", PATH).orElseThrow();
        Matcher settings = Pattern.compile("classname=(.*?), urlFormat=(.*?),")
                .matcher(new String(resource.data().get("config").bytes(), StandardCharsets.UTF_8));
        assertTrue(settings.find());
        // URLClassLoader loads from URLs, so the bytes go to a temporary file first. The finally
        // block deletes the file even when an assertion fails.
        Path file = Files.write(Files.createTempFile("driver", ".jar"), resource.data().get(JAR).bytes());
        try (URLClassLoader loader = new URLClassLoader(new URL[] {file.toUri().toURL()})) {
            // Loading the class from this jar alone proves the jar holds the class named in the
            // config. acceptsURL then checks that the URL format fits that driver.
            Driver driver = (Driver) loader.loadClass(settings.group(1)).getConstructor().newInstance();
            assertTrue(driver.acceptsURL(settings.group(2)));
        } finally {
            Files.delete(file);
        }
    }

    @Test
    void suppliesBundledJarOnlyToCoreResourceLeftByMigration() throws Exception {
        byte[] bundled;
        // getResourceAsStream gives null when the module does not bundle the jar, so readAllBytes
        // then fails with NullPointerException.
        try (InputStream stream = getClass().getResourceAsStream("/" + JAR)) {
            bundled = stream.readAllBytes();
        }
        ResourceBuilder core = Resource.newBuilder().setResourceCollectionName("core").setResourcePath(PATH);
        // A data-less core resource last modified by "8.3-migration" must get the bundled jar and
        // the actor "8.3-migration-jdbc". The system resource must still be added.
        ConfigurationManager migrated = setUp(LastModification.update(core.build(), "8.3-migration"));
        Resource supplied = migrated.getResource("core", PATH).orElseThrow();
        assertArrayEquals(bundled, supplied.data().get(JAR).bytes());
        assertEquals("8.3-migration-jdbc", LastModification.of(supplied).orElseThrow().actor());
        assertArrayEquals(bundled, migrated.getResource("system", PATH).orElseThrow().data().get(JAR).bytes());

        // byUser is built before putData changes the shared builder, so only withJar carries
        // own.jar.
        Resource byUser = LastModification.update(core.build(), "admin");
        Resource withJar = LastModification.update(core.putData("own.jar", new ImmutableBytes(new byte[] {1})).build(), "8.3-migration");
        for (Resource left : List.of(byUser, withJar)) {
            // Equality covers the whole record, so any change the hook makes to a resource touched
            // by a user, or already holding a jar, fails here.
            assertEquals(left, setUp(left).getResource("core", PATH).orElseThrow());
        }
    }

    @Test
    void registersNothingOnEdge() throws Exception {
        // The Edge case is chosen through a system property. Clearing it in finally keeps later
        // tests in the same JVM off Edge.
        System.setProperty("ignition.edition", "edge");
        try {
            assertTrue(setUp().getResources().isEmpty());
        } finally {
            System.clearProperty("ignition.edition");
        }
    }
}
