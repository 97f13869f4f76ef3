/*
 * Sets an App's rating by parsing the content attribute of the first ratingValue element.
 */
package com.belvelor;

import com.android.crosspromote.model.App;

import org.jsoup.nodes.Document;

/**
 * Reads the average rating from the ratingValue content.
 */
public class RatingParser implements AppParser {
    @Override
    public void fillAppFromDocument(Document document, App app) {
        // Float.parseFloat throws NumberFormatException on an empty or non-numeric attribute.
        app.setRating(Float.parseFloat(document.expectFirst("[itemprop=ratingValue]").attr("content")));
    }
}
