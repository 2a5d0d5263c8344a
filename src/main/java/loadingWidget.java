/*
 * Draws a loading spinner of eight translucent dots on a circle of radius 40 around (xpos, ypos).
 */
import processing.core.PApplet;

public class loadingWidget {
  
  float xpos;
  float ypos;
  int starttime;
  int steptime;
  PApplet pa;
  
  loadingWidget(PApplet _pa, float _x, float _y, int _time) {
    
    xpos = _x;
    ypos = _y;
    starttime = _time;
    steptime = 500;
    pa = _pa;
    
  }
  
  void drawWidget() {
  
  pa.pushMatrix();
    pa.translate(xpos, ypos);
    pa.noStroke();
    pa.fill(255,100);
    // The elapsed milliseconds times 0.001 give seconds, used as radians, so after 2000 ms the
    // ring has turned 2 radians.
    pa.rotate((float)((pa.millis()-starttime)*0.001));

  for(int i=0; i<8; i++)
  {
    pa.pushMatrix();
      pa.rotate(PApplet.TWO_PI/8*i);
      pa.translate(40,0);
      pa.ellipse(0,0,10,10);
    pa.popMatrix();

  }
  pa.popMatrix();
  }

}
