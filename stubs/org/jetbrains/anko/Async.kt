// Stand-in for Anko (org.jetbrains.anko): doAsync on a shared background executor, uiThread back on
// the main thread while the receiver is still alive, and the toast helper.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private object AnkoExecutor {
    val executor: ExecutorService =
            Executors.newFixedThreadPool(2 * Math.max(1, Runtime.getRuntime().availableProcessors()))
    val mainHandler = Handler(Looper.getMainLooper())
}

/** Runs [task] on a background thread; a thrown exception is printed and kept in the Future. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return AnkoExecutor.executor.submit(Callable<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            t.printStackTrace()
            // This is rethrown here, so the Future fails with it. Anko's default handler only
            // prints the trace, and the Future then completes with Unit.
            throw t
        }
    })
}

/** Runs [f] on the main thread with the receiver; returns false (and runs nothing) if it is gone. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(ref)
    } else {
        AnkoExecutor.mainHandler.post { f(ref) }
    }
    return true
}

fun Context.toast(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
