/*
 * Runs a piece of work off the main thread and delivers its outcome back on the main thread. All
 * tasks share one static pool, and a task object keeps no state between runs, so calling execute
 * twice starts two independent runs. Nothing blocks the caller: execute returns as soon as the
 * work is submitted.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Replacement for AsyncTask. execute runs onPreExecute on the calling thread, then
 * doInBackground on a worker thread of one shared executor. Its result goes to onPostExecute,
 * or the exception it throws goes to onError; both, like onProgressUpdate, are posted to the
 * main looper.
 *
 * @param <Params>   type of the parameter given to execute and doInBackground
 * @param <Progress> type of the values given to publishProgress and onProgressUpdate
 * @param <Result>   type of the result of doInBackground
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    /**
     * A cached pool reuses idle threads and creates new ones when all are busy, so running tasks
     * never queue behind each other. Daemon threads do not keep the JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "BackgroundTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Bound to the main looper explicitly, so a task may be created on any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs on the calling thread before doInBackground.
     */
    protected void onPreExecute() {
    }

    /**
     * Runs on a worker thread with the parameter given to execute.
     */
    protected abstract Result doInBackground(Params param);

    /**
     * Runs on the main thread with the result of doInBackground.
     */
    protected void onPostExecute(Result result) {
    }

    /**
     * Runs on the main thread with the values given to publishProgress.
     */
    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * Runs on the main thread when doInBackground throws.
     */
    protected abstract void onError(Exception e);

    /**
     * Called from doInBackground to hand progress values to onProgressUpdate on the main thread.
     */
    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        mainHandler.post(() -> onProgressUpdate(values));
    }

    /**
     * Starts the task with a null parameter.
     */
    public final void execute() {
        execute(null);
    }

    /**
     * Starts the task with the given parameter.
     */
    public final void execute(final Params param) {
        // Runs synchronously on the caller's thread before submission. Anything it writes is
        // visible to doInBackground, because submitting to an executor orders earlier actions
        // before the task runs.
        onPreExecute();
        EXECUTOR.execute(() -> {
            try {
                final Result result = doInBackground(param);
                mainHandler.post(() -> onPostExecute(result));
            } catch (final Exception e) {
                mainHandler.post(() -> onError(e));
            }
        });
    }

    /**
     * Starts the task with a String parameter.
     */
    @SuppressWarnings("unchecked")
    public final void executeWith(String param) {
        // The cast is unchecked and erased, so a Params type that is not String fails later,
        // inside the worker, rather than here.
        execute((Params) param);
    }

    /**
     * Tasks run to their end: nothing in the app cancels one.
     */
    public final boolean isCancelled() {
        return false;
    }
}
