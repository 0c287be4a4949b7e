/*
 * Holds device descriptions that Gson parses from JSON, where field names act as JSON keys. Each
 * Device turns itself into an Amplify DataStore Device model for a given owner. Its appliance id
 * and description are built from its name, group, trade and type fields.
 */
package com.sytavik.sytavik_alexa;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

class ParameterAlexa {
    ArrayList<Device> devices = new ArrayList<>();

    static ParameterAlexa fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ParameterAlexa.class);
    }

    static class Device {
        int id;
        String name;
        String group;
        String trade;
        int type;
        int subType;
        boolean direction;

        /**
         * Fixed values: version 0, manufacturer "sytaVik", reachable, and an empty value. For name
         * "Lamp", group "Hall", trade "E" and type 3, the description is "Lamp - Hall - E : 3".
         */
        com.amplifyframework.datastore.generated.model.Device getDevice(String owner) {
            return com.amplifyframework.datastore.generated.model.Device.builder()
                    .version(0)
                    .owner(owner)
                    .applianceId(getApplianceId())
                    .name(name)
                    .group(group)
                    .trade(trade)
                    .type(type)
                    .subType(subType)
                    .direction(direction)
                    .friendlyDescription(String.format(Locale.ROOT, "%s - %s - %s : %d", name, group, trade, type))
                    .manufacturer("sytaVik")
                    .isReachable(true)
                    .value("")
                    .build();
        }

        Device(int type, int subType, boolean direction, String name, String group, String trade) {
            this.name = name;
            this.group = group;
            this.trade = trade;
            this.type = type;
            this.subType = subType;
            this.direction = direction;
        }

        /**
         * Builds the id from the 8-digit upper-case hex hash codes of name and group, then type,
         * subType padded to three digits, and direction as 1 or 0. For name and group "ab" with
         * type 3, subType 7 and direction true, the result is "00000C21:00000C21:3.007:1". A null
         * name or group throws.
         */
        String getApplianceId() {
            return String.format(Locale.ROOT, "%08X:%08X:%d.%03d:%d", name.hashCode(), group.hashCode(), type, subType, direction ? 1 : 0);
        }
    }
}
