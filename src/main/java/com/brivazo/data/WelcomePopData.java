package com.brivazo.data;

import com.bellano.model.MGBaseData;

/**
 * The welcome popup's data (Gson), as the app keeps it in its preferences: the home popup names
 * the package of the app it advertises.
 */
public class WelcomePopData extends MGBaseData {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private HomePopup homePopup;

        public HomePopup getHomePopup() {
            return homePopup;
        }
    }

    public static class HomePopup {
        public String pkgname;
    }
}
