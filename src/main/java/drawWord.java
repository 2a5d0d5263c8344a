/*
 * Places one Word's text at a given baseline and font size, keeps its bounding box in R, and
 * paints it in a requested colour.
 */
import processing.core.PApplet;
import processing.core.PFont;

class drawWord {

  PApplet pa;
  Rect R;
  PFont font;
  float fontsize;

  Word parentWord;

  int[] wordCorrelations; 

  drawWord(PApplet _pa, Word _parentWord, PFont _font, float _fontsize, int _xp, int _yp) {

    pa = _pa;
    parentWord = _parentWord;
    fontsize = _fontsize;
    font = _font;

    pa.textFont(font, fontsize);

    // The box sits above baseline _yp with a height of three quarters of the font size. For
    // example, with size 20 at y 100, R spans y 85 to 100, and Render draws back at R.y + R.h,
    // which is 100.
    R = new Rect(_xp, (int)(_yp - fontsize * 0.75), (int)pa.textWidth(parentWord.theWord), (int)(fontsize * 0.75));
    wordCorrelations = new int[0];

  }
  
  void Render(int c) {
    
    pa.fill(c);
    pa.textFont(font, fontsize);
    pa.text(parentWord.theWord, R.x, R.y + R.h);
    
  }

}
