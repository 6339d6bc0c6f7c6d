/*
 * On macOS only, this loads Apple's trackpad gesture classes by reflection and forwards each pinch
 * magnification to PellizcoTrackpad.emitir as a Float. instalar builds one proxy listener and
 * looks up the static registration method. It then attaches that listener to the root pane of
 * every window already open, on the event dispatch thread. It also attaches it to each window
 * opened later, through an AWT window-event listener. enganchar shares the listener and a weak set
 * of panes, so the same pane is never registered twice.
 */
package com.gartadex.TiendaAppSaaS.desktop.core.gestos

import androidx.compose.runtime.internal.StabilityInferred
import com.gartadex.TiendaAppSaaS.core.imagen.PellizcoTrackpad
import java.awt.AWTEvent
import java.awt.Toolkit
import java.awt.Window
import java.awt.event.AWTEventListener
import java.awt.event.WindowEvent
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.Collections
import java.util.WeakHashMap
import javax.swing.JComponent
import javax.swing.JRootPane
import javax.swing.RootPaneContainer
import javax.swing.SwingUtilities

@StabilityInferred(parameters = 1)
object GestosTrackpadMac {

    /**
     * Weak keys let a disposed root pane be garbage-collected. The false result of add is what
     * stops a second registration.
     */
    private val enganchados = Collections.newSetFromMap(WeakHashMap<JComponent, Boolean>())

    /**
     * Single proxy shared by every pane; stays null until instalar succeeds.
     */
    private var oyente: Any? = null

    /**
     * While null, for example off macOS, enganchar's invoke is skipped by the safe call.
     */
    private var agregar: Method? = null

    fun instalar() {
        val so = System.getProperty("os.name").orEmpty().lowercase()
        // The name is lowercased first, so "Mac OS X" becomes "mac os x" and matches. Other
        // systems return before any class is loaded.
        if ("mac" !in so) return
        try {
            val utilidades = Class.forName("com.apple.eawt.event.GestureUtilities")
            val listener = Class.forName("com.apple.eawt.event.MagnificationListener")
            val gesto = Class.forName("com.apple.eawt.event.GestureListener")
            val evento = Class.forName("com.apple.eawt.event.MagnificationEvent")
            val magnificacion = evento.getMethod("getMagnification")

            // Proxy en vez de interfaz compilada: así compilar (y Linux/Windows)
            // no exige que estas clases existan en la máquina que construye.
            oyente = Proxy.newProxyInstance(
                listener.classLoader,
                arrayOf(listener),
            ) { proxy, metodo, args ->
                when (metodo.name) {
                    "magnify" -> {
                        // getMagnification returns a Double, which is narrowed here. Returning
                        // null satisfies the listener's void method.
                        PellizcoTrackpad.emitir((magnificacion.invoke(args!![0]) as Double).toFloat())
                        null
                    }
                    "equals" -> proxy === args?.get(0)
                    "hashCode" -> System.identityHashCode(proxy)
                    "toString" -> "PellizcoTrackpad"
                    else -> null
                }
            }
            // Static method taking (JComponent, GestureListener); later invoked with a null
            // receiver.
            agregar = utilidades.getMethod("addGestureListenerTo", JComponent::class.java, gesto)

            // Windows that already exist are hooked on the event dispatch thread.
            SwingUtilities.invokeLater {
                Window.getWindows().forEach(::enganchar)
            }

            // Enganche perezoso: las ventanas llegan según se van abriendo.
            Toolkit.getDefaultToolkit().addAWTEventListener(
                AWTEventListener { e ->
                    if (e.id == WindowEvent.WINDOW_OPENED) (e.source as? Window)?.let(::enganchar)
                },
                AWTEvent.WINDOW_EVENT_MASK,
            )
        } catch (e: Throwable) {
            // Throwable is caught, so missing classes or failed lookups leave the app running
            // without pinch support.
            System.err.println("Sin pellizco del trackpad: ${e::class.simpleName} ${e.message}")
        }
    }

    private fun enganchar(ventana: Window) {
        // Windows that are not RootPaneContainer have no root pane and are skipped.
        val raiz: JRootPane = (ventana as? RootPaneContainer)?.rootPane ?: return
        if (!enganchados.add(raiz)) return // ya escuchando
        try {
            agregar?.invoke(null, raiz, oyente)
        } catch (e: Throwable) {
            System.err.println("No se pudo escuchar el pellizco: ${e::class.simpleName} ${e.message}")
        }
    }
}
