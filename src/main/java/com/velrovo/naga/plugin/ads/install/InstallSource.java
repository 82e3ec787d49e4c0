package com.velrovo.naga.plugin.ads.install;

/**
 * Where an app is installed from.
 */
public enum InstallSource {
    MARKET
}
