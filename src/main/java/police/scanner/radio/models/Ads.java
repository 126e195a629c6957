/*
 * Holds nine independent boolean switches named for ad formats and placements. Each switch is a
 * public field with a matching is/set accessor pair, so code can read or write it either way with
 * the same effect. No flag is derived from another and nothing validates them.
 */
package police.scanner.radio.models;

public class Ads {
  /**
   * Each flag starts as false until something sets it, so an instance whose values were never
   * assigned reports every placement as off.
   */
  public boolean banners;
  public boolean rewards;
  /**
   * The four interstitial flags are separate switches, so setting one leaves the other three
   * unchanged.
   */
  public boolean interstitialSplash;
  public boolean interstitialCodes;
  public boolean interstitialCategory;
  public boolean interstitialFaves;
  /**
   * The three native flags behave the same way: each is independent, and changing one does not
   * affect the others.
   */
  public boolean nativeList;
  public boolean nativeFaves;
  public boolean nativeLocal;

  public boolean isInterstitialSplash() {
    return interstitialSplash;
  }

  public void setInterstitialSplash(boolean interstitialSplash) {
    this.interstitialSplash = interstitialSplash;
  }

  public boolean isInterstitialCodes() {
    return interstitialCodes;
  }

  public void setInterstitialCodes(boolean interstitialCodes) {
    this.interstitialCodes = interstitialCodes;
  }

  public boolean isInterstitialCategory() {
    return interstitialCategory;
  }

  public void setInterstitialCategory(boolean interstitialCategory) {
    this.interstitialCategory = interstitialCategory;
  }

  public boolean isInterstitialFaves() {
    return interstitialFaves;
  }

  public void setInterstitialFaves(boolean interstitialFaves) {
    this.interstitialFaves = interstitialFaves;
  }

  public boolean isNativeList() {
    return nativeList;
  }

  public void setNativeList(boolean nativeList) {
    this.nativeList = nativeList;
  }

  public boolean isNativeFaves() {
    return nativeFaves;
  }

  public void setNativeFaves(boolean nativeFaves) {
    this.nativeFaves = nativeFaves;
  }

  public void setNativeLocal(boolean nativeLocal) {
    this.nativeLocal = nativeLocal;
  }

  public boolean isNativeLocal() {
    return nativeLocal;
  }

  public boolean isBanners() {
    return banners;
  }

  public void setBanners(boolean banners) {
    this.banners = banners;
  }

  public boolean isRewards() {
    return rewards;
  }

  public void setRewards(boolean rewards) {
    this.rewards = rewards;
  }
}
