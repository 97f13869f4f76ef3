/*
 * Fills an App's screenshot list with the absolute source of every screenshot image.
 */
package com.belvelor;

import com.android.crosspromote.model.App;

import org.jsoup.nodes.Document;

/**
 * Reads the absolute addresses of the screenshots, in page order.
 */
public class ScreenshotParser implements AppParser {
    @Override
    public void fillAppFromDocument(Document document, App app) {
        // Called only to throw when there is no screenshot, so this parser never sets an empty
        // list.
        document.expectFirst("img[itemprop=screenshot]");
        app.setScreenshotUrls(document.select("img[itemprop=screenshot]").eachAttr("abs:src"));
    }
}
