package com.brivazo.theme;

/**
 * A view that takes a page theme.
 */
public interface ThemeApplicable {
    void applyTheme(ThemeData themeData);
}
