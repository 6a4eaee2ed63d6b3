/*
 * Opens the launcher screen twice against the test server: the first launch sends InstallationSum
 * and UseSum and then starts MainActivity, and the second adds a UseSum but no further
 * InstallationSum.
 */
package com.tordario.keithwang.logistics.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.tordario.keithwang.logistics.AppTest;

import org.junit.Test;

public class StartTest extends AppTest {

    /** The launcher counts its use, counts the install once, then opens the main screen. */
    @Test
    public void launcherCountsUseAndInstallOnceThenOpensMain() {
        GuidePagesActivity guide = open(GuidePagesActivity.class);
        waitFor(() -> server.count("InstallationSum") == 1 && server.count("UseSum") == 1);
        // A one-element array lets the lambda keep the intent it polls for.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(guide)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        open(GuidePagesActivity.class);
        waitFor(() -> server.count("UseSum") == 2);
        assertEquals(1, server.count("InstallationSum"));
    }
}
