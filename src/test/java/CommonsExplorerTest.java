/*
 * Runs the sketch end to end against the Flickr stub server, started as a separate Java process
 * whose port the JVM's HTTP proxy properties point at. The sketch's own draw loop is stopped after
 * setup, so each test drives it by setting mouse fields, calling its handlers on the test thread
 * and asking for frames one at a time. All tests share one static app, and JUnit fixes no order
 * among them, so each test that needs a collection opens it again through openFirst().
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;

import com.aetrion.flickr.photos.Photo;

/**
 * What a user does, run through a started CommonsExplorer against the Flickr stand-in in
 * stubs/ (needs a display: run under xvfb-run).
 */
public class CommonsExplorerTest {

	static Process stub;
	static CommonsExplorer app;

	@BeforeClass
	public static void start() throws Exception {
		// Binding port 0 makes the system pick a free port, and closing the socket leaves that
		// port for the stub to bind.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/FlickrStub.java", "" + port)
				.redirectErrorStream(true).start();
		// The stub prints this line only after its server has started, so reading it blocks until
		// requests can be answered.
		assertTrue(new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine().startsWith("Flickr stand-in"));
		// These properties are JVM-wide and are set before the app starts, so the buttons' first
		// requests from setup already go to the stub.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + port);
		app = new CommonsExplorer();
		app.init();
		waitFor(() -> app.buttons.size() == app.commonsIds.length, "setup");
		app.noLoop();	// from here on a frame is drawn only when a test asks for one
	}

	@AfterClass
	public static void stop() {
		app.stop();
		stub.destroy();
	}

	static void waitFor(BooleanSupplier done, String what) throws InterruptedException {
		// Polls every 50 ms, at most 400 times (about 20 seconds), then checks once more so that a
		// late success still passes and a timeout fails with the message what.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(what, done.getAsBoolean());
	}

	static void frames(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			// With noLoop, redraw asks for a single frame; waiting for frameCount to pass f makes
			// each of the n frames complete before the next is asked for.
			int f = app.frameCount;
			app.redraw();
			waitFor(() -> app.frameCount > f, "a frame");
		}
	}

	/**
	 * Sets Processing's public mouse fields and calls the handler directly, so its effects are
	 * visible as soon as it returns.
	 */
	static void mouse(int x, int y) {
		app.mouseX = x;
		app.mouseY = y;
		app.mouseMoved();
	}

	static void click(Rect r, int button) {
		// Clicks at the centre of r; for backRect (0, 330, 50, 56) that is (25, 358).
		mouse(r.x + r.w / 2, r.y + r.h / 2);
		app.mouseButton = button;
		app.mouseReleased();
	}

	/** Opens the first collection (The Library of Congress) from the list and waits for its squares. */
	static void openFirst() throws InterruptedException {
		// A collection left open by an earlier test is closed first, because mouseReleased ignores
		// the list buttons while a collection is open.
		if (app.openButton != null) click(app.backRect, PApplet.LEFT);
		click(((collectionButton) app.buttons.get(0)).CRect, PApplet.LEFT);
		// Both are checked because loadCollection clears spinner on failure as well, and then
		// leaves photos null.
		waitFor(() -> app.spinner == null && app.photos != null, "the collection");
		// Squares load in date order, so the last photo's square means all are loaded; the two
		// frames let draw() hand them to the grid.
		waitFor(() -> ((SLImage) app.photos.get(app.photos.size() - 1)).smallSquare != null, "the squares");
		frames(2);
	}

	static drawWord cloudWord(String text) {
		for (drawWord d : app.textCloud.DrawList)
			if (d.parentWord.theWord.equals(text)) return d;
		return null;
	}

	static List<SLImage> titled(String word) {
		List<SLImage> l = new ArrayList<>();
		for (Object o : app.photos)
			if (((SLImage) o).flickrTitleWords.contains(word)) l.add((SLImage) o);
		return l;
	}

	@Test
	public void buttonsTakeNamesAndCountsFromFlickrAndAnUnknownUserFails() throws Exception {
		waitFor(() -> app.buttons.stream().allMatch(b -> ((collectionButton) b).loading), "the buttons");
		collectionButton b = (collectionButton) app.buttons.get(0);
		assertEquals("The Library of Congress", b.CName);
		assertEquals(32, b.CPhotoCount);
		assertFalse(b.loadError);
		waitFor(() -> b.CIcon.width == 48, "the buddy icon");
		// The stub knows no user with this id and answers with an error, which the button records
		// as loadError with a count of 0.
		collectionButton unknown = new collectionButton(app.flickr.getPeopleInterface(), "1@N00", new Rect(0, 0, 10, 10), app, app.font);
		waitFor(() -> unknown.loading, "the unknown user");
		assertTrue(unknown.loadError);
		assertEquals(0, unknown.CPhotoCount);
	}

	@Test
	public void openingACollectionGivesPhotosByDateTheirWordsAndDecades() throws Exception {
		openFirst();
		assertEquals(32, app.photos.size());
		for (int i = 1; i < app.photos.size(); i++)
			assertTrue(((SLImage) app.photos.get(i - 1)).flickrDate <= ((SLImage) app.photos.get(i)).flickrDate);
		assertEquals(1851, ((SLImage) app.photos.get(0)).flickrDate);
		// words and counts from the titles; stop words and words under three letters left out
		assertEquals(titled("street"), new ArrayList<>(((Word) app.wordTable.WordsMap.get("street")).ObjectList));
		assertEquals(6, ((Word) app.wordTable.WordsMap.get("river")).getCount());
		assertNull(app.wordTable.WordsMap.get("the"));
		assertNull(app.wordTable.WordsMap.get("in"));
		assertEquals(32, app.textCloud.items);
		// decades 1850s to 1940s; an undated photo stays out
		assertEquals(185, app.histo.startdecade);
		assertEquals(10, app.histo.bins);
		assertEquals(2, app.histo.HistoPhotos[0].length);
		assertEquals(1943, app.histo.HistoPhotos[9][2].flickrDate);
		assertEquals(27, app.histo.Rects.size());
		waitFor(() -> ((histoRect) app.histo.Rects.get(26)).chip.height == 40, "the chips");
		// a photo with no title still loads, with no words
		assertTrue(new SLImage(new Photo(), null, app).flickrTitleWords.isEmpty());
	}

	@Test
	public void aHoveredWordLightsItsPhotosInTheGrid() throws Exception {
		openFirst();
		drawWord street = cloudWord("street");
		mouse(street.R.x + 2, street.R.y + 2);
		assertSame(street, app.textCloud.selectedWord);
		frames(1);
		// top is 330 + 56 + 10 = 396, the offset draw() gives the grid; each tile is sampled at
		// its centre, and so is each 75-pixel square, at (37, 37).
		int top = app.midBandY + app.midBandHeight + 10, half = app.grid.esize / 2;
		for (int e = 0; e < app.grid.p.size(); e++) {
			SLImage s = (SLImage) app.grid.p.get(e);
			float shown = app.brightness(app.get(10 + app.grid.pos.get(e).x + half, top + app.grid.pos.get(e).y + half));
			float own = app.brightness(s.smallSquare.get(37, 37));
			if (titled("street").contains(s)) assertEquals(own, shown, 8);
			else assertTrue(shown < own * 0.6f);
		}
	}

	@Test
	public void focusBlockUndoAndBackSiftThePhotos() throws Exception {
		openFirst();
		List<SLImage> street = titled("street");
		mouse(cloudWord("street").R.x + 1, cloudWord("street").R.y + 1);
		click(cloudWord("street").R, PApplet.LEFT);
		// Focusing builds nextGrid at once, and the old grid only moves toward it.
		assertEquals(street, app.nextGrid.p);
		assertEquals(6, app.textCloud.items);
		assertEquals("street", ((Word) app.focusedWords.get(0)).theWord);
		// draw() swaps in nextGrid on frame animFrames, here 15; one more frame is drawn after the
		// swap.
		frames(app.animFrames + 1);
		assertEquals(street, app.grid.p);
		assertNull(app.nextGrid);

		click(cloudWord("main").R, PApplet.RIGHT);
		assertEquals(3, app.textCloud.items);
		assertNull(cloudWord("main"));
		for (Object o : app.nextGrid.p) assertFalse(((SLImage) o).flickrTitleWords.contains("main"));

		// a word on fewer than three photos, or one already focused, changes nothing
		click(cloudWord("car").R, PApplet.LEFT);
		click(cloudWord("street").R, PApplet.LEFT);
		assertEquals(3, app.textCloud.items);
		// Four clicks leave four entries, although the last two clicks changed nothing.
		assertEquals(4, app.bfHistory.size());

		click(app.textCloud.backDW.R, PApplet.LEFT);
		assertEquals(6, app.textCloud.items);
		assertTrue(app.blockedWords.isEmpty());
		click(((drawWord) app.textCloud.focusedDrawWords.get(0)).R, PApplet.LEFT);
		assertEquals(32, app.textCloud.items);
		assertTrue(app.focusedWords.isEmpty());

		// an unselected photo in a grid's list has no tile: the others move and fill by their own
		((SLImage) app.photos.get(0)).selected = false;
		// Photo 0 is unselected and later holds only photo 2, so once animated to 1, photo 2 takes
		// tile 1 of all, because photo 0 has no tile.
		ImageGrid all = new ImageGrid(800, 300, app.photos, app), later = new ImageGrid(800, 300, new ArrayList(app.photos.subList(2, 3)), app);
		all.animate(later, 1);
		assertEquals(later.pos.get(0), all.pos.get(1));
		// 32 photos with one unselected give 31 tiles, each with a loaded square.
		assertEquals(31, app.fillGrid(all, 0));
	}

	@Test
	public void cloudFontSizesRunFromTheLeastWordToTheFirst() throws Exception {
		openFirst();
		app.wordTable.sortByCount();
		List words = app.wordTable.WordList;
		// If counts run 6, 5, 5, 4, size moves from 2 to 3, because words 1 and 2 tie.
		int size = 2;	// a cloud of more than one count that leaves out words rarer than its last
		while (((Word) words.get(size - 1)).getCount() == ((Word) words.get(size)).getCount()
				|| ((Word) words.get(size - 1)).getCount() == ((Word) words.get(0)).getCount()) size++;
		TextCloud tc = new TextCloud(app, app.wordTable, 32, size, app.font, app.cloudRect);
		float min = 99, max = 0;
		for (drawWord d : tc.DrawList) {
			min = Math.min(min, d.fontsize);
			max = Math.max(max, d.fontsize);
		}
		assertEquals(11, min, 0.01);
		assertEquals(tc.maxFontSize, max, 0.01);
	}

	@Test
	public void aHoveredPhotoShowsAndAClickedOneOpens() throws Exception {
		openFirst();
		SLImage first = (SLImage) app.grid.p.get(0);
		// (12, 398) is 2 pixels inside the first tile, whose corner is at (10, 396).
		mouse(12, app.midBandY + app.midBandHeight + 12);
		frames(1);
		assertSame(first, app.grid.SelectedImage);
		assertEquals(75, app.loadImage(first.cacheSpec).width);
		// The first release opens the hovered photo, and the second, with photoView set, only
		// closes it.
		app.mouseReleased();
		waitFor(() -> app.photoView.width > 0, "the medium image");
		assertEquals(500, app.photoView.width);
		app.mouseReleased();
		assertNull(app.photoView);
	}

	@Test
	public void theBackSegmentReturnsToTheList() throws Exception {
		openFirst();
		click(cloudWord("street").R, PApplet.LEFT);
		click(app.backRect, PApplet.LEFT);
		assertNull(app.openButton);
		assertNull(app.textCloud);
		assertTrue(app.focusedWords.isEmpty() && app.bfHistory.isEmpty());
	}
}
