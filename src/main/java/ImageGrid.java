/*
 * Arranges the selected images of a shared SLImage list as square tiles in an offscreen buffer and
 * draws that buffer with hover highlighting. A tile index counts only selected images in list
 * order, so tileOf, animate, draw and the pos list built by layout all agree on which Point
 * belongs to which image. buildImageGrid fills the buffer in batches. draw then shows it twice
 * through masks: first dimmed in full, then undimmed only over the hovered tile and over tiles of
 * the cloud's selected word.
 */
import java.awt.Point;
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;

public class ImageGrid {
	
	PApplet pa;
	PGraphics g;
	/**
	 * esize is the cell edge in pixels, and tiles are painted esize-1 wide to leave a one-pixel
	 * gap; actualw is always cols*esize, which the position formula in layout depends on.
	 */
	int w, h, tx, ty, actualw, actualh, elements, esize;
	ArrayList<SLImage> p;				// list of images in the grid
	ArrayList <Point> pos;
	boolean animation;
	int notSelectedTint;
	
	SLImage SelectedImage;
	/**
	 * lastSelectedTile holds the list index hovered in the previous frame, or -1, and hoverCount
	 * counts consecutive frames on it.
	 */
	int lastSelectedTile, hoverCount;
	float selectedImgfadein;
	boolean totalMouseOver;
	
	ImageGrid(int wide, int high, ArrayList<SLImage> pics, PApplet applet)
	{
		pa=applet;
		SelectedImage=null;
		animation=false;
		w=wide;
		h=high;
	    g=pa.createGraphics(w,h,"processing.core.PGraphics2D");
	    elements=0;
	    for (int i=0;i<pics.size();i++)
	    { SLImage SLI=pics.get(i);
	    	if (SLI.selected) elements++;
	    }
	    p=pics;
	    notSelectedTint=120;
	    selectedImgfadein=0;
	    hoverCount=0;
	    layout();
	}
	
	void resize(int wide, int high)
	{
		w=wide;h=high;
		layout();
	}
	
	void reElement(ArrayList<SLImage> a)
	{
	    elements=0;
	    for (int i=0;i<a.size();i++)
	    { SLImage SLI=a.get(i);
	    if (SLI.selected) elements++;
	    }
	    p=a;
	    layout();
	}
	
	void animate(ImageGrid toGrid, float time)
	{
		// The dim alpha falls from 80 at time 0 to 0 at time 1.
		notSelectedTint=(int)(80*(1-time));
		for (int i=0,e=0;i<p.size();i++)
		{
			if (!p.get(i).selected) continue;
			int te=toGrid.tileOf(p.get(i));
			if (te>=0)
			{
				Point sp=pos.get(e);
				Point ep=toGrid.pos.get(te);
				// Moves this grid's own Point a fraction time toward the matching tile in toGrid;
				// images that toGrid does not show keep their place.
				sp.x=(int)(sp.x+(ep.x-sp.x)*time);
				sp.y=(int)(sp.y+(ep.y-sp.y)*time);
			}
			e++;
		}
	}
	
	/**
	 * The index in pos of sli's tile, or -1 when sli is not a selected image of this grid.
	 */
	int tileOf(SLImage sli)
	{
		int e=0;
		for (int i=0;i<p.size();i++)
		{	if (p.get(i)==sli) return sli.selected ? e : -1;
			if (p.get(i).selected) e++;
		}
		return -1;
	}
	
	void buildImageGrid(ArrayList<PImage> pim, int intStart)
	{
		g.beginDraw();
		int x;
		int y;
		if (intStart==0)	// if this is the first batch in this grid then paint the background and placeholder tiles
		{
			g.background(0);
			g.fill(120);
			g.noStroke();
			for (int i=0;i<elements;i++)
			{ x=pos.get(i).x;
			  y=pos.get(i).y;
			  g.rect(x,y,esize-1,esize-1);
			}
		}
		g.noTint();
		// now plop in the images
		for (int i=0;i<pim.size();i++)
		{
			x=pos.get(intStart+i).x;
			y=pos.get(intStart+i).y;
			PImage im=pim.get(i);
			// Crops a centred square of esize-1 pixels from a 75-pixel image, e.g. esize 40 gives
			// offset 18 and a 39x39 crop, and esize 76 gives offset 0.
			g.image(im.get((75-(esize-1))/2,(75-(esize-1))/2,esize-1,esize-1),x,y);
		}
		g.endDraw();
	}

	void draw(int topx,int topy, TextCloud tc)
	{
	
		boolean mouseOver=false;
		int mouseTile=-1, mousetx=0, mousety=0;
		pa.textFont(tc.font,12);
		tx=topx;ty=topy;
		PGraphics maskImg = pa.createGraphics(g.width,g.height, "processing.core.PGraphics2D");
		SLImage sli;
		int e=0;
		maskImg.beginDraw();
		// paint background
		maskImg.background(255);
		// draw shadow boxes
		g.mask(maskImg);
		pa.tint(255,notSelectedTint);
		pa.image(g,topx,topy);
		maskImg.background(0);
		maskImg.fill(255);
		maskImg.noStroke();
		for (int pp=0;pp<p.size();pp++){
		 	sli=p.get(pp);
			if (sli.selected)
			{
			 	int x=pos.get(e).x;
			 	int y=pos.get(e).y;
				if (pa.mouseX>=x+topx && pa.mouseX<x+topx+esize && pa.mouseY>=y+topy && pa.mouseY<y+topy+esize)
					{ 	// mouse over
						mouseOver=true;
					 	mouseTile=pp;
					 	SelectedImage=sli;
                    	mousetx=topx+x;
                    	mousety=topy+y;
				 	}
				if (SelectedImage==sli)	maskImg.rect(x,y,esize-1,esize-1);
				else if (tc.selectedWord != null)
					{ 	if (tc.selectedWord.parentWord.ObjectList.contains(sli))
						{ 	maskImg.rect(x,y,esize-1,esize-1);
							 		}
					}
					mouseOver=false;
			 e++;
			}
		}
		maskImg.endDraw();
		g.mask(maskImg);
		pa.noTint();
		pa.image(g,topx,topy);
		// process hovering
		if (lastSelectedTile==mouseTile) hoverCount++;
		else 	{ 	lastSelectedTile=mouseTile;
					hoverCount=0;
					selectedImgfadein=0;
		        }
		if (mouseTile>-1)
		{   int alpha=PApplet.constrain((hoverCount-10)*50,0,200);
			int thumbx=mousetx-(75-(esize-1))/2, thumby=mousety-(75-(esize-1))/2;
			boolean flip=false;
			// Near the right edge the title is placed left of the thumbnail so the 229-pixel box
			// stays on screen.
			if (thumbx>pa.width-250)	//check for flipping around
					flip=true;

			pa.fill(0,alpha);
			pa.noStroke();
			if (!flip)	pa.rect(thumbx-2,thumby-2,229,79);
			else		pa.rect(thumbx-150,thumby-2,229,79);
			pa.tint(255,alpha);
			if (SelectedImage.cacheSpec!=null) pa.image(pa.loadImage(SelectedImage.cacheSpec),thumbx,thumby);
			pa.fill(220,alpha);
			pa.textFont(tc.font,10);
			pa.textLeading(12);
			pa.textAlign(pa.LEFT,pa.CENTER);
            if (!flip)
            		pa.text(SelectedImage.flickrTitle,thumbx+80,thumby,145,72);
			else	pa.text(SelectedImage.flickrTitle,thumbx-148,thumby,145,72);
			pa.textAlign(pa.LEFT);
		}
		else SelectedImage=null;
	}
	
	void layout()
	{
		actualh=1000;
		// Example: w=400, h=300 and 50 elements start at sqrt(2400)=48, giving 8 columns and 7
		// rows (336 high). The loop shrinks esize to 44, which gives 9 columns and 6 rows, 264
		// high, with actualw 396.
		esize=(int)pa.sqrt((w*h)/elements);
		if (esize>76) esize=76;
		while (actualh>h)   // try and fit into fixed height
		{  int cols=w/esize;
		    int rows=elements/cols;
		    if (elements%cols>0) rows++;
		    actualw=esize*cols;
		    actualh=esize*rows;
		    if (actualh>h) esize--;
		}
		// now assign positions
		pos=new ArrayList <Point>(elements);
		for (int e=0;e<elements;e++)
		{
		    // With esize 44 and actualw 396, element 10 lands at x=440%396=44, y=(440/396)*44=44,
		    // which is the second row and second column.
		    int x=(e*esize)%actualw;
		    int y=((e*esize)/actualw)*esize;
            pos.add(new Point(x,y));
        }
	}
	
	PImage retrieveImageUnderCursor()
	{
		if (SelectedImage!=null)
		{
			return pa.requestImage(SelectedImage.flickrOriginalUrl);
		}
		else return null;
	}

	
}
