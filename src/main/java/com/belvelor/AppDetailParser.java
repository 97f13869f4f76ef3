/*
 * Fills the developer and genre of an App from a store page.
 */
package com.belvelor;

import com.android.crosspromote.model.App;

import org.jsoup.nodes.Document;

/**
 * Reads the developer's name and the genre.
 */
public class AppDetailParser implements AppParser {
    @Override
    public void fillAppFromDocument(Document document, App app) {
        // expectFirst throws when nothing matches; the developer is written first, so a page
        // lacking only the genre still sets it.
        app.setDeveloper(document.expectFirst("[itemprop=author] [itemprop=name]").text());
        app.setGenre(document.expectFirst("[itemprop=genre]").text());
    }
}
