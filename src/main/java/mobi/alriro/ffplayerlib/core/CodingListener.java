/*
 * Callbacks for a coding job: an int progress value plus start, stop and error events.
 */
package mobi.alriro.ffplayerlib.core;

public interface CodingListener {
		void	codingProgress(int progress);
	    void stop();
	    void start();
	    void onError();

}
