/*
 * Reads the "clienttype" flag from a JSON object at construction and copies it into
 * AppConfig.clientType.
 */
package com.obvanex.appcloud.group;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import com.obvanex.appcloud.layoutstyle.AppConfig;

public final class TabParser {
    public ArrayList<TabContent> tabsA = new ArrayList<TabContent>();
    public ArrayList<TabContent> tabsB = new ArrayList<TabContent>();
    public boolean clientType;

    JSONObject json;

    public TabParser(final JSONObject json) {
        this.json = json;

        parseClientType(this.json);

    }

    private boolean parseClientType(final JSONObject json) {

        try {
            final Iterator it = json.keys();
            while (it.hasNext()) {
                if (it.next().toString().equals("clienttype")) {
                    // Only the exact string "true" gives true. Any other value gives false.
                    clientType = (json.getString("clienttype").equals("true")) ? true : false;

                    AppConfig.clientType = clientType;

                    return clientType;
                }
            }
        } catch (Exception e) {
            // If the key is missing or reading it fails, AppConfig.clientType is left untouched
            // and false is returned.
            return clientType;
        }

        return clientType;
    }

}
