// Stands in for the IDE platform's error of a settings screen that cannot store its values.
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {
}
