/*
 * Holds one url, with a no-argument constructor, a getter and a setter.
 */
package police.scanner.radio.models;

public class Cache {
  public String url;

  public Cache() {
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
