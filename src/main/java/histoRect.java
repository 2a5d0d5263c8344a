/*
 * A Rect that also carries one SLImage, a selected flag and an empty image chip.
 */
import processing.core.PImage;

class histoRect extends Rect {
  
  boolean selected = false;
  SLImage LP;
  
  PImage chip;
  
  histoRect(int _x, int _y, int _w, int _h, SLImage _LP) {
    super(_x, _y, _w, _h);
    LP = _LP;
    chip = new PImage();
  }
  

}
