/*
 * Stand-in for the AppMetrica analytics SDK's configuration, which is not rebuilt here: it keeps
 * the API key and whether logs are on.
 */
package com.yandex.metrica;

public final class YandexMetricaConfig {
    public final String apiKey;
    public final boolean logEnabled;

    private YandexMetricaConfig(String apiKey, boolean logEnabled) {
        this.apiKey = apiKey;
        this.logEnabled = logEnabled;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static final class Builder {
        private final String apiKey;
        private boolean logEnabled;

        private Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder setLogEnabled() {
            logEnabled = true;
            return this;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(apiKey, logEnabled);
        }
    }
}
