/*
 * Sets an App's description from the first description element.
 */
package com.belvelor;

import com.android.crosspromote.model.App;

import org.jsoup.nodes.Document;

/**
 * Reads the app's description.
 */
public class DescriptionParser implements AppParser {
    @Override
    public void fillAppFromDocument(Document document, App app) {
        // jsoup's text() normalises whitespace, so paragraph breaks are lost.
        app.setDescription(document.expectFirst("[itemprop=description]").text());
    }
}
