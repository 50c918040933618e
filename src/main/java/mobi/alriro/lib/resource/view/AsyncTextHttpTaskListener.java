package mobi.alriro.lib.resource.view;

/**
 * Told the outcome of a WBAsyncTextHttp request.
 */
public interface AsyncTextHttpTaskListener {

    void onRequestDidFinishLoad(String result);

    /**
     * This receives the exception in place of a result.
     */
    void onRequestDidFailedStatus(Exception error);
}
