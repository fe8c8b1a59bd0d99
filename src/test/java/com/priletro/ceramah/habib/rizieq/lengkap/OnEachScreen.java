/*
 * Base for parameterized screen tests. The runner builds one instance per row of AppHost.SCREENS,
 * filling name and series, and subclasses use type to load the screen class by name and playlist
 * to read its playlist field by reflection.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameter;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Screen tests: each runs over every screen of AppHost.SCREENS, through that screen's own code. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public abstract class OnEachScreen extends WithContentStandIn {
    /**
     * {0} names each run after its screen, e.g. "Audio102419".
     */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return AppHost.SCREENS;
    }

    @Parameter(0) public String name;
    /** The number of the screen's lecture series, in its label, titles and descriptions. */
    @Parameter(1) public int series;

    /** The screen's class, as this sandbox has it. */
    Class<? extends SherlockListActivity> type() {
        try {
            // Loaded by name from this class's package, so it comes from the same sandbox loader
            // as the test. An unknown name becomes an IllegalStateException.
            return Class.forName(getClass().getPackage().getName() + "." + name).asSubclass(SherlockListActivity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The playlist the screen lists, which each screen keeps in its field of that name. */
    static Playlist playlist(SherlockListActivity screen) {
        // Reads the field by name through reflection, so a screen without a field called playlist
        // fails here.
        return ReflectionHelpers.getField(screen, "playlist");
    }
}
