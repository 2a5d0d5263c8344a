/**
 * An area of the screen: top-left corner x,y, width w and height h.
 */
class Rect {

  int x, y, w, h;

  Rect(int _x, int _y, int _w, int _h) {
    x = _x;
    y = _y;
    w = _w;
    h = _h;
  }

  // Half-open, so a point on an edge shared by two Rects is in only one of them.
  boolean contains(int px, int py) {
    return px >= x && px < x + w && py >= y && py < y + h;
  }

}
