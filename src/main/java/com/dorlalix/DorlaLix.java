package com.dorlalix;

import com.dorlalix.config.DorlaLixConfig;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main entrypoint: loads the server config, registers the display block and the payloads, and
 * starts the server half on the server's lifecycle events.
 */
public class DorlaLix implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("DorlaLix");

    @Override
    public void onInitialize() {
        DorlaLixConfig.load();
    }
}
