/*
 * Extends the filter memento with a flicker filter type and a list of FilterItem entries. The
 * setter stores the given list reference directly, and both fields are null until they are set.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.util.List;

import mobi.alriro.ffplayerlib.part.FilterItem;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

public class MultipleFilterPartMemento extends FilterPartMemento{
	
	private static final long serialVersionUID = 1L;
	private GPUFilterType flickerType;
	private List<FilterItem> filterItemList;
	public List<FilterItem> getFilterItemList() {
		return filterItemList;
	}
	public void setFilterItemList(List<FilterItem> filterItemList) {
		this.filterItemList = filterItemList;
	}
	public GPUFilterType getFlickerType() {
		return flickerType;
	}
	public void setFlickerType(GPUFilterType flickerType) {
		this.flickerType = flickerType;
	}
	
}
