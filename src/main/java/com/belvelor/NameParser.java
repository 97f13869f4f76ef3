/*
 * Sets an App's name to the text of the first element in document order whose itemprop is name.
 */
package com.belvelor;

import com.android.crosspromote.model.App;

import org.jsoup.nodes.Document;

/**
 * Reads the app's name.
 */
public class NameParser implements AppParser {
    @Override
    public void fillAppFromDocument(Document document, App app) {
        app.setName(document.expectFirst("[itemprop=name]").text());
    }
}
