package io.dcloud.common.DHInterface;

/**
 * Stand-in for the HTML5 app runtime's base of a native extension (no registry serves the runtime):
 * a feature registered in assets/data/dcloud_properties.xml, whose public methods
 * (IWebview, JSONArray) a page calls by name through the web view's bridge.
 */
public class StandardFeature {
}
