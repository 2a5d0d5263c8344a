import com.aetrion.flickr.Flickr;
import com.aetrion.flickr.REST;
import com.aetrion.flickr.photos.Photo;
import com.aetrion.flickr.photos.PhotoList;
import com.aetrion.flickr.photos.PhotosInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

/**
 * The sketch: a row of Flickr Commons collections; a click opens one as a word cloud of its photos'
 * titles over a mid band and a grid of their thumbnails.
 */
public class CommonsExplorer extends PApplet {

	// Flickr user ids of the Commons institutions on offer
	String[] commonsIds = { "8623220@N02", "24785917@N03", "83979593@N00", "25053835@N03", "31575009@N05" };
	String[] stopWords = { "the", "and", "for", "with", "from", "into", "near", "its", "his", "her", "their",
			"after", "over", "under", "this", "that", "was", "were", "are", "has", "had", "who", "which" };

	Flickr flickr;
	PFont font;
	ArrayList buttons = new ArrayList();
	collectionButton openButton;		// the open collection, null on the list
	loadingWidget spinner;			// spins while a collection's photos are fetched
	ArrayList photos;				// the open collection's SLImages, oldest first
	WordTable wordTable;
	TextCloud textCloud;
	ImageGrid grid, nextGrid;		// nextGrid: the layout grid moves toward after a change
	int gridFilled, animFrame, animFrames = 15;
	ImageHisto histo;
	PImage photoView;				// medium image shown over the view
	Rect cloudRect, backRect;
	File cacheDir = new File(System.getProperty("java.io.tmpdir"), "commons-explorer");

	int backSegment = 50, collectionSegment = 230, midBandY = 330, midBandHeight = 56;
	int corellation_col, link_col;
	List focusedWords = new ArrayList(), blockedWords = new ArrayList();
	List bfHistory = new ArrayList();	// earlier blocked and focused lists, newest first

	public void setup() {
		size(1200, 900);
		font = createFont("SansSerif", 30);
		link_col = color(110, 150, 220);
		corellation_col = color(200, 200, 200, 60);
		try {
			flickr = new Flickr(System.getenv("FLICKR_API_KEY"), new REST());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		cloudRect = new Rect(10, 10, width - 20, midBandY - 30);
		backRect = new Rect(0, midBandY, backSegment, midBandHeight);
		int cols = (width - 20) / collectionSegment;
		for (int i = 0; i < commonsIds.length; i++)
			buttons.add(new collectionButton(flickr.getPeopleInterface(), commonsIds[i],
					new Rect(20 + (i % cols) * collectionSegment, 20 + (i / cols) * 62, collectionSegment - 10, 52), this, font));
	}

	public void draw() {
		background(0);
		noTint();
		if (spinner != null) {
			spinner.drawWidget();
			return;
		}
		if (openButton == null) {
			for (int i = 0; i < buttons.size(); i++)
				((collectionButton) buttons.get(i)).drawButton();
			return;
		}
		// mid band: back segment, the open collection's button, then what TextCloud draws there
		noStroke();
		fill(25);
		rect(0, midBandY, width, midBandHeight);
		fill(backRect.contains(mouseX, mouseY) ? 70 : 45);
		rect(0, midBandY, backSegment - 4, midBandHeight);
		fill(link_col);
		textFont(font, 24);
		textAlign(CENTER);
		text("<", (backSegment - 4) / 2, midBandY + midBandHeight / 2 + 8);
		textAlign(LEFT);
		pushMatrix();
		translate(backSegment - openButton.CRect.x, midBandY + 2 - openButton.CRect.y);
		openButton.drawButton();
		popMatrix();

		if (nextGrid != null) {
			grid.animate(nextGrid, (float) ++animFrame / animFrames);
			fillGrid(grid, 0);
			if (animFrame == animFrames) {
				grid = nextGrid;
				nextGrid = null;
				gridFilled = fillGrid(grid, 0);
			}
		}
		else gridFilled = fillGrid(grid, gridFilled);
		grid.draw(10, midBandY + midBandHeight + 10, textCloud);
		textCloud.drawCloud();
		noTint();
		if (photoView != null && photoView.width > 0)
			image(photoView, (width - photoView.width) / 2, (height - photoView.height) / 2);
	}

	public void mouseMoved() {
		if (openButton == null)
			for (int i = 0; i < buttons.size(); i++)
				((collectionButton) buttons.get(i)).mouseOverHandler();
		else if (spinner == null) textCloud.mouseMovedHandler();
	}

	public void mouseReleased() {
		if (spinner != null) return;
		if (openButton == null) {
			for (int i = 0; i < buttons.size(); i++) {
				collectionButton b = (collectionButton) buttons.get(i);
				if (b.CRect.contains(mouseX, mouseY)) openCollection(b);
			}
		}
		else if (photoView != null) photoView = null;
		else if (backRect.contains(mouseX, mouseY)) closeCollection();
		else if (!textCloud.mouseReleasedHandler()) photoView = grid.retrieveImageUnderCursor();
	}

	void openCollection(final collectionButton b) {
		openButton = b;
		b.mouseover = false;
		spinner = new loadingWidget(this, width / 2, height / 2, millis());
		new Thread() {
			public void run() {
				loadCollection(b);
			}
		}.start();
	}

	/**
	 * On its own thread: fetches the collection page by page, lays out the view, then loads each
	 * photo's square once into the cache, oldest first, for draw() to hand to the grid.
	 */
	void loadCollection(collectionButton b) {
		ArrayList list = new ArrayList();
		try {
			PhotosInterface ph = flickr.getPhotosInterface();
			for (int page = 1, pages = 1; page <= pages; page++) {
				PhotoList pl = b.p.getPublicPhotos(b.CID, 100, page);
				pages = pl.getPages();
				for (int i = 0; i < pl.size(); i++) {
					SLImage sli = new SLImage((Photo) pl.get(i), ph, this);
					sli.selected = true;
					list.add(sli);
				}
			}
		} catch (Exception e) {
			println(e);
			openButton = null;
			spinner = null;
			return;
		}
		Collections.sort(list, new byDateComparator());
		photos = list;
		wordTable = new WordTable(stopWords);
		gridFilled = 0;
		buildWordCloud();
		// decade bins from the oldest year to the newest that the titles give
		int first = ((SLImage) list.get(0)).flickrDate, last = first;
		for (int i = 0; i < list.size(); i++)
			if (((SLImage) list.get(i)).flickrDate != 9999) last = ((SLImage) list.get(i)).flickrDate;
		histo = new ImageHisto(this, first, last / 10 - first / 10 + 1, textCloud);
		histo.Build(list);
		spinner = null;

		cacheDir.mkdirs();
		for (int i = 0; i < list.size(); i++) {
			if (photos != list) return;	// the collection was closed
			SLImage sli = (SLImage) list.get(i);
			File f = new File(cacheDir, sli.flickrId + ".jpg");
			if (!f.exists()) saveBytes(f.getAbsolutePath(), loadBytes(sli.flickrSquareUrl));
			sli.cacheSpec = f.getAbsolutePath();
			sli.smallSquare = loadImage(sli.cacheSpec);
		}
		histo.chipHisto();
	}

	/**
	 * Hands ig, as one batch from tile from, the squares loaded since; squares load in date order,
	 * so the loaded ones of any selection come first. Returns the first tile still without one.
	 */
	int fillGrid(ImageGrid ig, int from) {
		ArrayList batch = new ArrayList();
		for (int i = 0, e = 0; i < ig.p.size(); i++) {
			SLImage sli = (SLImage) ig.p.get(i);
			if (!sli.selected || e++ < from) continue;	// tiles are the selected photos alone
			if (sli.smallSquare == null) break;
			batch.add(sli.smallSquare);
		}
		if (from == 0 || batch.size() > 0) ig.buildImageGrid(batch, from);
		return from + batch.size();
	}

	/**
	 * Keeps the photos whose titles hold every focused word and no blocked one, and lays out the
	 * cloud of their words and their grid, which the old grid moves toward.
	 */
	void buildWordCloud() {
		ArrayList selection = new ArrayList();
		for (int i = 0; i < photos.size(); i++) {
			SLImage sli = (SLImage) photos.get(i);
			boolean keep = true;
			for (int f = 0; f < focusedWords.size(); f++)
				if (!sli.flickrTitleWords.contains(((Word) focusedWords.get(f)).theWord)) keep = false;
			for (int f = 0; f < blockedWords.size(); f++)
				if (sli.flickrTitleWords.contains(((Word) blockedWords.get(f)).theWord)) keep = false;
			if (keep) selection.add(sli);
		}
		wordTable.clear();
		for (int i = 0; i < selection.size(); i++)
			wordTable.addWords(((SLImage) selection.get(i)).flickrTitleWords, selection.get(i));
		textCloud = new TextCloud(this, wordTable, selection.size(), 150, font, cloudRect);
		ImageGrid newGrid = new ImageGrid(width - 20, height - midBandY - midBandHeight - 20, selection, this);
		if (grid == null) grid = newGrid;	// draw() fills it from tile gridFilled, 0 here
		else {
			nextGrid = newGrid;
			animFrame = 0;
		}
	}

	void closeCollection() {
		photos = null;
		openButton = null;
		textCloud = null;
		grid = nextGrid = null;
		focusedWords.clear();
		blockedWords.clear();
		bfHistory.clear();
	}

	public static void main(String args[]) {
		PApplet.main(new String[] { "CommonsExplorer" });
	}
}
