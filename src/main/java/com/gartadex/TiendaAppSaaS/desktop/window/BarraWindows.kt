package com.gartadex.TiendaAppSaaS.desktop.window

import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

import com.sun.jna.Function
import com.sun.jna.Native
import com.sun.jna.NativeLibrary
import com.sun.jna.Pointer
import com.sun.jna.ptr.IntByReference

import java.util.logging.Logger

/**
 * Pinta la barra de titulo nativa de Windows con el color del tema (DWM), via JNA sobre
 * dwmapi.
 *
 * Es una preferencia VISUAL, no funcional: si dwmapi no esta disponible o una llamada falla, la
 * app sigue funcionando con la barra decorada por defecto, sin crash. Por eso todo el acceso JNA
 * va envuelto en runCatching y el proxy JNA se resuelve de forma perezosa (solo en Windows).
 */
internal object BarraWindows {

    // Atributos de DWMWA_* (winapi): modo oscuro de la barra y sus colores por tipo.
    private const val DWMWA_USE_IMMERSIVE_DARK_MODE = 20
    private const val DWMWA_BORDER_COLOR = 34
    private const val DWMWA_CAPTION_COLOR = 35
    private const val DWMWA_TEXT_COLOR = 36

    // Proxy de DwmSetWindowAttribute, resuelto en la primera llamada; null si falta la lib.
    private val dwmSetWindowAttribute: Function? by lazy {
        // Because it is lazy, the lookup runs once; a failure is not retried and is logged only
        // once.
        runCatching { NativeLibrary.getInstance("dwmapi").getFunction("DwmSetWindowAttribute") }
            .onFailure {
                Logger.getLogger(BarraWindows::class.java.name)
                    .warning("Sin dwmapi: la barra conserva el color del sistema")
            }
            .getOrNull()
    }

    fun aplicar(window: ComposeWindow, fondo: Color, texto: Color, oscuro: Boolean) {
        val funcion = dwmSetWindowAttribute ?: return
        // If the native handle can't be obtained, nothing is applied and no error is raised.
        val hwnd = runCatching { Native.getComponentPointer(window) }.getOrNull() ?: return
        // HRESULTs are ignored here; a failed attribute does not stop the rest.
        atributo(funcion, hwnd, DWMWA_USE_IMMERSIVE_DARK_MODE, if (oscuro) 1 else 0)
        val cara = colorRef(fondo)
        atributo(funcion, hwnd, DWMWA_CAPTION_COLOR, cara)
        // The border gets the caption color, so the edge matches the bar.
        atributo(funcion, hwnd, DWMWA_BORDER_COLOR, cara)
        atributo(funcion, hwnd, DWMWA_TEXT_COLOR, colorRef(texto))
    }

    // Los atributos COLORREF de DWM se leen como 0x00BBGGRR: se reagrupan los bytes de nuestro ARGB.
    private fun colorRef(color: Color): Int {
        val argb = color.toArgb()
        val r = (argb shr 16) and 0xFF
        val g = (argb shr 8) and 0xFF
        val b = argb and 0xFF
        // Alpha is dropped. For example, opaque orange 0xFFFF8000 gives r=0xFF, g=0x80, b=0x00, so
        // the result is 0x000080FF.
        return (b shl 16) or (g shl 8) or r
    }

    // HRESULT: un valor negativo indica que DWM no aplico el atributo; si la llamada lanza se
    // devuelve -1. Cada atributo es independiente: si uno falla, los demas siguen aplicandose.
    private fun atributo(funcion: Function, hwnd: Pointer, clave: Int, valor: Int): Int =
        runCatching {
            // The value is passed by pointer with its size in bytes (4, one Int), as
            // DwmSetWindowAttribute expects.
            funcion.invokeInt(arrayOf(hwnd, clave, IntByReference(valor), 4))
        }.getOrDefault(-1)
}
