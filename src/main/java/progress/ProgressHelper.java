/*
 * Adds progress reporting to OkHttp downloads. withProgress returns a ResponseBody that passes the
 * original's type and length through, but whose source goes through a counting ForwardingSource.
 * Each read on that source adds to a running byte total and calls the listener. Callbacks
 * therefore run on whichever thread consumes the body, at the pace it reads.
 */
package progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps response bodies so that reading them reports progress to a ProgressListener.
 */
public final class ProgressHelper {

    private ProgressHelper() {
    }

    /**
     * Returns a body with the same type, length and bytes as body, whose source counts the bytes
     * read and reports them to listener: onProgressStart before the first read,
     * onProgressChanged after each read and onProgressFinish at the end of the body.
     */
    public static ResponseBody withProgress(final ResponseBody body, final ProgressListener listener) {
        return new ResponseBody() {
            private BufferedSource bufferedSource;

            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return body.contentLength();
            }

            @Override
            public BufferedSource source() {
                // Built lazily and cached, so repeated source() calls share one counter; a new one
                // per call would restart the count and repeat onProgressStart.
                if (bufferedSource == null) {
                    // The length is read once here and stays fixed for this counter; it is -1 when
                    // unknown.
                    bufferedSource = Okio.buffer(countingSource(body.source(), body.contentLength(), listener));
                }
                return bufferedSource;
            }
        };
    }

    private static Source countingSource(Source source, final long contentLength, final ProgressListener listener) {
        return new ForwardingSource(source) {
            private long totalBytesRead = 0L;
            private long startTime;
            private boolean started = false;
            private boolean finished = false;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                if (!started) {
                    started = true;
                    // The clock starts at the first read rather than at construction, so time
                    // before the body is consumed does not lower the speed.
                    startTime = System.nanoTime();
                    listener.onProgressStart(contentLength);
                }
                long bytesRead = super.read(sink, byteCount);
                if (bytesRead != -1) {
                    totalBytesRead += bytesRead;
                    // Clamped to at least 1 ns so the speed calculation never divides by zero.
                    long elapsedNanos = Math.max(1L, System.nanoTime() - startTime);
                    // Example: 500000 bytes after 250 ms (250000000 ns) gives 500000 * 1e9 /
                    // 250000000 = 2000000 bytes per second.
                    float speed = totalBytesRead * 1e9f / elapsedNanos;
                    // With length 1000 and 250 bytes read, fraction is 0.25; an unknown (-1) or
                    // zero length gives -1.
                    float fraction = contentLength > 0 ? (float) totalBytesRead / contentLength : -1f;
                    listener.onProgressChanged(totalBytesRead, contentLength, fraction, speed);
                }
                // Finish fires when the total reaches the declared length or at end of stream,
                // whichever comes first. The flag stops a second call when an exact-length read is
                // followed by a -1 read.
                if ((bytesRead == -1 || totalBytesRead == contentLength) && !finished) {
                    finished = true;
                    listener.onProgressFinish();
                }
                return bytesRead;
            }
        };
    }
}
