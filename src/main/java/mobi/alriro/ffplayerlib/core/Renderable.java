package mobi.alriro.ffplayerlib.core;

/**
 * A job that renders a project (or a part of it) into a video file, reporting to a
 * CodingListener.
 */
public interface Renderable {
    /**
     * The job may run on its own thread, as VideoEncoder does, and it reports through the
     * listener.
     */
    void start(CodingListener listener);

    /**
     * Stops the job before it has finished.
     */
    void stop();
}
