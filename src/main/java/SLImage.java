import com.aetrion.flickr.photos.Photo;
import com.aetrion.flickr.photos.PhotosInterface;

import java.util.Arrays;
import java.util.List;

import processing.core.PApplet;
import processing.core.PImage;

public class SLImage {
	/*
	  	Container for Flickr image data.
	  	*/
	private PApplet pa;
	String  flickrOriginalUrl;
	String	flickrSquareUrl;
	String  cacheSpec;
	String	flickrId;
	String	flickrTitle;
	List<String>	flickrTitleWords;
	int     flickrDate;
	String	flickrPlace;
	String  flickrPhotoUrl;
	PImage  smallSquare;	// the 75x75 square, once loaded
	
	// image property data
	float averageBrightness;
	float averageRed;
	float averageGreen;
	float averageBlue;

	// projected display data
	int tx,ty;	// top x,y
	int sx,sy;	// square top x,y
	int tw,th;	// top image width and height
	int	squareSize;
	
	
	boolean selected;	// has been selected by app
	boolean imageLoadRequestNotDispatched;
	boolean squareLoading;
	boolean imageLoading;
	boolean loadError=false;

	/**
	 * If reading the URLs or title throws, loadError is set and the fields not yet read stay null.
	 */
	public SLImage (Photo pic, PhotosInterface ph, String postcodes, PApplet p) {
		pa=p;
		flickrId=pic.getId();
		flickrSquareUrl=pic.getSmallSquareUrl();
		try {
			flickrOriginalUrl=pic.getMediumUrl();
			flickrTitle=pic.getTitle();
			flickrPhotoUrl=pic.getUrl();
		}
		catch (Exception fe)
			{ 	fe.printStackTrace();
				loadError=true;
		}
		flickrTitleWords=splitTitle(flickrTitle);
		imageLoadRequestNotDispatched = true;
		// 9999 lies outside any decade range, so an undated photo stays out of the histogram
		// unless its title gives a year.
		flickrDate= 9999;		// outside of decade range for looking up of unknown dates
		scrapePicTitle(postcodes);
		cacheSpec=null;
	}

	public SLImage (Photo pic, PhotosInterface ph, PApplet p) {
		this(pic,ph,null,p);
	}
	
	public void scrapePicTitle(String postcodes)
	{
		if ((flickrTitle==null) || flickrTitle.equals("")) return;
		// scrape flickrTitle for date of photograph
		String date[]=pa.match(flickrTitle,"(18|19|20)[0-9][0-9]");
		if	 (date!=null)
		{ 	flickrDate=PApplet.parseInt(date[0]);
		}

	}

	public void display() {
	}

	/**
	 * Lowercases, then splits on runs of punctuation and whitespace. "Old Mill, 1923" becomes old,
	 * mill, 1923. A leading delimiter yields an empty first word.
	 */
	private List splitTitle(String Title)
	{
		if (Title==null) return Arrays.asList();
		String T=Title.toLowerCase();
		String TitleWords[] = T.split("[?!,\"'\\.\\-\\;\\:\\[\\]\\(\\)\\s]+");
		return Arrays.asList(TitleWords);
	}
	

}
