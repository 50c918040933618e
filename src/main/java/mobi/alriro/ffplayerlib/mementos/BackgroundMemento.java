/*
 * Abstract base for background state: an image file name and its location type, a name and a fit
 * type. Each subclass turns itself into a BackgroundRes through createBackgroundRes. imageFileName
 * is protected, so subclasses can read it directly, while the other fields are reached through
 * accessors.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;

public abstract class BackgroundMemento  extends ObjectMemento {
	
	private static final long serialVersionUID = 1L;
	protected String imageFileName;
	private WBRes.LocationType imageType;
	private String name;
	private WBImageRes.FitType fitType;
	public String getImageFileName() {
		return imageFileName;
	}
	public void setImageFileName(String backgroundFile) {
		this.imageFileName = backgroundFile;
	}
	
	public WBRes.LocationType getImageType() {
		return imageType;
	}
	public void setImageType(WBRes.LocationType imageType) {
		this.imageType = imageType;
	}
	
	/**
	 * Each subclass shown here returns a new resource of its own kind from a no-argument
	 * constructor.
	 */
	public abstract BackgroundRes createBackgroundRes(); 
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public WBImageRes.FitType getFitType() {
		return fitType;
	}
	public void setFitType(WBImageRes.FitType fitType) {
		this.fitType = fitType;
	}
	
}
