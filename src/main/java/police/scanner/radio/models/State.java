/*
 * A Location whose id and displayed text come straight from its id and name fields, built empty
 * and then filled.
 */
package police.scanner.radio.models;

public class State extends Location {
  public int id;
  public String name;
  public int layoutType2;

  public State() {
  }

  @Override
  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public int getLayoutType2() {
    return layoutType2;
  }

  @Override
  public String getDisplay() {
    return name;
  }
}
