package com.priletro.ceramah.habib.rizieq.lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.priletro.ceramah.habib.rizieq.lengkap.stubs.ContentServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Audio102419Test {
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.startContent();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void aboutShowsTheVersion() {
        AppHost host = new AppHost();
        Audio102419 screen = host.open(Audio102419.class).get();
        host.optionsItem(screen, R.id.about);
        TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.app_version);
        assertTrue(version.getText().toString(), version.getText().toString().contains("1.0"));
    }
}
