/*
 * Tests ImageLoader against the sample_images array. Loads run on the loader's own looper, reached
 * through loadHandler, and results reach the listener only once the main looper is idled. The
 * tests check order of delivery, that a repeated index gives back the same Drawable object, and
 * that bad indexes or a cleared context deliver nothing.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private final List<Drawable> received = new ArrayList<Drawable>();
    /**
     * Records each delivered drawable in arrival order.
     */
    private final ImageLoadListener listener = received::add;
    private ImageLoader loader;

    @Before
    public void setUp() {
        loader = new ImageLoader(RuntimeEnvironment.getApplication(), R.array.sample_images);
    }

    @After
    public void tearDown() {
        // Quits the loader's thread so a test's loader does not outlive it.
        loader.loadHandler.getLooper().quit();
    }

    /** Runs the queued loads on the loader's thread; deliveries then wait for the main looper. */
    private void runLoads() {
        shadowOf(loader.loadHandler.getLooper()).idle();
    }

    @Test
    public void deliversEachRequestedDrawableOnTheMainLooper() {
        loader.load(0, listener);
        loader.load(1, listener);
        runLoads();
        // Loads have run, but their results are posted to the main looper and have not arrived
        // yet.
        assertTrue(received.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());
        // Index 0 gives black and index 1 white, in request order.
        assertEquals(Color.BLACK, ((ColorDrawable) received.get(0)).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) received.get(1)).getColor());
    }

    @Test
    public void secondRequestForAnIndexIsServedFromTheMemoryCache() {
        loader.load(1, listener);
        runLoads();
        loader.load(1, listener);
        runLoads();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());
        assertSame(received.get(0), received.get(1));
    }

    @Test
    public void outOfRangeIndexOrLostContextDeliversNothing() {
        // Indexes 2 and -1 are outside the array, and clearing contextRef before the third load
        // leaves no context to load with.
        loader.load(2, listener);
        loader.load(-1, listener);
        runLoads();
        loader.contextRef.clear();
        loader.load(0, listener);
        runLoads();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.isEmpty());
    }
}
