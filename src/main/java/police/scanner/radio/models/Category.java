/*
 * Category record with an id and a name, plus a lookup that turns the name into an icon resource.
 */
package police.scanner.radio.models;

import police.scanner.radio.R;

public class Category {
  public int id;
  public String name;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Compares the name by exact, case-sensitive equals against eight fixed labels and returns the
   * matching drawable. A null name or any other text, such as "public safety" in lower case, falls
   * through to the launcher mipmap icon.
   */
  public int getIcon() {
    if (name != null) {
        if (name.equals("Public Safety")) {
          return R.drawable.ic_safety;
        }
        if (name.equals("Aviation")) {
          return R.drawable.ic_aircraft;
        }
        if (name.equals("Rail")) {
          return R.drawable.ic_rail;
        }
        if (name.equals("Amateur Radio")) {
          return R.drawable.ic_amateur;
        }
        if (name.equals("Marine")) {
          return R.drawable.ic_marine;
        }
        if (name.equals("Other")) {
          return R.drawable.ic_other;
        }
        if (name.equals("Special Event")) {
          return R.drawable.ic_special;
        }
        if (name.equals("Disaster Event")) {
          return R.drawable.ic_disaster;
        }
    }
    return R.mipmap.ic_launcher;
  }
}
