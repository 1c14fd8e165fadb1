/*
 * Keeps shared static settings for picking a backend: an environment name starting as development,
 * and an API host string starting as null. The APIHost enum maps each environment to a base URL,
 * but setting the environment does not change the host; each is read and written on its own.
 */
package com.priletra.priletra_android.util.http;

public class HostManager {

    public static final String ENVI_ONLINE = "online";
    public static final String ENVI_DEVELOPMENT = "development";
    public static final String ENVI_TEST = "test";

    public static final String ENVIRONMENT_VARIABLE = "Environment";

    /**
     * 当前环境
     */
    private static String mEnvironment = ENVI_DEVELOPMENT;


    public static String getEnvironment() {
        return mEnvironment;
    }

    public static void setEnvironment(String environment) {
        mEnvironment = environment;
    }


    public enum APIHost {
        DEVELOPMENT("http://api-dev.example"),
        TEST("http://api-dev.example"),
        ONLINE("http://api.example");

        private String host;

        APIHost(String host) {
            this.host = host;
        }

        public String getAPIHost() {
            return host;
        }
    }

    /**
     * Stays null until setApiHost is called, so getApiHost returns null before then.
     */
    private static String apiHost = null;

    public static String getApiHost() {
        return apiHost;
    }

    public static void setApiHost(String ApiHost) {
        apiHost = ApiHost;
    }
}
