/*
 * Directory-stream filter that picks subdirectories named with an "html-" prefix, through one
 * shared stateless instance.
 */
package app.html.filter;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

public final class HtmlDirectoryFilter implements DirectoryStream.Filter<Path> {
  public static final HtmlDirectoryFilter instance = new HtmlDirectoryFilter();

  @Override public final boolean accept(Path path) {
    String fileName = path.getFileName().toString();

    // Symbolic links are refused even when they point at a directory, and "html-en" is the only
    // matching name excluded.
    return Files.isDirectory(path) && !Files.isSymbolicLink(path) && fileName.startsWith("html-") && !"html-en".equals(fileName);
  }
}
