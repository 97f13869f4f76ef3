/*
 * Sets an App's installs to the text of the page's numDownloads element.
 */
package com.belvelor;

import com.android.crosspromote.model.App;

import org.jsoup.nodes.Document;

/**
 * Reads the number of installs as the page states it.
 */
public class InstallParser implements AppParser {
    @Override
    public void fillAppFromDocument(Document document, App app) {
        // Stored without parsing, so whatever wording the page uses is kept.
        app.setInstalls(document.expectFirst("[itemprop=numDownloads]").text());
    }
}
