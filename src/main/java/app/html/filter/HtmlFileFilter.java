/*
 * Keeps ".html" files, optionally limited to the names supplied at construction.
 */
package app.html.filter;

import java.nio.file.DirectoryStream;
import java.nio.file.Path;
import java.util.Collection;

public final class HtmlFileFilter implements DirectoryStream.Filter<Path> {
  public final Collection names;

  @Override public final boolean accept(Path path) {
    String fileName = path.getFileName().toString();

    // An empty names collection accepts every ".html" file; otherwise the exact file name must be
    // in it.
    return fileName.endsWith(".html") && (names.isEmpty() || names.contains(fileName));
  }

  public HtmlFileFilter(Collection names) {
    this.names = names;
  }
}
