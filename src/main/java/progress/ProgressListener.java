package progress;

/**
 * Receives the progress of a body read through ProgressHelper.withProgress. The calls come on
 * the thread that reads the body.
 */
public abstract class ProgressListener {

    /**
     * Called once, before the first bytes are read.
     * @param contentLength total length of the body, -1 if unknown
     */
    public void onProgressStart(long contentLength) {
    }

    /**
     * Called after each read that returned bytes.
     * @param bytesRead     bytes read so far
     * @param contentLength total length of the body, -1 if unknown
     * @param fraction      bytesRead / contentLength, from 0 to 1 (-1 if the length is unknown)
     * @param speed         average speed since the start, in bytes per second
     */
    public abstract void onProgressChanged(long bytesRead, long contentLength, float fraction, float speed);

    /**
     * Called once, when the end of the body has been read.
     */
    public void onProgressFinish() {
    }
}
