/*
 * Applies a GPU filter type over a time range whose two ends are both included, with a double
 * lengthInTime that the setters recompute. A second field, oriFilterType, records the type the
 * part was built or restored with, and hashCode depends only on it. Moving, splitting, cloning and
 * mementos work on the start, end, length and both types. No method shown here changes filterType
 * except restoreFromMemento.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.mementos.FilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

public class FilterPart implements TimedItem,ObjectOriginator{
	protected long startTime;
	protected long endTime;
	protected double lengthInTime;
	protected GPUFilterType filterType = GPUFilterType.NOFILTER;
	/**
	 * The initializer runs after filterType's, so this field starts as NOFILTER too.
	 */
	private GPUFilterType oriFilterType = filterType;

	public FilterPart(){}

	public FilterPart(GPUFilterType filterType,long startTime,long endTime){
		this.filterType = filterType;
		oriFilterType = filterType;
		this.startTime = startTime;
		this.endTime = endTime;
		lengthInTime = endTime - startTime;
	}

	@Override
	public boolean contains(long time) {
		// Both ends are included, unlike AudioPart.containsByFrame, which excludes the end.
		return startTime <= time && time <= endTime;
	}

	@Override	
	public long getEndTime() {
		return endTime;
	}

	public GPUFilterType getFilterType() {
		return filterType;
	}

	public double getLengthInTime() {
		return lengthInTime;
	}

	@Override
	public long getOriginatorMark() {
		// Always returns 0, unlike AudioPart, which returns its creation time.
		return 0;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public int hashCode() {
		// Hashes only the original type, so parts with equal original types hash alike whatever
		// their times.
		return oriFilterType.hashCode();
	}

	@Override
	public void move(long offset) {  
		// Example: [100,300] moved by 50 becomes [150,350]. The length is briefly 150 after
		// setStartTime and returns to 200 after setEndTime.
		setStartTime(offset + startTime);
		setEndTime(offset + endTime);
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		if (memento instanceof FilterPartMemento) {
			FilterPartMemento mem = (FilterPartMemento) memento;
			this.startTime = mem.getStartTime();
			this.endTime = mem.getEndTime();
			// The length is taken from the memento rather than recomputed from the restored start
			// and end.
			this.lengthInTime = mem.getLengthInTime();
			this.filterType = mem.getFilterType();
			this.oriFilterType=mem.getOriFilterType();
		}
	}

	@Override
	public void setEndTime(long endTime) {
		this.endTime = endTime;
		lengthInTime = endTime - startTime;
	}

	public void setPlayTime(long time) {
	}

	@Override
	public void setStartTime(long startTime) {
		this.startTime = startTime;
		lengthInTime = endTime - startTime;
	}

	@Override
	public TimedItem splitByTime(long time) {
		FilterPart part = null;
		// Example: [0,1000] split at 400 leaves this part as [0,400] with length 400 and returns
		// [401,1000] with length 599. A time outside the range returns null.
		if (contains(time)) {
			part = this.clone();
			part.setStartTime(1 + time);
			setEndTime(time);
		}
		return part;
	}

	@Override
	public FilterPartMemento createMemento(){
		FilterPartMemento mem = new FilterPartMemento();
		mem.setStartTime(this.startTime);
		mem.setEndTime(this.endTime);
		mem.setLengthInTime(this.lengthInTime);
		mem.setFilterType(this.filterType);
		mem.setOriFilterType(this.oriFilterType);
		return mem;
	}

	@Override
	public FilterPart clone(){
		FilterPart filterPart = new FilterPart();
		filterPart.filterType = this.filterType;
		// The clone's original type is this part's current filterType, not this.oriFilterType, so
		// its hashCode follows the current type.
		filterPart.oriFilterType = this.filterType;
		filterPart.startTime = this.startTime;
		filterPart.endTime = this.endTime;
		filterPart.lengthInTime = this.lengthInTime;
		return filterPart;
	}

}
