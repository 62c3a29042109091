package com.zaldabex.server;

/** The app's configuration: versions, feeds and the symptom-check page, from data.json. */
class ConfigApi {

    static void register(StandInServer server) {
        server.route("/mobilepatient/getConfig", request ->
                StandInServer.reply(0, "Config", server.store.data.getJSONObject("config")));
    }
}
