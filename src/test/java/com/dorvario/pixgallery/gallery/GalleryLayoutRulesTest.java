/*
 * Tests two parts of the photo gallery: the row layout calculator and the photo time-line adapter.
 * The first test gives the calculator a list of aspect ratios by index, a content width and a
 * maximum row height, then computes the rows. It walks the photos row by row, checking each
 * photo's size against its row's height and its own ratio. The other two tests give the adapter a
 * list of photos and check the count and the ratio it reports for each one, and that leaving edit
 * mode clears the selection.
 */
package com.dorvario.pixgallery.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bumptech.glide.Glide;
import com.dorvario.pixgallery.GalleryImageData;
import com.dorvario.pixgallery.greedolayout.GreedoLayoutSizeCalculator;
import com.dorvario.pixgallery.greedolayout.Size;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rows of the gallery time line and the photos the adapter hands to them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GalleryLayoutRulesTest {

	@Test
	public void fullRowsFillTheWidthAtOneHeightAndTheLastRowKeepsTheMaxHeight() {
		// These ratios sum to 7.083. A full row that fills 1000 px at a height of at most 300
		// needs a ratio sum of at least 3.333. The last row stays at 300 px and is narrower than
		// 1000, so its ratio sum is below 3.333.
		double[] ratios = {1.5, 0.75, 1.0, 1.333, 0.5, 2.0};
		GreedoLayoutSizeCalculator calculator = new GreedoLayoutSizeCalculator(index -> ratios[index]);
		calculator.setContentWidth(1000);
		calculator.setMaxRowHeight(300);
		calculator.compute(ratios.length);

		assertEquals(2, calculator.getRowCount());
		int position = 0;
		for (int row = 0; row < calculator.getRowCount(); row++) {
			assertEquals(position, calculator.firstChildPositionForRow(row));
			boolean lastRow = row == calculator.getRowCount() - 1;
			int width = 0;
			// The loop treats each row as a run of consecutive positions. A row that skipped a
			// position would fail the firstChildPositionForRow check or the final count.
			while (position < ratios.length && calculator.rowForChildPosition(position) == row) {
				Size size = calculator.sizeForChildAtPosition(position);
				assertEquals(calculator.rowHeight(row), size.getHeight());
				// Widths are whole pixels, so a rounded width may differ from ratio times height
				// by up to one pixel.
				assertEquals(ratios[position] * size.getHeight(), size.getWidth(), 1.0);
				width += size.getWidth();
				position++;
			}
			if (lastRow) {
				assertEquals(300, calculator.rowHeight(row));
				assertTrue(width < 1000);
			} else {
				assertTrue(calculator.rowHeight(row) <= 300);
				// The widths must add up to exactly 1000, so the rounding of single widths cannot
				// leave a gap or an overflow in a full row.
				assertEquals(1000, width);
			}
		}
		assertEquals(ratios.length, position);
	}

	@Test
	public void adapterHandsThePhotosOnInTheGivenOrder() {
		PhotoTimeLineAdapter adapter = new PhotoTimeLineAdapter(null, Glide.with(RuntimeEnvironment.getApplication()), null);
		ArrayList<GalleryImageData> images = new ArrayList<>();
		images.add(photo(400, 300));
		images.add(photo(0, 0));
		images.add(photo(300, 600));
		adapter.updateImages(images);
		// The caller's list is cleared before the checks, so the count of 3 shows that the adapter
		// keeps its own list.
		images.clear();

		assertEquals(3, adapter.getItemCount());
		assertEquals(400 / 300.0, adapter.aspectRatioForIndex(0), 1e-9);
		// The test expects a photo with zero width and height to report a ratio of 1.0 instead of
		// dividing by zero.
		assertEquals(1.0, adapter.aspectRatioForIndex(1), 1e-9);
		assertEquals(0.5, adapter.aspectRatioForIndex(2), 1e-9);
	}

	@Test
	public void leavingEditModeClearsTheSelection() {
		PhotoTimeLineAdapter adapter = new PhotoTimeLineAdapter(null, Glide.with(RuntimeEnvironment.getApplication()), null);
		ArrayList<GalleryImageData> images = new ArrayList<>();
		images.add(photo(400, 300));
		images.add(photo(300, 600));
		adapter.updateImages(images);
		adapter.setEditing(true);
		adapter.selectAllImages(true);
		assertEquals(2, adapter.getSelectedImageCount());
		adapter.setEditing(false);
		// Both photos were selected while in edit mode, and turning edit mode off is expected to
		// leave none selected.
		assertEquals(0, adapter.getSelectedImageCount());
	}

	private static GalleryImageData photo(int width, int height) {
		GalleryImageData image = new GalleryImageData();
		image.setWidth(width);
		image.setHeight(height);
		return image;
	}
}
