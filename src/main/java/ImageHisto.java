import java.util.ArrayList;

import processing.core.PApplet;

/**
 * Sorts photos into one bin per decade, starting at startdecade.
 */
public class ImageHisto {
    PApplet pa;
    int bins;		// number of decade bins
    int startdecade;		// start decade
    SLImage[][] HistoPhotos;	// each bin contains an aray of SLImages
    ArrayList undatedPhotos;	// pics with no decade data
    int maxheight;		// bar with most pictures
    float yscale;		// scaling y dimension  to fit bins to that maximum
    int cwidth;
    int cspace;
    int basey;
    int x;
    ArrayList Rects;
    TextCloud parentCloud;

    // selection
    int selectedCol;
    ImageHisto (PApplet applet, int startYear, int numBins, TextCloud cloud)
    {
        pa=applet;
        // Decades are year/10, so 1987 becomes 198.
        startdecade=startYear/10;
        bins=numBins;
        HistoPhotos=new SLImage[bins][0];
        undatedPhotos=new ArrayList();
        Rects=new ArrayList();
        parentCloud=cloud;
        x=50;

    }
    void Build(ArrayList PhotoList)
    {
        pa.println("building image histo...");
        // build arrays for each decade
        for (int p=0;p<PhotoList.size();p++)
        {   SLImage LP=(SLImage)PhotoList.get(p);
            int decade=LP.flickrDate/10;
            // A date of 0 puts the photo in the last bin.
            if (LP.flickrDate==0) 	// no date, unknown decade
            {   HistoPhotos[bins-1]=(SLImage[])pa.append(HistoPhotos[bins-1],LP);
            }
            
            // Years outside the bin range are dropped. With startdecade 190, 1955 goes to bin 5.
            if (decade>=startdecade && decade<startdecade+bins)
            { 	HistoPhotos[decade-startdecade]=(SLImage[])pa.append(HistoPhotos[decade-startdecade],LP);
            }
         }
        pa.println("added "+PhotoList.size() +" photos in "+HistoPhotos.length+" decades");
        // create rectangles for each photo
        for (int d=0;d<bins;d++)
        {	for (int p=0;p<HistoPhotos[d].length;p++)
              { 	histoRect HR=new histoRect(x+(p*4),50+(d*45),3,40,HistoPhotos[d][p]);
        		Rects.add(HR);
              }
        }

    }
    void chipHisto()
    {
        // each rect's chip is cut from the middle of its photo's square, once that is loaded
        for (int r=0;r<Rects.size();r++)
        {   histoRect drawRect=(histoRect)Rects.get(r);
            if (drawRect.LP.smallSquare!=null)
                drawRect.chip=drawRect.LP.smallSquare.get((drawRect.LP.smallSquare.width-drawRect.w)/2,(drawRect.LP.smallSquare.height-drawRect.h)/2,drawRect.w,drawRect.h);
        }
    }

}
