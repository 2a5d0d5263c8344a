/*
 * Draws a panel for one Flickr user. The constructor starts a background thread that fetches the
 * user's name, buddy icon and photo count through PeopleInterface. drawButton paints whatever
 * values are present at that moment, so the panel shows "Loading..." and zero images until the
 * fetch completes. If the fetch fails, loadError is set and those initial values stay.
 * mouseOverHandler sets the hover flag that drawButton reads to choose its shade.
 */
import com.aetrion.flickr.people.PeopleInterface;
import com.aetrion.flickr.people.User;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

public class collectionButton implements Runnable {
  
  PApplet pa;
  String CID;
  PImage CIcon;
  String CName;
  User CUser;
  int CPhotoCount;
  boolean loading;
  boolean loadError;
  boolean mouseover;
  Rect CRect;
  PeopleInterface p;
  PFont font;
  Thread t;
  
  collectionButton(PeopleInterface _p, String _CID, Rect _CRect, PApplet _pa, PFont _font) {
    
    CID = _CID;
    CRect = _CRect;
    pa = _pa;
    p = _p;
    font = _font;
    
    loading = false;
    mouseover = false;
    loadError = false;
    CPhotoCount = 0;
    CName = "Loading...";
    
    // Gives CIcon a non-null value before the thread runs, so drawButton can read CIcon.width at
    // once.
    CIcon = pa.createGraphics(48, 48, "processing.core.PGraphics2D");
    
    t = new Thread(this);
    t.start();
    
  }
  
  public void run(){
    
    if(!loading)
    {
      loadFlickrData();
      // The flag is set only after the fetch returns, so it marks completion rather than the start
      // of loading.
      loading = true;
    }
  }
  
  public void stop(){
    t = null;
  }

  void loadFlickrData() {

    try{
      CUser = p.getInfo(CID);
      // requestImage loads in the background, and the image's width stays 0 until it arrives,
      // which is why drawButton draws the icon only when width is positive.
      CIcon = pa.requestImage(CUser.getBuddyIconUrl());
      CName = CUser.getUsername();
      CPhotoCount = CUser.getPhotosCount();
    }
    catch(Exception e){
      PApplet.println(e);
      loadError = true;
    }

  }

  void drawButton() {
    
    int buttonFill = 40;
    int buttonSelect = 80;
    int textColour = 220;
    
    if(mouseover)
      pa.fill(buttonSelect);
    else 
      pa.fill(buttonFill);
    
    pa.noStroke();
    pa.rect(CRect.x, CRect.y, CRect.w, CRect.h);
    pa.fill(textColour);
    pa.textFont(font,12);
    pa.textLeading(13);
    pa.text("" + CName, CRect.x + 55, CRect.y + 2, CRect.w - 59, CRect.h - 4); 
    pa.textFont(font,10);
    pa.fill(textColour - 40);
    pa.text("" + CPhotoCount + " images", CRect.x + 55, CRect.y + CRect.h - 2 - pa.textDescent());
    if(CIcon.width > 0)
    pa.image(CIcon, CRect.x + 2, CRect.y + 2);

  }
  
  void mouseOverHandler(){
  
    // Recomputed from the current mouse position on every call, so the highlight follows the
    // pointer only while this is called each frame.
    if(CRect.contains(pa.mouseX, pa.mouseY)) mouseover = true;
    else mouseover = false;
  
  }

}
