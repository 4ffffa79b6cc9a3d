package com.brivazo.entity;

/**
 * A page's navigation bar as x_* URL parameters: full screen, background colour and the search
 * bar with its hint, title and colour.
 */
public class NavigationBarConfig {
    public String x_fullscreen;
    public String x_navbgcolor;
    public String x_searchbar;
    public String x_search_hint;
    public String x_search_title;
    public String x_search_color;

    public void setX_searchbar(String x_searchbar) {
        this.x_searchbar = x_searchbar;
    }

    public void setX_search_hint(String x_search_hint) {
        this.x_search_hint = x_search_hint;
    }

    public void setX_search_title(String x_search_title) {
        this.x_search_title = x_search_title;
    }

    public void setX_search_color(String x_search_color) {
        this.x_search_color = x_search_color;
    }
}
