package com.fr.web.factory;

import com.fr.stable.web.WebletCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * The weblet creators that the started modules registered.
 */
public class WebletFactory {

    private static List<WebletCreator> creators = new ArrayList<WebletCreator>();

    private WebletFactory() {
    }

    /**
     * Only ever adds, so a creator registered twice appears twice.
     */
    public static void registerWebletCreator(WebletCreator creator) {
        creators.add(creator);
    }
}
