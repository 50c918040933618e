/*
 * Packs track items into groups so that no two items in a group overlap, then stacks the groups,
 * each groupWidth tall, from startOffset plus margin, centring each item in its band. Packing is
 * first-fit in list order, so the order of the items list decides which group each item lands in.
 * Layouts can be chained: after layout, a child passes its end offset to its parent's setOffset,
 * which shifts every parent item by the change.
 */
package mobi.alriro.videotracks.layout;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.videotracks.clips.TrackItem;

public class TrackLayout {
	protected List<List<TrackItem>> groups;
	protected List<TrackItem> items;
	protected TrackLayout parent;
	protected boolean enabled = true;
	
	protected float margin;
	protected float groupWidth;
	protected float startOffset;
	protected float totalLength;
	
	public TrackLayout(List<TrackItem> items){
		this.items = items;
		groups = new ArrayList<List<TrackItem>>();
	}
	
	public void setOffset(float offset){
		// Items are shifted by the change rather than placed from scratch: moving startOffset from
		// 100 to 140 calls shiftUp(-40) on each item.
		float delta = offset - startOffset;
		startOffset = offset;
		for(TrackItem item : items) item.shiftUp(-delta);
	}
	
	public boolean contains(float x){
		// Both ends are excluded.
		return startOffset < x && x < startOffset + totalLength; 
	}
	
	public void layout(){
		boolean isNewGroup;
		groups.clear();
		for(TrackItem track : items) {
			isNewGroup = true;
			// An item goes into the first group where it overlaps no member, so earlier items
			// claim the lower groups.
			for(List<TrackItem> group : groups) {
				boolean overlaps = false;
				for(TrackItem trackInGroup : group) {
					if (trackInGroup.overlaps(track)) {
						overlaps = true;
						break;
					} 
				}
				if (!overlaps) {
					group.add(track);
					isNewGroup = false;
					break;
				}
			}
			if (isNewGroup || groups.size() == 0) {
				List<TrackItem> group = new ArrayList<TrackItem>();
				group.add(track);
				groups.add(group);
			}
		}
		float offset = startOffset + margin;
		for(List<TrackItem> group : groups) {
			for(TrackItem track : group) {
				float trackHeight = track.getTrackHeight();
				// Example: offset 10, groupWidth 60 and an item 40 high give a top of 20.
				float top = offset + (groupWidth - trackHeight) / 2f;
				track.setTop(top);
				track.updateLayout();
			}
			offset += groupWidth;
		}
		
		totalLength = offset - startOffset;
		// The parent follows this layout's end, so child layouts must be laid out before their
		// parents.
		if (parent != null)
			parent.setOffset(offset);
	}
	
	public void setStartOffset(float startOffset){
		this.startOffset = startOffset;
	}
	
	public boolean isEnabled(){
		return enabled;
	}
	
	/**
	 * Uses the groups from the last layout and does nothing before one has run. The track is moved
	 * to the list position of its group's first item. Groups keep list order, so that item comes
	 * before the track, and removing the track leaves the index valid. On the next layout the
	 * track is tested first.
	 */
	public void bringToFront(TrackItem track){
		if (groups.size() > 0) {
			for(List<TrackItem> group : groups) {
				if (group.contains(track)) {
					
					TrackItem item = group.get(0);
					if (item != track) {
						int index = items.indexOf(item);
						items.remove(track);
						items.add(index, track);
					}
					break;
				}
			}
		}
	}
	
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
		// Each item is flagged as disabled whenever the layout is not enabled.
		for(TrackItem track : items) {
			track.setDisabled(!enabled);
		}
	}
	
	public void setParent(TrackLayout parent){
		this.parent = parent;
	}
	
	public float getTotalLength(){
		return totalLength;
	}
	
	public void setGroupWidth(float groupWidth){
		this.groupWidth = groupWidth;
	}
}
