/*
 * Abstract base that requires subclasses to supply a numeric id and display text.
 */
package police.scanner.radio.models;

public abstract class Location {
  public abstract int getId();
  public abstract String getDisplay();
}
