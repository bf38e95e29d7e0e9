/*
 * Loads config.xml from the app's assets into a shared Config. getInstance lazily creates the
 * single manager, and loader parses the asset with ConfigHandler and keeps the result. getConfig
 * returns that result, so loader must succeed before getConfig returns anything but null.
 */
package com.zennolio.uestc.config;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class ConfigManager {

    private Config config;

    private static ConfigManager instance;

    /**
     * synchronized so two threads cannot both create an instance.
     */
    public final static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public boolean loader(AssetManager asset) {
        boolean result = false;
        SAXParserFactory factory;
        try {
            factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            InputStream stream = asset.open("config.xml");
            ConfigHandler configHandler = new ConfigHandler();
            parser.parse(stream, configHandler);
            config = configHandler.getConfig();
            result = true;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // False on a missing asset or a parse error; config then keeps its previous value.
        return result;
    }

    /**
     * @return the config
     */
    public Config getConfig() {
        return config;
    }

}
