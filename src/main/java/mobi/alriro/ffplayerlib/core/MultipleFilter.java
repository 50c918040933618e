package mobi.alriro.ffplayerlib.core;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.MultipleFilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.part.FilterItem;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * A filter part that flickers: it plays its filters one after the other, each for its own time in
 * ms, and starts over, for as long as the part lasts.
 */
public class MultipleFilter extends FilterPart {
	/**
	 * The list order is the play order, and each item's time is its share of one cycle.
	 */
	private List<FilterItem> filterItems = new ArrayList<>();
	/**
	 * The type the part was made with, which names the effect while filterType follows the items.
	 */
	private GPUFilterType flickerType = GPUFilterType.NOFILTER;

	public MultipleFilter() {
	}

	public MultipleFilter(GPUFilterType filterType, long startTime, long endTime) {
		super(filterType, startTime, endTime);
		flickerType = filterType;
	}

	public void addFilter(GPUFilterType type, long time) {
		filterItems.add(new FilterItem(type, time));
	}

	@Override
	public void setPlayTime(long time) {
		long total = 0;
		for (FilterItem item : filterItems) {
			total += item.time;
		}
		// With no items, or only zero times, there is no cycle, so filterType keeps whatever it
		// held before.
		if (total <= 0) {
			return;
		}
		// Example: items of 100 and 200 ms make a 300 ms cycle, so 350 ms after the start gives t
		// = 50, in the first item. A time before startTime gives a negative remainder in Java,
		// which the next lines move back into 0 to total.
		long t = (time - startTime) % total;
		if (t < 0) {
			t += total;
		}
		for (FilterItem item : filterItems) {
			if (t < item.time) {
				filterType = item.filterType;
				return;
			}
			t -= item.time;
		}
	}

	@Override
	public MultipleFilterPartMemento createMemento() {
		MultipleFilterPartMemento mem = new MultipleFilterPartMemento();
		mem.setStartTime(startTime);
		mem.setEndTime(endTime);
		mem.setLengthInTime(lengthInTime);
		// The type the part was made with is saved as the filter type, not the item playing when
		// the memento was taken.
		mem.setFilterType(flickerType);
		mem.setOriFilterType(flickerType);
		mem.setFlickerType(flickerType);
		// A new list, so later calls to addFilter do not change the saved state.
		mem.setFilterItemList(new ArrayList<>(filterItems));
		return mem;
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		super.restoreFromMemento(memento);
		if (memento instanceof MultipleFilterPartMemento) {
			MultipleFilterPartMemento mem = (MultipleFilterPartMemento) memento;
			flickerType = mem.getFlickerType();
			filterItems = new ArrayList<>();
			if (mem.getFilterItemList() != null) {
				filterItems.addAll(mem.getFilterItemList());
			}
		}
	}

	@Override
	public MultipleFilter clone() {
		MultipleFilter part = new MultipleFilter(flickerType, startTime, endTime);
		// The clone gets its own list, holding the same FilterItem objects.
		part.filterItems.addAll(filterItems);
		return part;
	}
}
