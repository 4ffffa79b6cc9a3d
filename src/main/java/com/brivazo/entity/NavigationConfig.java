package com.brivazo.entity;

import java.util.ArrayList;

/**
 * The pages that get a search navigation bar (Gson): URLs matching a whiteRegURL pattern and none
 * of the blackRegURL ones.
 */
public class NavigationConfig {
    public ArrayList<String> whiteRegURL;
    public ArrayList<String> blackRegURL;
}
