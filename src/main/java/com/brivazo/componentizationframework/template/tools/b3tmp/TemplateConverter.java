/*
 * Converts a template, either as an object or as JSON through Gson, by rewriting its requests
 * first and then its root component and children.
 */
package com.brivazo.componentizationframework.template.tools.b3tmp;

import com.google.gson.Gson;
import com.brivazo.componentizationframework.template.data.TemplateData;

public class TemplateConverter {

    public static TemplateData convertTemplate(TemplateData tempConfig){
        tempConfig.setRequests(RequestConverter.convertRequests(tempConfig.getRequests()));

        tempConfig.setRootComponent(ComponentConverter.markRefreshContainer(tempConfig.getRootComponent()));

        // The root must be non-null here, because markRefreshContainer returns a null root
        // unchanged.
        tempConfig.getRootComponent().setChildren(ComponentConverter.convertComponents(tempConfig.getRootComponent().getChildren()));

        return tempConfig;
    }

    public static String convertJson(String configJson, Gson gson) {


        String result = "";
        try {
            TemplateData tempConfig = gson.fromJson(configJson, TemplateData.class);

            tempConfig = convertTemplate(tempConfig);

            Object obj = tempConfig.getProperties().get("noNeedConvert");

            // Conversion has already run, so a failure still yields "" even when noNeedConvert is
            // set. Any exception, such as a non-Boolean flag, gives "".
            if (obj != null && ((Boolean) obj).booleanValue()) {
                result = configJson;
            } else {
                result = gson.toJson(tempConfig);
            }

        } catch (Exception e) {
        }

        return result;
    }
}
