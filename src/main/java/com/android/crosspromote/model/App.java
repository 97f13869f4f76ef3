/*
 * Holds the details of one app under an id that is fixed at construction. Every other field starts
 * empty (null, 0 or false) and is filled only through its setter. The store-page parsers each
 * write their own part into one shared instance.
 */
package com.android.crosspromote.model;

import java.util.List;

/**
 * An app as its store page describes it. fetched is set once every part has been read.
 */
public class App {
    private final String id;
    private String name;
    private String iconUrl;
    private String developer;
    private String genre;
    /**
     * Stays 0 until set, so an unrated app and one not yet read look the same.
     */
    private float rating;
    /**
     * Kept as text, worded as the page has it, not as a number.
     */
    private String installs;
    /**
     * The setter keeps the caller's list and the getter hands back that same reference, so a
     * change through either one shows in both.
     */
    private List<String> screenshotUrls;
    private String description;
    private boolean fetched;

    public App(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getInstalls() {
        return installs;
    }

    public void setInstalls(String installs) {
        this.installs = installs;
    }

    public List<String> getScreenshotUrls() {
        return screenshotUrls;
    }

    public void setScreenshotUrls(List<String> screenshotUrls) {
        this.screenshotUrls = screenshotUrls;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isFetched() {
        return fetched;
    }

    public void setFetched(boolean fetched) {
        this.fetched = fetched;
    }
}
