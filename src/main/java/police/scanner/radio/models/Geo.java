/*
 * Keyed entry that carries a distance and an int layout value. Its natural ordering sorts by
 * distance, while equality compares only the key.
 */
package police.scanner.radio.models;

public class Geo implements Comparable<Geo> {
  public String key;
  public double distance;
  public int layoutType2;

  public Geo() {
  }

  public Geo(String key, int layoutType2) {
    this.key = key;
    this.layoutType2 = layoutType2;
  }

  public Geo(String key) {
    this.key = key;
  }

  public String getKey() {
    return this.key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public double getDistance() {
    return this.distance;
  }

  public void setDistance(double distance) {
    this.distance = distance;
  }

  public int getLayoutType2() {
    return layoutType2;
  }

  public void setLayoutType2(int layoutType2) {
    this.layoutType2 = layoutType2;
  }

  @Override
  public int compareTo(Geo o) {
    return Double.compare(this.distance, o.getDistance());
  }

  @Override
  public boolean equals(Object o) {
    return (o instanceof Geo && this.key.equals(((Geo)o).getKey()));
  }

}
