/*
 * Checks AppDetailsFetcher against a StoreServer running on this machine. startStore starts the
 * server over the class's temporary folder, points the store.url property at it, and writes two
 * pages: full.html with every microdata item, and part.html, which is the same page without its
 * description. Each test makes an App whose id names a page, or names none, and checks what
 * fetchDetails fills in and whether isFetched becomes true.
 */
package com.belvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.android.crosspromote.model.App;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.StoreServer;

public class AppDetailsFetcherTest {
    /**
     * A class rule, so the folder exists before startStore runs and is deleted only after every
     * test has finished.
     */
    @ClassRule
    public static TemporaryFolder pages = new TemporaryFolder();
    private static StoreServer store;

    private static final String DESCRIPTION = "<div itemprop=description>Zooms in.</div>";
    private static final String PAGE = "<div itemscope><h1 itemprop=name>Zoom Camera</h1>"
            + "<img itemprop=image src=/icon.png><div itemprop=author itemscope><a itemprop=name>Belvelor</a></div>"
            + "<a itemprop=genre>Photography</a><meta itemprop=ratingValue content=4.5>"
            + "<div itemprop=numDownloads>1,000+</div><img itemprop=screenshot src=/one.png>"
            + "<img itemprop=screenshot src=/two.png>" + DESCRIPTION + "</div>";

    @BeforeClass
    public static void startStore() throws Exception {
        store = new StoreServer(pages.getRoot().toPath());
        // Must be set before any fetch, because the tests never pass an address to
        // AppDetailsFetcher itself.
        System.setProperty("store.url", store.detailsUrl());
        Files.writeString(pages.getRoot().toPath().resolve("full.html"), PAGE);
        Files.writeString(pages.getRoot().toPath().resolve("part.html"), PAGE.replace(DESCRIPTION, ""));
    }

    @AfterClass
    public static void stopStore() {
        store.close();
    }

    @Test
    public void fetchDetailsReadsEveryPart() throws Exception {
        App app = new App("full");
        assertSame(app, new AppDetailsFetcher().fetchDetails(app));
        String site = store.detailsUrl().substring(0, store.detailsUrl().indexOf("/store"));
        assertEquals("Zoom Camera", app.getName());
        assertEquals(site + "/icon.png", app.getIconUrl());
        assertEquals("Belvelor", app.getDeveloper());
        assertEquals("Photography", app.getGenre());
        // A delta of 0 works because 4.5 is exact as a float.
        assertEquals(4.5f, app.getRating(), 0);
        assertEquals("1,000+", app.getInstalls());
        assertEquals(Arrays.asList(site + "/one.png", site + "/two.png"), app.getScreenshotUrls());
        assertEquals("Zooms in.", app.getDescription());
        assertTrue(app.isFetched());
    }

    @Test
    public void pageWithoutAPartThrows() {
        App app = new App("part");
        // part.html lacks only the description, and the whole fetch must fail rather than leave a
        // partly filled App marked as fetched.
        assertThrows(Exception.class, () -> new AppDetailsFetcher().fetchDetails(app));
        assertFalse(app.isFetched());
    }

    @Test
    public void unknownIdThrows() {
        App app = new App("unknown");
        // No unknown.html exists, so the server answers 404.
        assertThrows(Exception.class, () -> new AppDetailsFetcher().fetchDetails(app));
        assertFalse(app.isFetched());
    }
}
