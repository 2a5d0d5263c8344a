/*
 * Builds and draws a tag cloud of the most frequent words, plus a band that lists the applet's
 * focused and blocked words. buildCloud lays out the top words alphabetically, lowering the
 * maximum font size until the lines fit R, then builds the band. Moving the mouse selects the
 * cloud word under it and lazily counts, for every other shown word, how many objects the two
 * share; drawCloud turns those counts into connecting lines and brighter colours. A mouse release
 * adds to or removes from the applet's focused or blocked lists. It first pushes copies of both
 * lists onto bfHistory and then asks the applet to rebuild. goBack pops the copies in the reverse
 * order.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import processing.core.PFont;

class TextCloud {
    CommonsExplorer pa;
    WordTable Words;
    int items;
    /**
     * One entry per shown word, in alphabetical order after layout; a selected word's
     * wordCorrelations[j] refers to DrawList[j].
     */
    drawWord[] DrawList;
    List blockedDrawWords;
    List focusedDrawWords;
    HashSet ObjectSet;		// set of unique objects this cloud consists of (needed to assemble image histogram)
    int cloudSize;
    PFont font;
    drawWord selectedWord;
    Rect R;		// area I occupy
    drawWord backDW;	// drawWord for back link
    float line_height=25;
    int actual_height=0;		// in pixels
    int maxFontSize=30;		// in pixels
    int maxcount, mincount;

    private int BFYPadding=35, BFLineSpacing=20;// blocked focused distance from space
    private int BFSegmentx, BFXmargin=150;

    TextCloud(CommonsExplorer applet, WordTable wordTable, int numItems, int size, PFont cloudFont, Rect area)
    {
        pa=applet;
        DrawList=new drawWord[size];
        blockedDrawWords=new ArrayList();focusedDrawWords=new ArrayList();
        ObjectSet=new HashSet();
        cloudSize=size;
        font=cloudFont;
        items=numItems;
        Words=wordTable;
        R=area;
        // The band text starts to the right of the applet's back and collection segments.
        BFSegmentx=pa.backSegment+pa.collectionSegment;
        buildCloud();
    }
    void buildCloud()	   // build in the area of the screen given by R
    {
    selectedWord=null;
    layoutCloud(R.x,R.y,R.w,R.h,maxFontSize);	// layout at maximum font size
    // Each layoutCloud call sets actual_height, so the loop steps the font down one pixel at a
    // time until the lines fit R.h.
    while (actual_height>R.h)
    { 	maxFontSize--;			// retry with new maximum font size
    	layoutCloud(R.x,R.y,R.w,R.h,maxFontSize);
    }
    buildBlockedFocused();
    }
    void layoutCloud(int xpos, int ypos, int cloudwidth, int cloudheight, int maxFontSize)	   // build in an area of the screen at specified x,y and width,height dimensions
    {	int line_num, word_x;
        int tagspacing=10;
        int line_height=25;
        int minFontSize=11;
		// reinitialise drawWord array (new size may ne smaller or even bigger)
        cloudSize=pa.min(cloudSize,Words.WordList.size());
        DrawList=new drawWord[cloudSize];
        Words.sortByCount();
        // Max and min must be read now, because sorting the subList view below reorders the first
        // cloudSize entries of WordList in place.
        maxcount=getMax();mincount=getMin();
        List TempList=Words.WordList.subList(0,cloudSize);
        // switch into alpha order to disperse similar words
        Comparator A=new byAlphaComparator();
        Collections.sort(TempList, A);
        line_num=0;
        word_x=xpos;
        pa.textAlign(0);
        for (int q=0;q<cloudSize;q++)     {   Word w=(Word)TempList.get(q);
            // ObjectSet is not cleared between layouts, but as a set it ignores objects added
            // twice.
            ObjectSet.addAll(w.ObjectList);
            int thecount=w.getCount();
            // Sizes scale with the square root of the count. For example, with counts 4..100, a
            // word with count 25 sits 3/8 of the way from 11 to maxFontSize, which is 18.125 at
            // 30.
            float textsize =pa.map(pa.sqrt(thecount),(float)Math.sqrt(mincount),(float)Math.sqrt(maxcount),minFontSize,maxFontSize);
            pa.textFont(font,textsize);
            float nextspace=pa.textWidth(w.theWord)+tagspacing;
            // A word that would pass the right edge starts a new line; a single word wider than
            // the cloud still overflows.
            if ((word_x+ nextspace)>cloudwidth+xpos)
            {   		word_x=xpos;
                line_num++;
            }
            drawWord DW=new drawWord(pa,w,font,textsize,word_x,(int)( 	ypos+line_num*line_height+(textsize*0.25) ));
            DrawList[q]=DW;
            word_x=(int)(word_x+nextspace)   ;
        }
        // Counts only the lines above the last, so one line gives 0. The line_height added below
        // covers the last line, and the block is centred in cloudheight.
        actual_height=(line_num*line_height);
        // Example: three lines give actual_height 50 and a 75-pixel block, so in a 200-pixel area
        // every word moves down 62.
        int yoffset=(cloudheight-(actual_height+line_height))/2;
        // now vertically align
        for (int dw=0;dw<DrawList.length;dw++)
        {	DrawList[dw].R.y+=yoffset;
        }

        pa.println(ObjectSet.size()+" items covered in cloud");

    }
    void drawCloud()
    {
        if (selectedWord != null) drawCorrelations(selectedWord);
        for (int i=0;i<cloudSize;i++)     { int c;
            if (selectedWord==DrawList[i]) c=pa.color(220);
            else if (selectedWord==null)  c=pa.color(120);
            // by the word's text; blocked words never reach the cloud, so this finds focused ones
            else if (alreadyBlockedFocused(DrawList[i].parentWord)) c=pa.color(140,20,20);
            else if (selectedWord !=null && selectedWord.wordCorrelations[i]>0) c=pa.color(120+((float)selectedWord.wordCorrelations[i])/selectedWord.parentWord.ObjectList.size()*100);
            else c=pa.color(120);

            DrawList[i].Render(c);

        }
        drawBlockedFocused();
    }
    void buildCorrelations(drawWord D)
    {
        D.wordCorrelations=new int[cloudSize];
        Object[] checkList=D.parentWord.ObjectList.toArray();
        for (int i=0;i<checkList.length;i++)
        {	for (int j=0;j<cloudSize;j++)
        { 	if (DrawList[j] != D )		// don't correlate item with itself
                if (DrawList[j].parentWord.ObjectList.contains(checkList[i]))
                { 	D.wordCorrelations[j]++;
                }
        } 	}
    }
    void drawCorrelations(drawWord D)
    {
        for(int i=0;i<cloudSize;i++)
        {
        if (D.wordCorrelations[i]!=0)
           {
            	// Line weight grows with shared objects against the largest count, e.g. 10 shared
            	// with maxcount 100 gives 3.5.
            	pa.stroke(pa.corellation_col);pa.strokeWeight(0.5f+(float)(D.wordCorrelations[i]*30.0/maxcount));
            	drawWord DC=DrawList[i];
            	pa.line((float)(D.R.x+D.R.w*0.5),(float)(D.R.y+D.R.h*0.5),(float)(DC.R.x+DC.R.w*0.5),(float)(DC.R.y+DC.R.h*0.5));
           }

        }
    }
    void buildBlockedFocused()
    {	int xpadding=7;
        int buildx= BFXmargin+BFSegmentx ;
        // These y values must match line1y and line2y in drawBlockedFocused, where the "focused:"
        // and "blocked:" labels are drawn.
        int buildy=(	pa.midBandY+pa.midBandHeight/2-(BFLineSpacing+14)/2+12 );// these are y-values for lower, 1st line
        for (int f=0;f<pa.focusedWords.size();f++)
        { 	Word fw=(Word) pa.focusedWords.get(f);
            drawWord fdw=new drawWord(pa,fw, font,12,buildx, buildy+1);
            focusedDrawWords.add(fdw);
            buildx+=fdw.R.w+xpadding;
        }
        buildx= BFXmargin+BFSegmentx ;
        buildy=(	pa.midBandY+pa.midBandHeight/2+(BFLineSpacing+14)/2 );
        for (int f=0;f<pa.blockedWords.size();f++)
        { 	Word bw=(Word) pa.blockedWords.get(f);
            drawWord bdw=new drawWord(pa,bw, font,12,buildx, buildy);
            blockedDrawWords.add(bdw);
            buildx+=bdw.R.w+xpadding;
        }

        // build 'back' button
        pa.textFont(font,12);
        int backButtonWidth= (int) pa.textWidth("< back") ;
        // The back link is right-aligned 5 pixels inside R and sits on R's bottom edge.
        backDW=new drawWord(pa, new Word("< back"), font, 12, R.x+R.w-backButtonWidth-5, R.y+R.h);

    }
    void drawBlockedFocused()
    {  	int xpadding=8;
        int line2y=pa.midBandY+pa.midBandHeight/2+(BFLineSpacing+14)/2;
        int line1y=pa.midBandY+pa.midBandHeight/2-(BFLineSpacing+14)/2+12;
        for (int i=0;i<focusedDrawWords.size();i++)
        {
            drawWord DW=(drawWord)focusedDrawWords.get(i);
            renderBF(DW);
        }
        for (int i=0;i<blockedDrawWords.size();i++)
        {	drawWord DW=(drawWord)blockedDrawWords.get(i);
            renderBF(DW);
        }

        pa.textFont(font,14);
        if (selectedWord != null)
        {	pa.fill(220);
            // display count
            int numwidth=(int)pa.textWidth(items+"");
            pa.textAlign(pa.CENTER);
            // The selected word's object count is drawn above a rule, with the total items below,
            // like a fraction.
            pa.text(selectedWord.parentWord.ObjectList.size(),xpadding+BFSegmentx+numwidth/2,line1y);
            // draw line
            pa.stroke(220);pa.strokeWeight(2);
            pa.line(xpadding+BFSegmentx,pa.midBandY+pa.midBandHeight/2,xpadding+BFSegmentx+numwidth,pa.midBandY+pa.midBandHeight/2);
            pa.textAlign(pa.LEFT);
        }
        // draw static text
        pa.fill(180);
        pa.text(items+" items",xpadding+BFSegmentx,line2y);
        pa.textFont(font,12);
        // The labels end two spaces' width before the word lists begin at BFXmargin.
        pa.text("blocked:",BFXmargin+BFSegmentx-pa.textWidth("blocked:  "),line2y);
        pa.text("focused:",BFXmargin+BFSegmentx-pa.textWidth("focused:  "),line1y+1);

        if (blockedDrawWords.size()>0||focusedDrawWords.size()>0)
        { 	renderBF(backDW);
        }
    }
    void renderBF(drawWord D)
    {	int c;
    c=pa.link_col;
    if (D.R.contains(pa.mouseX,pa.mouseY)) c=pa.color(220);
    D.Render(c);
    }
    void setBlockWord(Word W)
    {	if (alreadyBlockedFocused(W)) return;
        pa.bfHistory.add(0, new ArrayList(pa.focusedWords));
        // Blocked is pushed last so it sits at index 0, which is where goBack removes it first.
        pa.bfHistory.add(0, new ArrayList(pa.blockedWords));
        pa.blockedWords.add(W);
        pa.buildWordCloud();
    }
    void unBlockWord(Word W)
    {
        pa.bfHistory.add(0, new ArrayList(pa.focusedWords));
        pa.bfHistory.add(0, new ArrayList(pa.blockedWords));
        pa.blockedWords.remove(W);
        pa.buildWordCloud();

    }
    void setFocusWord(Word W)
    {	if (alreadyBlockedFocused(W)) return;
        // Words with fewer than 3 objects cannot be focused.
        if (W.ObjectList.size()<3) return; //no focusing on 'one-off' words
        pa.bfHistory.add(0, new ArrayList(pa.focusedWords));
        pa.bfHistory.add(0, new ArrayList(pa.blockedWords));
        pa.focusedWords.add(W);
        pa.buildWordCloud();
    }
    boolean alreadyBlockedFocused(Word W)
    {	String SW=W.theWord;
        Word BW,FW;
        for (int w=0;w<pa.blockedWords.size();w++)
        {	BW=(Word)pa.blockedWords.get(w);
        	if (BW.theWord.equals(SW)) return true;
        }
        for (int w=0;w<pa.focusedWords.size();w++)
        {	FW=(Word)pa.focusedWords.get(w);
        	if (FW.theWord.equals(SW)) return true;
        }
        return false;
    }
    void unFocusWord(Word W)
    {
        pa.bfHistory.add(0, new ArrayList(pa.focusedWords));
        pa.bfHistory.add(0, new ArrayList(pa.blockedWords));
        pa.focusedWords.remove(W);
        pa.buildWordCloud();
    }
    void selectWord(drawWord D)
    {
        if (D!=selectedWord)
        { if (D.wordCorrelations.length==0) buildCorrelations(D);
            selectedWord=D;
        }
    }
    void mouseMovedHandler()
    {
        // Selection is cleared on every move; if word rectangles overlap, the last one that
        // contains the mouse wins.
        selectedWord=null;
        for (int i=0;i<cloudSize;i++)
            {
            if (DrawList[i].R.contains(pa.mouseX,pa.mouseY))
            {	// for sifting options
                selectWord(DrawList[i]);
            }
        }
     }
    boolean mouseReleasedHandler()
    {
        boolean cloudChanged =false;
        if (selectedWord!=null&&pa.mouseButton==pa.LEFT)
        { 	setFocusWord(selectedWord.parentWord);
            cloudChanged=true;
        }
        else if (selectedWord!=null&&pa.mouseButton==pa.RIGHT)
        { 	setBlockWord(selectedWord.parentWord);
            cloudChanged=true;
        }
        // Clicks on band words are checked even when a cloud word was also acted on, and each hit
        // triggers its own rebuild.
        for (int f=0;f<focusedDrawWords.size();f++)
        { 	drawWord D=(drawWord)focusedDrawWords.get(f);
            if (D.R.contains(pa.mouseX,pa.mouseY))
            { cloudChanged=true;
            unFocusWord(D.parentWord);
            }
        }
        for (int f=0;f<blockedDrawWords.size();f++)
        { 	drawWord D=(drawWord)blockedDrawWords.get(f);
            if (D.R.contains(pa.mouseX,pa.mouseY))
            { cloudChanged=true;
            unBlockWord(D.parentWord);
            }
        }

        // only go back when there is a previous blocked/focused state
        if (pa.bfHistory.size()>=2 && backDW.R.contains(pa.mouseX,pa.mouseY))
        {
            cloudChanged= true;
            goBack();
        }
	return cloudChanged;
    }
    void goBack()	// go back one stage during sift through focused/ hidden
    {
        pa.blockedWords=(List)pa.bfHistory.remove(0);
        pa.focusedWords=(List)pa.bfHistory.remove(0);
        pa.buildWordCloud();
    }
    /**
     * Takes the cloud's last word, the least frequent that it shows.
     */
    int getMin()
    {
        Word M=(Word)Words.WordList.get(cloudSize-1);
        return M.getCount();
    }
    int getMax()
    {
        // This is the first entry of WordList, which layoutCloud reads right after sortByCount and
        // before the alphabetical sort.
        Word M=(Word)Words.WordList.get(0);
        return M.getCount();
    }


 	}
