package com.common.android.beans;

import java.util.HashMap;

/**
 * The "main_app_urls" config, kept as the JSON object it arrives as and handed to the game whole.
 */
public class MainAppUrls extends HashMap<String, Object> {
}
