/*
 * Sets an App's icon address from the first image marked as the page's image.
 */
package com.belvelor;

import com.android.crosspromote.model.App;

import org.jsoup.nodes.Document;

/**
 * Reads the absolute address of the app's icon.
 */
public class IconParser implements AppParser {
    @Override
    public void fillAppFromDocument(Document document, App app) {
        // absUrl resolves a relative src against the document's base address.
        app.setIconUrl(document.expectFirst("img[itemprop=image]").absUrl("src"));
    }
}
