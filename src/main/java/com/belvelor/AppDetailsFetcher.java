/*
 * Fills an App by downloading its store page with jsoup and running each parser over the parsed
 * document in list order, every parser writing into the same App. Only when the download and all
 * parsers succeed is the App marked fetched and returned; otherwise the exception propagates to
 * the caller.
 */
package com.belvelor;

import com.android.crosspromote.model.App;

import java.util.Arrays;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class AppDetailsFetcher implements AppResolver {

    /** The store.url system property may point this at another store-page server. */
    private static final String PLAY_STORE_URL = System.getProperty("store.url", "https://play.google.com/store/apps/details?id=");
    private static final String USER_AGENT = "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6";

    private List<? extends AppParser> scrapers = Arrays.asList(
            new NameParser(), new IconParser(), new AppDetailParser(),
            new RatingParser(), new InstallParser(), new ScreenshotParser(),
            new DescriptionParser());

    @Override
    public App fetchDetails(App app) throws Exception {
        Document doc = downloadStorePage(app);
        for (AppParser parser : scrapers) {
            parser.fillAppFromDocument(doc, app);
        }

        app.setFetched(true);

        return app;
    }

    private static Document downloadStorePage(App app) throws Exception {
        // The app id is appended to the base URL as it is, with no encoding.
        String url = PLAY_STORE_URL + app.getId();

        return Jsoup.connect(url).
                userAgent(USER_AGENT).
                get();
    }
}
