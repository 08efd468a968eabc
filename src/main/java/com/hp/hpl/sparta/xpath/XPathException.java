/*
 * Checked exception whose message is the given path's string form, a space, then the message text.
 */
package com.hp.hpl.sparta.xpath;

public class XPathException extends Exception {
  private Throwable cause_ = null;

  public XPathException(f path, String message) {
    super(path + " " + message);
  }

  @Override
  public Throwable getCause() {
    return cause_;
  }

}
