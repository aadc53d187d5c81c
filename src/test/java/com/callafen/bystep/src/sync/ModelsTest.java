/*
 * Writes one Event and one Route, reads each back and checks the values computed from their stored
 * fields, then lets the model's beforeUpgrade drop its table. Each test opens a fresh
 * AndroidConnectionSource and closes it afterwards.
 */
package com.callafen.bystep.src.sync;

import com.callafen.bystep.src.sync.database.DatabaseHelper;
import com.callafen.bystep.src.sync.model.Event;
import com.callafen.bystep.src.sync.model.Media;
import com.callafen.bystep.src.sync.model.Route;
import com.google.gson.Gson;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.TableUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AppHost;

import static org.junit.Assert.*;

/** Event and Route, stored through DatabaseHelper's connection as LoadingService does. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    AndroidConnectionSource source;

    @Before
    public void setUp() {
        AppHost.host();
        source = new AndroidConnectionSource(new DatabaseHelper(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        source.close();
        AppHost.release();
    }

    <T> Dao<T, String> dao(Class<T> model) throws Exception {
        // DatabaseHelper creates no tables, so each test creates the table if it is absent before
        // building a DAO keyed by String.
        TableUtils.createTableIfNotExists(source, model);
        return DaoManager.createDao(source, model);
    }

    @Test
    public void eventIsReadBackWithMediaAndDerivedValues() throws Exception {
        Event event = new Event();
        event.setMediaPath("http://m/");
        event.setPath("e/");
        event.setThumb("t.jpg");
        event.setShortdate("2016-03-05 18:30:00");
        // Media has no setters, so it comes from JSON.
        event.setMedia(new Gson().fromJson("[{mediaPath:'http://m/',path:'e/',file:'a.jpg'}]", Media[].class));
        Dao<Event, String> dao = dao(Event.class);
        dao.create(event);

        Event read = dao.queryForAll().get(0);
        // The small thumbnail joins mediaPath, path, the 350 size prefix and the thumb name.
        assertEquals("http://m/e/350x0xor_t.jpg", read.getSmallThumb());
        // The day is shown without padding and the month with two digits, as the later 12.11 also
        // shows.
        assertEquals("5.03", read.getCalendarText());
        // The month argument counts from 0, so 2 matches the stored month and 3 does not.
        assertTrue(read.isMaterialCalendarDay(5, 2, 2016));
        assertFalse(read.isMaterialCalendarDay(5, 3, 2016));
        assertEquals("a.jpg", read.getMedia()[0].getFile());
        read.setShortdate("2016-11-12 00:00:00");
        assertEquals("12.11", read.getCalendarText());
        // An Event with no date matches no day instead of failing.
        assertFalse(new Event().isMaterialCalendarDay(5, 2, 2016));

        // The raw Dao cast fits the model's Dao<Object, String> parameter; the table must be gone
        // afterwards.
        event.beforeUpgrade(RuntimeEnvironment.getApplication(), (Dao) dao, event);
        assertFalse(dao.isTableExists());
    }

    @Test
    public void routeIsReadBackWithDerivedValues() throws Exception {
        Route route = new Route();
        route.setMediaPath("http://m/");
        route.setPath("r/");
        route.setThumb("t.jpg");
        route.setDistance(1234);
        route.setCategory(new String[]{"walk", "bike"});
        Dao<Route, String> dao = dao(Route.class);
        dao.create(route);

        Route read = dao.queryForAll().get(0);
        assertEquals("http://m/r/350x0xor_t.jpg", read.getSmallThumb());
        // Metres shown as kilometres: 1234 gives 1.24, 1200 gives 1.2 and 1000 gives 1, with no
        // trailing zeros.
        assertEquals("1.24", read.getDistancePretty());
        // The main category is the first entry of the array.
        assertEquals("walk", read.getCategoryMain());
        read.setDistance(1200);
        assertEquals("1.2", read.getDistancePretty());
        read.setDistance(1500);
        assertEquals("1.5", read.getDistancePretty());
        read.setDistance(1000);
        assertEquals("1", read.getDistancePretty());

        route.beforeUpgrade(RuntimeEnvironment.getApplication(), (Dao) dao, route);
        assertFalse(dao.isTableExists());
    }
}
