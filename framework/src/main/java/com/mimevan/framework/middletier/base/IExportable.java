/*
 * Search-result rows implement this so that export can turn each row into a string-to-string map.
 */
package com.mimevan.framework.middletier.base;

import java.util.Map;

public interface IExportable {

    Map<String, String> toExportMap();
}
