/*
 * Immutable name and address pair, fixed at construction and only read afterwards.
 */
package com.torlarex.mpla.links;

public class Link {
    private String name;
    private String url;

    public Link(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() { return name; }

    public String getUrl() { return url; }
}
