/*
 * Holds a filter part's state: an original and a current filter type, both NOFILTER by default, a
 * start and end time as longs, and a length in time as a double. MultipleFilterPartMemento extends
 * it.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

public class FilterPartMemento extends ObjectMemento {

	private static final long serialVersionUID = 1L;
	private GPUFilterType oriFilterType = GPUFilterType.NOFILTER;
	private GPUFilterType filterType = GPUFilterType.NOFILTER;
	private long startTime;
	private long endTime;
	private double lengthInTime;
	public GPUFilterType getOriFilterType() {
		return oriFilterType;
	}
	public void setOriFilterType(GPUFilterType oriFilterType) {
		this.oriFilterType = oriFilterType;
	}
	public GPUFilterType getFilterType() {
		return filterType;
	}
	public void setFilterType(GPUFilterType filterType) {
		this.filterType = filterType;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public double getLengthInTime() {
		return lengthInTime;
	}
	public void setLengthInTime(double lengthInTime) {
		this.lengthInTime = lengthInTime;
	}
	
}
