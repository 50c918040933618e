/*
 * Row packing that puts every clip whose part is a FilterPart into the first group, whether or not
 * those clips overlap. The other clips are then packed first-fit, as the base layout does, and may
 * join the filter group too if they overlap none of its clips. Groups are then stacked from
 * startOffset plus margin, each groupWidth tall, and the parent layout is moved to follow the end.
 */
package mobi.alriro.videotracks.layout;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.videotracks.clips.TrackItem;

public class FilterTrackLayout extends TrackLayout {

	public FilterTrackLayout(List<TrackItem> items) {
		super(items);
	}
	
	@Override
	public void layout() {
		boolean isNewGroup;
		groups.clear();
		
		List<TrackItem> filterTracks = new ArrayList<TrackItem>();;
		List<TrackItem> otherTracks  = new ArrayList<TrackItem>();;
		
		for(TrackItem track : items){
			if(track.getPart() instanceof FilterPart){
				filterTracks.add(track);
			}else{
				otherTracks.add(track);
			}
		}
		
		// The filter group exists only when there is at least one filter clip; otherwise the first
		// group comes from the other clips.
		if(filterTracks.size() > 0){
			groups.add(filterTracks);
		}
		
		for(TrackItem track : otherTracks) {
			isNewGroup = true;
			for(List<TrackItem> group : groups) {
				// A clip joins the first group where it overlaps nobody, or starts a new group
				// after the last one.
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
				// Each clip is centred in its group's band: with offset 10, groupWidth 60 and a
				// track height of 40, top is 20.
				float top = offset + (groupWidth - trackHeight) / 2f;
				track.setTop(top);
				track.updateLayout();
			}
			if(groups.size() > 0){
				offset += groupWidth;
			}
			
		}
		// The total length counts the margin and every group band, but not startOffset itself.
		totalLength = offset - startOffset;
		if (parent != null)
			parent.setOffset(offset);
	}
}
