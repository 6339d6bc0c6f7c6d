/*
 * Holds fixed composable lambdas, most of which render ConteoCapturaDialog with a hard-coded
 * state, default ConteoCapturaDialogCallbacks and a null onBuscarCodigo. The last two are RowScope
 * lambdas that each render one text label. Each value is created once, when the object is
 * initialised, so every caller reuses the same lambda instance. None of them reads or changes
 * shared state.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Instancia singleton de [`ComposableSingletons$ConteoCapturaDialogKt`].
 */
object `ComposableSingletons$ConteoCapturaDialogKt` {
    /**
     * Uses the unchanged dialogoEjemplo state with the bodegasCaptura list, which only this lambda
     * and the edit-mode one pass instead of an empty list.
     */
    internal val `lambda$-459052152`: @Composable () -> Unit = {
        ConteoCapturaDialog(
            estado = dialogoEjemplo(),
            bodegas = bodegasCaptura,
            onBuscarCodigo = null,
            callbacks = ConteoCapturaDialogCallbacks(),
        )
    }

    /**
     * Sets cargando to false and fills errorCarga, so the dialog receives a finished load that
     * failed.
     */
    internal val `lambda$-18313557`: @Composable () -> Unit = {
        ConteoCapturaDialog(
            estado = CapturaDialogoState(
                productoId = 101,
                nombreProducto = "Coca-Cola 600ml",
                marcaProducto = "BEB-0012",
                cargando = false,
                errorCarga = "Error al cargar el producto",
            ),
            bodegas = emptyList(),
            onBuscarCodigo = null,
            callbacks = ConteoCapturaDialogCallbacks(),
        )
    }

    /**
     * Sets productoNoExistia to true with "12" already typed in cantidadContada.
     */
    internal val `lambda$1766184435`: @Composable () -> Unit = {
        ConteoCapturaDialog(
            estado = CapturaDialogoState(
                productoId = 101,
                nombreProducto = "Coca-Cola 600ml",
                marcaProducto = "BEB-0012",
                productoNoExistia = true,
                cantidadContada = "12",
            ),
            bodegas = emptyList(),
            onBuscarCodigo = null,
            callbacks = ConteoCapturaDialogCallbacks(),
        )
    }

    /**
     * copy keeps the rest of the sample state and overrides only the editing fields: an empty
     * quantity with its help text, a save error, no save notice, and guardando false.
     */
    internal val `lambda$-1436632129`: @Composable () -> Unit = {
        ConteoCapturaDialog(
            estado = dialogoEjemplo().copy(
                enEdicion = true,
                esNuevoInitial = true,
                cantidadContada = "",
                ayudaCantidad = "Teclea la cantidad (si no hallaste nada, escribe 0)",
                errorGuardado = "No se pudo guardar la captura",
                guardando = false,
                avisoGuardado = null,
            ),
            bodegas = bodegasCaptura,
            onBuscarCodigo = null,
            callbacks = ConteoCapturaDialogCallbacks(),
        )
    }

    /**
     * The RowScope receiver lets this label be passed where content is laid out in a row.
     */
    internal val `lambda$-709467251`: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }

    internal val `lambda$-401908850`: @Composable RowScope.() -> Unit = {
        AppText("Reintentar")
    }
}
