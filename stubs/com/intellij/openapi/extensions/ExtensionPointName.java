// Stands in for the IDE platform's extension point: it reads the registrations from every
// META-INF/plugin.xml on the class path, as the IDE reads plug-in descriptors.
package com.intellij.openapi.extensions;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class ExtensionPointName<T> {
  private final @NotNull String myName;
  private List<T> myExtensions;

  private ExtensionPointName(@NotNull String name) {
    myName = name;
  }

  public static <T> @NotNull ExtensionPointName<T> create(@NonNls @NotNull String name) {
    return new ExtensionPointName<>(name);
  }

  /**
   * One instance of each class registered as {@code <E implementation="...">} under
   * {@code <extensions defaultExtensionNs="NS">}, where NS.E is this extension point's name.
   */
  public synchronized @NotNull List<T> getExtensionList() {
    if (myExtensions == null) {
      myExtensions = Collections.unmodifiableList(loadExtensions());
    }
    return myExtensions;
  }

  @SuppressWarnings("unchecked")
  private @NotNull List<T> loadExtensions() {
    ClassLoader loader = ExtensionPointName.class.getClassLoader();
    List<T> extensions = new ArrayList<>();
    try {
      DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      // Only these files are parsed, with a parser that does not follow xi:include, unlike the
      // IDE, which also reads included descriptors.
      for (URL descriptor : Collections.list(loader.getResources("META-INF/plugin.xml"))) {
        NodeList extensionsTags;
        try (InputStream stream = descriptor.openStream()) {
          extensionsTags = builder.parse(stream).getElementsByTagName("extensions");
        }
        for (int i = 0; i < extensionsTags.getLength(); i++) {
          Element extensionsTag = (Element)extensionsTags.item(i);
          String namespace = extensionsTag.getAttribute("defaultExtensionNs");
          for (Node child = extensionsTag.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element extension && myName.equals(namespace + "." + extension.getTagName())) {
              Class<?> implementation = loader.loadClass(extension.getAttribute("implementation"));
              // Matches are created in descriptor order; the order attribute, which the IDE sorts
              // extensions by, is ignored here.
              extensions.add((T)implementation.getDeclaredConstructor().newInstance());
            }
          }
        }
      }
    }
    catch (IOException | ParserConfigurationException | SAXException | ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot load the extensions of " + myName, e);
    }
    return extensions;
  }
}
