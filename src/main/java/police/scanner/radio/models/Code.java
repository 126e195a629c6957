/*
 * One radio code entry with public fields and a no-argument constructor, read from each child of
 * the Firebase query in ActivityRadioCodes.
 */
package police.scanner.radio.models;

public class Code {
  public String descr;
  public String code;
  public String category;
  public int layoutType2;

  public Code() {
  }

  public String getDescr() {
    return descr;
  }

  public String getCode() {
    return code;
  }

  public String getCategory() {
    return category;
  }

  public int getLayoutType2() {
    return layoutType2;
  }
}
