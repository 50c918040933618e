/*
 * A VideoPartMemento subclass with no fields or methods of its own.
 */
package mobi.alriro.ffplayerlib.mementos;

public class ImageVideoPartMemento extends VideoPartMemento{

	private static final long serialVersionUID = 1L;
	
}
