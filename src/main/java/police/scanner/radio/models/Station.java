/*
 * Data for one station. It can be built empty, from an id alone, from an id and a row type, or
 * from every field as a content row, which is how DatabaseHandler rebuilds stored favourites.
 */
package police.scanner.radio.models;

public class Station {
  public int id;
  public int listeners;
  public String descr;
  public String genre;
  public String location;
  public String url;
  public String source;
  public int layoutType2;

  public Station() {
  }

  /**
   * Leaves every other field at its default and layoutType2 at 0; an id alone is enough for
   * DatabaseHandler.RemoveFav, which reads nothing else.
   */
  public Station(int id) {
    this.id = id;
  }

  /**
   * Sets only the id and the row type, leaving every content field null or 0.
   */
  public Station(int id, int layoutType2) {
    this.id = id;
    this.layoutType2 = layoutType2;
  }

  /**
   * Builds a content row, so layoutType2 is 1.
   */
  public Station(int id, int listeners, String descr, String genre, String location, String url,
      String source) {
    this.id = id;
    this.listeners = listeners;
    this.descr = descr;
    this.genre = genre;
    this.location = location;
    this.url = url;
    this.source = source;
    this.layoutType2 = 1;
  }

  public int getId() {
    return id;
  }

  public int getListeners() {
    return listeners;
  }

  public String getDescr() {
    return descr;
  }

  public String getGenre() {
    return genre;
  }

  public String getLocation() {
    return location;
  }

  public String getUrl() {
    return url;
  }

  public String getSource() {
    return source;
  }

  public int getLayoutType2() {
    return layoutType2;
  }

  /**
   * The icon of the category named by genre, as Category maps it.
   */
  public int getIcon() {
    // A new Category is built on every call, with only its name set, and the icon comes from that
    // Category.
    Category category = new Category();
    category.setName(genre);
    return category.getIcon();
  }
}
