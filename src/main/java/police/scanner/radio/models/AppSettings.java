/*
 * Read-only holder for a minimum version number, several header-style strings, three string maps
 * and an upgrade URL. The fields are package-private and only getters are shown, so code outside
 * this package can read these values but not assign them.
 */
package police.scanner.radio.models;

import java.util.Map;

public class AppSettings {
  /**
   * Stays 0 if never assigned; unset string and map fields stay null.
   */
  int minVersion;

  String webUserAgent;
  String userAgent2;
  String accept;
  String acceptLanguage;
  String acceptEncoding;
  String icyMetadata;

  Map<String, String> webFormData;
  Map<String, String> headers;
  Map<String, String> webHeaders;
  String upgradeUrl;

  public int getMinVersion() {
    return minVersion;
  }

  public String getWebUserAgent() {
    return webUserAgent;
  }

  public String getUserAgent2() {
    return userAgent2;
  }

  public String getAccept() {
    return accept;
  }

  public String getAcceptLanguage() {
    return acceptLanguage;
  }

  public String getAcceptEncoding() {
    return acceptEncoding;
  }

  public String getIcyMetadata() {
    return icyMetadata;
  }

  /**
   * Returns the stored map object itself, so a caller that modifies the result changes what every
   * other caller sees.
   */
  public Map<String, String> getWebHeaders() {
    return webHeaders;
  }

  public Map<String, String> getWebFormData() {
    return webFormData;
  }

  public Map<String, String> getHeaders() {
    return headers;
  }

  public String getUpgradeUrl() {
    return upgradeUrl;
  }
}
