/*
 * Observer interface that LineSegment notifies through UpdateObservers after its endpoints change.
 */
package norrera;

public interface LineSegmentView {
	/**
	 * Runs twice for each LineSegment.Translate call.
	 */
	public void valueChanged();
}
