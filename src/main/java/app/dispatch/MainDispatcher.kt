/*
 * Builds a coroutine dispatcher for the main thread whose Handler marks its messages as
 * asynchronous. The companion field `main` is created once, when the class is initialised, through
 * createMainHandler. That method picks `Handler.createAsync` on API 28 and later, the
 * three-argument constructor before that, and a plain Handler as the last fallback.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.dispatch

import android.annotation.SuppressLint
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerContext
import kotlinx.coroutines.android.HandlerDispatcher

@SuppressLint("NewApi", "DiscouragedPrivateApi")
abstract class MainDispatcher {
    companion object {
        @JvmField
        val main: HandlerDispatcher? =
            runCatching {
                // Any exception thrown by the reflective lookup or the call leaves `main` null
                // instead of failing class initialisation.
                HandlerContext(createMainHandler(Looper.getMainLooper(), true))
            }.getOrNull()

        @JvmStatic
        @Suppress("SameParameterValue")
        fun createMainHandler(looper: Looper, async: Boolean): Handler {
            return if (async) {
                if (Build.VERSION.SDK_INT >= 28) {
                    @SuppressLint("BlockedPrivateApi")
                    val createAsync = Handler::class.java.getDeclaredMethod(
                        "createAsync",
                        Looper::class.java
                    )
                    // createAsync is static, so it is invoked with a null receiver.
                    createAsync.invoke(null, looper) as Handler
                } else {
                    try {
                        // The boolean argument of this constructor is the async flag, passed as
                        // true below.
                        val constructor = Handler::class.java.getDeclaredConstructor(
                            Looper::class.java,
                            Handler.Callback::class.java,
                            Boolean::class.javaPrimitiveType
                        )
                        constructor.newInstance(looper, null, true)
                    } catch (ignored: NoSuchMethodException) {
                        // When that constructor is absent, the handler's messages are ordinary,
                        // not asynchronous.
                        Handler(looper)
                    }
                }
            } else {
                Handler(looper)
            }
        }

        @Volatile
        private var choreographer: Choreographer? = null
    }
}
