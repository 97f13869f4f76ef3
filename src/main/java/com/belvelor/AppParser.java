/*
 * The single step each store-page parser implements, writing its fields into a shared App.
 */
package com.belvelor;

import com.android.crosspromote.model.App;

import org.jsoup.nodes.Document;

/**
 * Fills one part of an App from its store page.
 */
public interface AppParser {
    void fillAppFromDocument(Document document, App app);
}
