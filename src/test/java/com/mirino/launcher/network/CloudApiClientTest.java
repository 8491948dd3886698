/*
 * Checks with a MockWebServer what the cloud client sends. Player properties and the version go in
 * the query, request fields go in a form body, and the client adds its User-Agent.
 */
package com.mirino.launcher.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirino.launcher.LauncherTestCase;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;

public class CloudApiClientTest extends LauncherTestCase {

    @After
    public void clearProperties() {
        // System properties are JVM-wide, so these two are cleared for the tests that run
        // afterwards.
        System.clearProperty("bst.oem");
        System.clearProperty("bst.guid");
    }

    @Test
    public void requestsCarryThePlayerPropertiesAndTheUserAgent() throws Exception {
        MockWebServer cloud = new MockWebServer();
        cloud.enqueue(new MockResponse().setBody("[]"));
        cloud.start();
        // The launcher reads its cloud address and player properties through PropertyReader, which
        // here reads Java system properties of the same name.
        System.setProperty("bst.bluestacks_cloud_url", cloud.url("/").toString());
        System.setProperty("bst.oem", "msi5");
        System.setProperty("bst.guid", "guid-1");

        AppApi api = CloudApiClient.getInstance(app).createService(AppApi.class);
        assertEquals("[]", api.getSuggestedApps("", "", "[]", 64, 64, 6, "").execute().body());

        RecordedRequest request = cloud.takeRequest();
        HttpUrl url = request.getRequestUrl();
        assertEquals("/app_player/get_suggested_apps", url.encodedPath());
        assertEquals("msi5", url.queryParameter("oem"));
        assertEquals("guid-1", url.queryParameter("guid"));
        assertEquals("", url.queryParameter("country"));
        // The client adds the home version code, 125, to the query and to the end of its
        // User-Agent.
        assertEquals("125", url.queryParameter("android_home_version_code"));
        assertTrue(request.getHeader("User-Agent").endsWith("HomeServices/125"));
        assertEquals("POST", request.getMethod());
        assertTrue(request.getBody().readUtf8().contains("num_suggestions=6"));
        cloud.shutdown();
    }
}
